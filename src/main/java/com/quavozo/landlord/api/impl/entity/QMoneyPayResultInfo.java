/*
 * Holds a payment's order details: amount, unit price, total, order id and time, product and
 * merchant names, and the order and query signatures, all as strings.
 */
package com.quavozo.landlord.api.impl.entity;

public class QMoneyPayResultInfo {

	public String orderSign;
	/** 支付金额 **/
	public String amt;
	/** 订单号 **/
	public String orderId;
	/** 产品名称 **/
	public String productName;
	/** 查询签名 **/
	public String querySign;
	@Override
	public String toString() {
		return "QMoneyPayResultInfo [amt=" + amt + ", merchantName="
				+ merchantName + ", merchantOrderTime=" + merchantOrderTime
				+ ", orderId=" + orderId + ", orderSign=" + orderSign
				+ ", productName=" + productName + ", querySign=" + querySign
				+ ", total=" + total + ", unitPrice=" + unitPrice + "]";
	}
	/**
	 * Declared after toString but still included in its output.
	 */
	public String total;
	public String merchantOrderTime;
	public String merchantName;
	public String unitPrice;


}
