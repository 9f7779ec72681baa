/*
 * Fetches one user's account information under COMMAND_GET_USER_ACCOUNT_INFO. userId is the only
 * content, and the JSON reply is read into an entity holding a UserAccountInfo.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.UserAccountInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取用户账户信息(账户余额)
 */
public class UserAccountInfoGetApi extends ApiRequestSocketUiCallback<UserAccountInfo> {

    /**
     * Write-only: set it before the request is built, or the map carries null.
     */
    private String userId;

    public UserAccountInfoGetApi(Available avai) {
        super(Constant.COMMAND_GET_USER_ACCOUNT_INFO, avai);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        return map;
    }

    @Override
    public ApiResponse<UserAccountInfo> newApiResponse() {
        return new ApiResponse<UserAccountInfo>();
    }

    /**
     * The TypeToken supplies the nested generic type so Gson builds a UserAccountInfo, not a map.
     * A null reply gives null, and malformed JSON throws.
     */
    @Override
    public ApiResponse.Entity<UserAccountInfo> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<UserAccountInfo>>() {
        }.getType();
        ApiResponse.Entity<UserAccountInfo> entity = gson.fromJson(resultString, type);
        return entity;
    }

    /**
     * Gives the base request an empty holder of the matching generic type; nothing is filled in
     * here.
     */
    @Override
    public SocketApiResponse<ApiResponse<UserAccountInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserAccountInfo>>();
    }

}
