/*
 * Reports an order outcome: a success flag, the order number and a demand id.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleOrderNoResult {

	public boolean result;
	public String orderNo;
	public String demandId;

	@Override
	public String toString() {
		return "SimpleOrderNoResult [result=" + result + ", orderNo=" + orderNo + "]";
	}
}
