/*
 * Cancels a house's exclusive letting service by sending socket command 3073 with houseId and
 * userId, then parses the JSON reply with Gson into an ApiResponse.Entity of SimpleResult. Both
 * setters must run before buildContent, which reads the fields when the request content is built.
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
 * 关闭我的独家代租业务
 */
public class CloseEntrustApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String houseId;

    private String userId;

    public CloseEntrustApi(Available avai) {
        // The constant is spelled EXCIUSIVE, so search for that spelling when tracing where
        // command 3073 is used.
        super(Constant.COMMAND_HOUSE_CANCEL_EXCIUSIVE, avai);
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
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // If a setter was never called, its value goes into the HashMap as a null entry.
        map.put("houseId", getHouseId());
        map.put("userId", getUserId());
        return map;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument at runtime, so the nested SimpleResult is built
        // as that type.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the declared Exception passes that error up to the
        // caller.
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

}
