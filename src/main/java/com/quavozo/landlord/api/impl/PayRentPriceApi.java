/*
 * Requests a rent payment order for a demand over the socket channel. Only userId and demandId are
 * sent, read from the fields by buildContent. Gson decodes the reply into an ApiResponse.Entity
 * whose result is a full Order, rather than the bare order number the neighbouring order requests
 * return.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.Order;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 支付租金: 押金保障服务中房客交一期租金, 返回待支付的租金订单
 */
public class PayRentPriceApi extends ApiRequestSocketUiCallback<Order> {

    private String userId;
    /**
     * An id left unset goes into the map as null; nothing here rejects that.
     */
    private String demandId;

    public PayRentPriceApi(Available available) {
        super(Constant.COMMAND_PAY_RENT_PRICE, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    @Override
    public ApiResponse<Order> newApiResponse() {
        return new ApiResponse<Order>();
    }

    @Override
    public ApiResponse.Entity<Order> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // TypeToken over Entity<Order> lets Gson build the Order result instead of untyped maps.
        Type type = new TypeToken<ApiResponse.Entity<Order>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Order>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Order>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        return map;
    }
}
