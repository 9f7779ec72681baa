/*
 * Pairs a numeric id with a name and a tag flag defaulting to false; the two-argument constructor
 * keeps that default, and toString leaves the tag out.
 */
package com.quavozo.landlord.api.impl.entity;

public class CityBusiness {

	public int id;
	public String name;
	
	public boolean tag = false;

	public CityBusiness() {
	}

	public CityBusiness(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public CityBusiness(int id, String name, boolean tag) {
		this.id = id;
		this.name = name;
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "CityBusiness [id=" + id + ", name=" + name + "]";
	}

}
