/*
 * Sends one userId and reads the reply JSON into an Entity holding a single AdVipSurplusDay; 3072
 * and the Available go to the base constructor, and the two factory methods return empty holders
 * typed for that result.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.AdVipSurplusDay;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 根据userId 得到 vip剩余天数
 */
public class AdVipSurplusDayApi extends ApiRequestSocketUiCallback<AdVipSurplusDay> {
    public AdVipSurplusDayApi(Available available) {
        super(3072, available);
    }

    /**
     * Set this before buildContent runs, because that method sends only this value.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<AdVipSurplusDay> newApiResponse() {
        return new ApiResponse<AdVipSurplusDay>();
    }

    @Override
    public ApiResponse.Entity<AdVipSurplusDay> parseResponse(String json) throws Exception {

        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<AdVipSurplusDay>>() {
        }.getType();

        // A new Gson is made on each call; for null or empty json Gson returns null instead of an
        // Entity, so code using this result must allow for that.
        ApiResponse.Entity<AdVipSurplusDay> result = gson.fromJson(json, type);

        return result;
    }

    @Override
    public SocketApiResponse<ApiResponse<AdVipSurplusDay>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<AdVipSurplusDay>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }
}
