/*
 * Posts an order number and a user id as an HTTP form and decodes the JSON reply into a
 * QMoneyPayResult with Gson.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResult;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import support.vx.lang.Available;

/**
 * 快钱支付签名信息 (Constant.QMONEY_PAY_HTTP_URL): 商户系统为订单签名, 返回商户号和订单信息
 * (订单号、金额、商品名称、订单时间、订单签名、查询签名), 用来发起快钱支付或获取银行列表。
 * <br/>表单: orderNo, userId; 应答为 JSON
 */
public class QMoneyPayApi extends ApiRequestHttpUiCallback<QMoneyPayResult> {
    private String orderNo;
    private String userId;

    public QMoneyPayApi(Available available) {
        super(Constant.QMONEY_PAY_HTTP_URL, available);
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected RequestBody buildRequestBody() throws Exception {
        // A null field is replaced by an empty string, so an unset orderNo still goes out as an
        // orderNo entry with no value.
        return new FormEncodingBuilder()
                .add("orderNo", orderNo == null ? "" : orderNo)
                .add("userId", userId == null ? "" : userId)
                .build();
    }

    @Override
    protected QMoneyPayResult parseResponse(String response) throws Exception {
        // QMoneyPayResult is a plain class, so the class literal is enough and no TypeToken is
        // needed, unlike the generic socket replies.
        return new Gson().fromJson(response, QMoneyPayResult.class);
    }
}
