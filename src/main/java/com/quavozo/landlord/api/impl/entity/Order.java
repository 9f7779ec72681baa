/*
 * Holds only an order number, as a string.
 */
package com.quavozo.landlord.api.impl.entity;

public class Order {
	public String orderNo;
}
