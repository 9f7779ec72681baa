/*
 * Asks, under COMMAND_SELECT_KYJ_SERVICE_ONLINE_STATUS, for the support user assigned to userId,
 * and reads the reply into an entity holding a User. Only userId is sent, and the constructor
 * passes its Available on to the base request.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 查询在线客服，返回分配的客服用户
 */
public class SelectKyjServiceApi extends ApiRequestSocketUiCallback<User> {

    private String userId;

    public SelectKyjServiceApi(Available avai) {
        super(Constant.COMMAND_SELECT_KYJ_SERVICE_ONLINE_STATUS, avai);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A null userId still goes in, since HashMap accepts null values.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        return map;
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<User>();
    }

    /**
     * The entity is returned as Gson built it: a null reply gives null and malformed JSON throws,
     * so callers must handle both.
     */
    @Override
    public ApiResponse.Entity<User> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        ApiResponse.Entity<User> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<User>>();
    }

}
