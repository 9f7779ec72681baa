/*
 * Pays an order from the account balance: buildContent sends userId and orderNo under the
 * balance-pay command, and a reply body is parsed by Gson as ApiResponse.Entity<SimpleResult>. Set
 * both before execute; a null one is left out of the JSON.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 余额支付: 用账户余额支付订单, 余额不足时状态码为 -1002
 */
public class BalancePayApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String orderNo;

    public BalancePayApi(Available avai) {
        super(Constant.COMMAND_BALANCE_PAY, avai);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The reply's status code, including the insufficient-balance one, is read from the frame
        // header by the base class, not from this map or the parsed entity.
        map.put("userId", userId);
        map.put("orderNo", orderNo);
        return map;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String resultString) throws Exception {
        // A new Gson per call; TypeToken keeps Entity<SimpleResult> at runtime.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

}
