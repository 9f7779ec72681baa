/*
 * Pairs a service item type with its quantity, both kept as strings.
 */
package com.quavozo.landlord.api.impl.entity;

public class ServiceItems {

	public String quantity;
	public String itemType;
}
