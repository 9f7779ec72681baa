/*
 * Requests preview details for a house and user by sending both ids, and decodes the reply into an
 * entity holding a House. The factory methods supply empty response holders of the same House
 * type.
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

/**
 * 房源预览详情
 */
public class HouseDetailPreviewApi extends ApiRequestSocketUiCallback<House> {


    /**
     * Only this field uses the m prefix; userId beside it does not, though both map keys are
     * unprefixed.
     */
    private String mHouseId;
    private String userId;

    public String getHouseId() {
        return mHouseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    public HouseDetailPreviewApi(Available available) {
        // Passes the constant 3018, the same one HouseDetailPreApi uses, together with the
        // Available.
        super(3018, available);
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are put even when null, so the map always has two entries.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("houseId", getHouseId());
        params.put("userId", getUserId());

        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<House>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<House>>();
    }

    @Override
    public ApiResponse<House> newApiResponse() {
        return new ApiResponse<House>();
    }

    @Override
    public ApiResponse.Entity<House> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass preserves the House type argument for Gson.
        Type type = new TypeToken<ApiResponse.Entity<House>>() {
        }.getType();
        // Empty content yields null and malformed JSON throws, passing to the caller through the
        // throws clause.
        ApiResponse.Entity<House> entity = gson.fromJson(content, type);
        return entity;
    }

}
