/*
 * Builds the login request under COMMAND_USER_LOGIN. The caller sets userName and password,
 * buildContent sends both through their getters, and the JSON reply is read into an entity holding
 * a User.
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
 * 用户登录, command 2004 (Constant.COMMAND_USER_LOGIN). The user name is the registered mobile
 * number; the reply carries the logged-in user with its chat token.
 */
public class UserLoginApi extends ApiRequestSocketUiCallback<User> {
    private String userName;
    /**
     * Kept and sent exactly as the caller set it; nothing here hashes, trims or checks it.
     */
    private String password;

    public UserLoginApi(Available available) {
        super(Constant.COMMAND_USER_LOGIN, available);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<User>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String message) throws Exception {
        // The TypeToken keeps the nested generic type so Gson builds a User rather than a map.
        // Fields absent from the reply keep their defaults, and malformed JSON throws.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        return gson.fromJson(message, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<User>>();
    }

    /**
     * Both keys always go out, and an unset field is sent as null.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userName", getUserName());
        content.put("password", getPassword());
        return content;
    }
}
