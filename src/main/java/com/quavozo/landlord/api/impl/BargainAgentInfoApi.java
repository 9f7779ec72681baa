/*
 * Sends only bargainAgentId and reads the reply JSON into an Entity whose result is a single
 * BargainAgent; 3046 and the Available go to the base constructor.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.BargainAgent;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 得到经纪人信息
 */
public class BargainAgentInfoApi extends ApiRequestSocketUiCallback<BargainAgent> {

    private String bargainAgentId;

    public BargainAgentInfoApi(Available available) {
        super(3046, available);
    }

    public String getBargainAgentId() {
        return bargainAgentId;
    }

    public void setBargainAgentId(String bargainAgentId) {
        this.bargainAgentId = bargainAgentId;
    }

    @Override
    public ApiResponse<BargainAgent> newApiResponse() {
        return new ApiResponse<BargainAgent>();
    }

    @Override
    public ApiResponse.Entity<BargainAgent> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<BargainAgent>>() {
        }.getType();
        // Each call builds a fresh Gson; JSON keys other than result are ignored by default, and a
        // missing result leaves the Entity's field null.
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<BargainAgent>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<BargainAgent>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The key matches the field name; a null id is kept as a null value in the map.
        map.put("bargainAgentId", getBargainAgentId());
        return map;
    }
}
