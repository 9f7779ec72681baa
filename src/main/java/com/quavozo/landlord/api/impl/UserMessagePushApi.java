/*
 * Builds the socket request for one user's pushed messages and turns the JSON reply into a list of
 * UserMessage entries. Callers set userId, both dates and maxNum before the request runs.
 * buildContent copies those values into the request body, and parseResponse reads the answer with
 * Gson into an ApiResponse.Entity. The two new* methods supply the empty response holders that the
 * base class fills.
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
 * 消息推送, command 2013 (Constant.COMMAND_USER_MESSAGE_PUSH): the user's messages created between
 * startDate and endDate ("yyyy-MM-dd HH:mm"), at most maxNum of them.
 */
public class UserMessagePushApi extends ApiRequestSocketUiCallback<List<UserMessage>> {
    private String userId;
    private String startDate;
    private String endDate;
    /**
     * maxNum is a primitive int, so a value that was never set goes out as 0 rather than being
     * left out.
     */
    private int maxNum;

    public UserMessagePushApi(Available available) {
        super(Constant.COMMAND_USER_MESSAGE_PUSH, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    @Override
    public ApiResponse<List<UserMessage>> newApiResponse() {
        return new ApiResponse<List<UserMessage>>();
    }

    @Override
    public ApiResponse.Entity<List<UserMessage>> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds UserMessage
        // objects inside the list instead of plain maps.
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
        // The keys are the field names of the request content. A null userId or date is still put
        // into the map under its key.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("startDate", getStartDate());
        content.put("endDate", getEndDate());
        // The int is boxed to an Integer when it is put into the Object map.
        content.put("maxNum", getMaxNum());
        return content;
    }
}
