/*
 * Closes a user's value-added service by sending socket command 3067 with userId and kyjServiceId,
 * then decodes the JSON reply with Gson into an ApiResponse.Entity of SimpleResult. The base
 * request class gets its content map, empty response holders and parser from these overrides, so
 * both ids must be set before the content is built.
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
 * 关闭我的增值服务
 */
public class CloseKyjServiceApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;

    private String kyjServiceId;

    public CloseKyjServiceApi(Available avai) {
        // Command 3067 comes from Constant and is passed to the base class together with avai.
        super(Constant.COMMAND_CLOSE_KYJ_SERVICE, avai);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKyjServiceId() {
        return kyjServiceId;
    }

    public void setKyjServiceId(String kyjServiceId) {
        this.kyjServiceId = kyjServiceId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        // The map keys must match the field names the server expects, because they are sent
        // exactly as written.
        map.put("kyjServiceId", getKyjServiceId());
        return map;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        // The anonymous subclass keeps the full generic type after erasure, so Gson can fill in
        // SimpleResult.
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
