/*
 * Pairs the merchant code and id with the nested order details of a payment.
 */
package com.quavozo.landlord.api.impl.entity;

public class QMoneyPayResult {

	public String merchantCode;
	public String merchantId;
	public QMoneyPayResultInfo inputInfo;
	@Override
	public String toString() {
		return "QMoneyPayResult [inputInfo=" + inputInfo + ", merchantCode="
				+ merchantCode + ", merchantId=" + merchantId + "]";
	}
	
}
