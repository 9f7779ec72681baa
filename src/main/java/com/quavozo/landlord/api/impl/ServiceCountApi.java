/*
 * Requests, under COMMAND_MY_SERVICE, the per-service counts of houses for one user. userId is the
 * only content, and the reply is parsed into an entity holding a ServiceCount.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.ServiceCount;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 我的服务, command 3058: how many of the user's houses opened each landlord service.
 */
public class ServiceCountApi extends ApiRequestSocketUiCallback<ServiceCount> {
    private String userId;

    public ServiceCountApi(Available available) {
        super(Constant.COMMAND_MY_SERVICE, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The value comes from the getter, not the field, so an override of getUserId would change
     * what is sent.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<ServiceCount>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<ServiceCount>>();
    }

    @Override
    public ApiResponse<ServiceCount> newApiResponse() {
        return new ApiResponse<ServiceCount>();
    }

    @Override
    public ApiResponse.Entity<ServiceCount> parseResponse(String response) throws Exception {
        // Gson uses the TypeToken's full generic type to fill the nested ServiceCount. Counts
        // absent from the JSON stay at their field defaults, and malformed JSON throws.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<ServiceCount>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
