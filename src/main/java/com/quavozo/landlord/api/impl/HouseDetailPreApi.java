/*
 * Requests house details for a given house and user by sending both ids, and decodes the reply
 * into an entity holding a House. It passes the same constant, 3018, as HouseDetailPreviewApi and
 * builds the same two keys.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HouseDetailPreApi extends ApiRequestSocketUiCallback<House> {
    private String houseId;
    private String userId;

    public HouseDetailPreApi(Available available) {
        // Passes the constant 3018 and the Available to the base constructor; both ids start null.
        super(3018, available);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<House> newApiResponse() {
        return new ApiResponse<House>();
    }

    @Override
    public ApiResponse.Entity<House> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps House as the type argument through erasure, so Gson builds
        // a House rather than a generic map.
        Type type = new TypeToken<ApiResponse.Entity<House>>() {
        }.getType();
        // Gson returns null for empty content and throws on malformed JSON; neither case is caught
        // here.
        ApiResponse.Entity<House> entity = gson.fromJson(content, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<House>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<House>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always put; an unset id goes in as a null value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseId", getHouseId());
        params.put("userId", getUserId());
        return params;
    }
}
