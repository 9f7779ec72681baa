/*
 * Describes a user's housing demand: city, type, price and area ranges, status fields and remarks
 * as strings, an optional linked House in houseInfo, and an agentInfo object with agent name and
 * mobile.
 */
package com.quavozo.landlord.api.impl.entity;

public class Demand {
	public String id;
	public String cityName;
	public String type;
	public String priceMin;
	public String priceMax;
	public String areaMax;
	public String areaMin;
	public String businessName;
	public String room;
	public String createTime;
	public String remark;
	public String tag;
	public String houseId;
	public String bidStatus;
	public String propertyType;
	public String towards;
	public boolean hasComment;
	public House houseInfo;
	public String bargainAgentId;
	public String recommendType;
	public String recommendState;
	public String sincerityQuantity;
	public String districtName;
	/**
	 * Non-static, so creating one needs an enclosing Demand instance.
	 */
	public class agentInfo {
		public String realName;
		public String mobile;
	}

	public agentInfo agentInfo;

	//标识选中
	public boolean displayCheck;
	
}
