/*
 * Fetches a page of the user's messages. The caller sets userId, start and rows, buildContent puts
 * them into the content map, and the JSON reply is read into an entity holding a List of
 * UserMessage.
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
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取用户消息列表, command 2010 (Constant.COMMAND_GET_USER_MESSAGE_LIST): one page (start, rows) of
 * the user's inbox.
 */
public class UserMessageApi extends ApiRequestSocketUiCallback<List<UserMessage>> {
    private String userId;
    /**
     * start and rows are ints that default to 0, so a request built without setting them asks with
     * rows 0. They are boxed to Integer when put into the map.
     */
    private int start;
    private int rows;

    public UserMessageApi(Available available) {
        super(Constant.COMMAND_GET_USER_MESSAGE_LIST, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<List<UserMessage>> newApiResponse() {
        return new ApiResponse<List<UserMessage>>();
    }

    @Override
    public ApiResponse.Entity<List<UserMessage>> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries List<UserMessage> past erasure so each element is built as a
        // UserMessage; an empty JSON array gives an empty list.
        Type type = new TypeToken<ApiResponse.Entity<List<UserMessage>>>() {
        }.getType();
        return gson.fromJson(message, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserMessage>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserMessage>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        // Nothing checks the range, so a negative start goes out as is.
        content.put("start", getStart());
        content.put("rows", getRows());
        return content;
    }
}
