/*
 * Creates a recharge order under COMMAND_USER_ACCOUNT_RECHARGE. userId and the amount go into the
 * content map, and the reply is read into an entity holding the SimpleOrderNoResult.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 账户充值: 生成充值金额(price)的订单, 返回订单号, 再用快钱支付该订单
 */
public class UserAccountRechargeApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    /**
     * The amount is kept and sent as a String, exactly as the caller formats it. Nothing here
     * parses, rounds or checks it, so "50" and "50.00" reach the server as different text.
     */
    private String price;

    public UserAccountRechargeApi(Available avai) {
        super(Constant.COMMAND_USER_ACCOUNT_RECHARGE, avai);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("price", price);
        return map;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String resultString) throws Exception {
        // The TypeToken keeps the nested generic type so Gson builds the SimpleOrderNoResult.
        // Malformed JSON throws, and a null reply gives null.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

}
