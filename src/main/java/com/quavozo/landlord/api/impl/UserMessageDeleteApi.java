/*
 * Builds the delete-message request. userId and the message id go into the content map, and the
 * JSON reply is read into an entity holding a SimpleResult. It sends the same two keys as the
 * detail request and differs only in its command and reply type.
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
 * 删除用户消息, command 2012 (Constant.COMMAND_DELETE_USER_MESSAGE): removes one message of the user
 * by its id.
 */
public class UserMessageDeleteApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * An int that defaults to 0, so a request built without setId names message 0.
     */
    private int id;

    public UserMessageDeleteApi(Available available) {
        super(Constant.COMMAND_DELETE_USER_MESSAGE, available);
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
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String message) throws Exception {
        // Gson uses the TypeToken's full generic type to build the SimpleResult. Malformed JSON
        // throws, and a null reply gives null.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(message, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("id", getId());
        return content;
    }
}
