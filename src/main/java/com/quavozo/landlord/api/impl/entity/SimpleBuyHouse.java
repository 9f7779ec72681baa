/*
 * Flat holder for a house purchase request, all as strings: price and area ranges, room,
 * orientation and property type as id/name pairs, the order number, roomer contact details and
 * service pricing.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleBuyHouse {

	public String areaMax;
	public String areaMin;
	public String businessName;
	public String cityName;

	public String dName;
	public String dNameId;
	public String itemType;
	public String orderNo;
	public String price;
	public String priceMax;
	public String priceMin;
	public String propertyType;
	public String propertyTypeId;
	public String quantity;
	public String room;
	public String roomId;

	public String roomerName;
	public String roomerPhone;
	public String serviceItems;
	public String servicePrice;
	public String sincerityAmount;
	public String sumPrice;
	public String towards;
	public String towardsId;
	public String type;
}
