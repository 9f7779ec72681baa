/*
 * Sends a demand id and a user id as a two-entry parameter map and decodes the reply into an
 * entity holding a SimpleResult. The factory methods give the base class empty response holders of
 * that same type.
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
 * 出租出去房子的反馈
 */
public class FinishRentHouseApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String demandId;
    private String userId;

    public FinishRentHouseApi(Available available) {
        // Passes the constant 3062 and the Available to the base constructor; both ids start null.
        super(3062, available);
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the SimpleResult type argument through erasure.
        // Gson returns null on empty content and throws on malformed JSON.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(content, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present; an id that was never set is sent as a null value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("demandId", getDemandId());
        params.put("userId", getUserId());
        return params;
    }
}
