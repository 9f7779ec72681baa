/*
 * Requests a house's details by house id alone and decodes the reply into an entity holding a
 * House. It shares the House result type with the two preview requests but sends no user id.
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
 * 房源详情
 */
public class HouseDetailApi extends ApiRequestSocketUiCallback<House> {


    private String mHouseId;

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    public HouseDetailApi(Available available) {
        // Passes the constant 3007 and the Available to the base constructor.
        super(3007, available);

    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();

        // A single-entry map; an unset house id is sent as null.
        params.put("houseId", getHouseId());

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
        // The TypeToken subclass carries House as the type argument so that Gson fills a House.
        // Empty content gives null and malformed JSON throws.
        Type type = new TypeToken<ApiResponse.Entity<House>>() {
        }.getType();
        ApiResponse.Entity<House> entity = gson.fromJson(content, type);
        return entity;
    }

}
