/*
 * Fetches one message under COMMAND_GET_USER_MESSAGE_DETAIL. userId and the message id go into the
 * content map, and the JSON reply is read into an entity holding a single UserMessage.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.UserMessage;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取用户消息详情, command 2011 (Constant.COMMAND_GET_USER_MESSAGE_DETAIL): one message of the user
 * by its id; reading it marks it read.
 */
public class UserMessageDetailApi extends ApiRequestSocketUiCallback<UserMessage> {
    private String userId;
    /**
     * An int that defaults to 0, so a request built without setId asks for message 0; it is boxed
     * to Integer in the map.
     */
    private int id;

    public UserMessageDetailApi(Available available) {
        super(Constant.COMMAND_GET_USER_MESSAGE_DETAIL, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public ApiResponse<UserMessage> newApiResponse() {
        return new ApiResponse<UserMessage>();
    }

    @Override
    public ApiResponse.Entity<UserMessage> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the nested generic type so Gson builds a UserMessage rather than a
        // map. Fields missing from the reply keep their defaults, and malformed JSON throws.
        Type type = new TypeToken<ApiResponse.Entity<UserMessage>>() {
        }.getType();
        return gson.fromJson(message, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserMessage>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserMessage>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("id", getId());
        return content;
    }
}
