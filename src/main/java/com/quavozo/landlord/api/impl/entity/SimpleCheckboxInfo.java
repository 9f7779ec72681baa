/*
 * Describes one selectable entry by its position index, id and name, with a boolean flag.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleCheckboxInfo {

	public int index;
	public String id;
	public String name;
	public boolean flag;

	@Override
	public String toString() {
		return "SimpleCheckboxInfo [index=" + index + ", id=" + id + ", name=" + name + ", flag=" + flag + "]";
	}
}
