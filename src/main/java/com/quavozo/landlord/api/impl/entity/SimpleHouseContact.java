/*
 * Holds a house contact's name and phone number, plus sex, start time and stop time, each stored
 * as an id paired with its display text.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleHouseContact {

	public String contactName;
	public String contactSexId;
	public String contactSexText;
	public String contactPhone;
	public String startTimeId;
	public String startTimeText;
	public String stopTimeId;
	public String stopTimeText;

	@Override
	public String toString() {
		// Includes every field, so the contact phone number appears wherever this object is
		// logged.
		return "SimpleHouseContact [contactName=" + contactName + ", contactSexId=" + contactSexId + ", contactSexText=" + contactSexText + ", contactPhone=" + contactPhone + ", startTimeId=" + startTimeId + ", startTimeText=" + startTimeText + ", stopTimeId=" + stopTimeId + ", stopTimeText=" + stopTimeText + "]";
	}

}
