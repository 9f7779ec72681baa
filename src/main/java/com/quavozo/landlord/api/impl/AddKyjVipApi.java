/*
 * Builds the VIP request: buildContent sends userId and vipType under the VIP command, and a reply
 * body is read by Gson as ApiResponse.Entity<SimpleOrderNoResult>; the two factory methods give
 * the base class empty response objects to fill.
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
 * 开通VIP, command 1509: makes the order for the user's VIP of the given type (e.g. "house_owner"); the VIP starts once the order is paid.
 */
public class AddKyjVipApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * Both are read only in buildContent, which runs on the network thread, so set them before
     * execute.
     */
    private String userId;
    private String vipType;

    public AddKyjVipApi(Available available) {
        super(Constant.COMMAND_ADD_KYJ_VIP, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // A field left null is dropped from the JSON by Gson's defaults rather than sent as null.
        content.put("userId", getUserId());
        content.put("vipType", getVipType());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which a plain
        // class literal would lose to erasure.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
