package com.quavozo.landlord.api.impl.entity;

/**
 * 商圈(区域), CityAreaApi 返回的列表项; id 为 null 表示"不限"
 */
public class CityArea {
	/**
	 * Code reading id must allow null, which is the 不限 entry.
	 */
	public String id;
	public String name;
}
