/*
 * Wraps a string result together with a house id.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleResult {

	public String result;
	public String houseId;

	@Override
	public String toString() {
		return "SimpleResult [result=" + result + "]";
	}

	/**
	 * Case-insensitive, so "TRUE" passes; null or any other text gives false.
	 */
	public boolean isTrue() {
		return "true".equalsIgnoreCase(result);
	}
}
