/*
 * Builds the request that asks for a tenant's deposit to be returned. The caller fills userId and
 * demandId through the setters, buildContent packs both into the content map, and parseResponse
 * turns the JSON reply into an ApiResponse.Entity holding a SimpleOrderNoResult. The two factory
 * methods only hand out empty holders of the matching generic types.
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
 * 平台向租客返押金, command 3064: makes the order that returns the tenant's deposit for a rent bank demand.
 */
public class ReturnSecurityApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String demandId;

    public ReturnSecurityApi(Available available) {
        super(Constant.COMMAND_RETURN_SECURITY, available);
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

    /**
     * Set both fields first: a field never set goes into the map as null, since HashMap takes null
     * values and nothing here checks them.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("demandId", getDemandId());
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
        // The anonymous subclass keeps the nested generic type that erasure would drop, so Gson
        // builds a SimpleOrderNoResult inside the entity instead of a plain map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
