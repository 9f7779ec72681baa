/*
 * Asks the server for one HouseModel, identified by modelId, for a given user. The base class
 * drives the exchange: it calls buildContent for the two-key request body and hands the reply text
 * to parseResponse. parseResponse decodes that text into an ApiResponse.Entity wrapping the
 * HouseModel.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.HouseModel;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HouseModelInfoApi extends ApiRequestSocketUiCallback<HouseModel> {
    private String modelId;
    private String userId;

    public HouseModelInfoApi(Available available) {
        // Number passed to the base class, paired with the availability object.
        super(3051, available);
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<HouseModel> newApiResponse() {
        return new ApiResponse<HouseModel>();
    }


    @Override
    public ApiResponse.Entity<HouseModel> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures the full generic type, so Gson builds a HouseModel payload
        // instead of a map.
        Type type = new TypeToken<ApiResponse.Entity<HouseModel>>(){}.getType();
        return gson.fromJson(content, type);

    }

    @Override
    public SocketApiResponse<ApiResponse<HouseModel>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<HouseModel>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present, and a field never set is sent as a null value.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("modelId", getModelId());
        map.put("userId", getUserId());
        return map;
    }
}
