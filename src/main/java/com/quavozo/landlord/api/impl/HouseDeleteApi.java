/*
 * Asks for a house to be deleted for a user by sending both ids as a two-entry parameter map. The
 * reply is decoded into an entity holding a SimpleResult.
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
 * 删除房源
 */
public class HouseDeleteApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String houseId;
    private String userId;

    public HouseDeleteApi(Available available) {
        // Passes the constant 3019 and the Available to the base constructor; houseId and userId
        // start null.
        super(3019, available);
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
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the SimpleResult type argument through erasure. Empty content makes
        // Gson return null, and malformed JSON throws to the caller.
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
        // Both keys are put unconditionally, so a missing id reaches the request as a null value,
        // not an absent key.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseId", getHouseId());//房源id
        params.put("userId", getUserId()); //用户id
        return params;
    }
}
