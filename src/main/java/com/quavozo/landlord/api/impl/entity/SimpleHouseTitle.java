/*
 * Holds a house listing's title and its detail text as two strings.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleHouseTitle {

	public String houseTitle;
	public String houseDetail;

	@Override
	public String toString() {
		return "SimpleHouseTtitle [houseTitle=" + houseTitle + ", houseDetail=" + houseDetail + "]";
	}
}
