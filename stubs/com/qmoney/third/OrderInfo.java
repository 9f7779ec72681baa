/*
 * Holds an order's fields as strings; only the order id has a getter, so the other values are
 * stored but never read back.
 */
package com.qmoney.third;

/**
 * Stand-in for the QMoney (99bill) SDK's order, as the merchant's server signed it.
 */
public class OrderInfo {

    private String mOrderId;
    private String mAmt;
    private String mMerchantName;
    private String mProductName;
    private String mUnitPrice;
    private String mTotal;
    private String mMerchantOrderTime;
    private String mOrderSign;
    private String mQuerySign;

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setAmt(String amt) {
        mAmt = amt;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setUnitPrice(String unitPrice) {
        mUnitPrice = unitPrice;
    }

    public void setTotal(String total) {
        mTotal = total;
    }

    public void setMerchantOrderTime(String merchantOrderTime) {
        mMerchantOrderTime = merchantOrderTime;
    }

    public void setOrderSign(String orderSign) {
        mOrderSign = orderSign;
    }

    public void setQuerySign(String querySign) {
        mQuerySign = querySign;
    }
}
