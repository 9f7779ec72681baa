/*
 * Fetches one page of a user's account statement under COMMAND_GET_USER_ACCOUNT_SERIAL_INFO.
 * userId, start and rows go into the content map, and the reply is read into an entity holding a
 * List of UserAccountSerialInfo.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.UserAccountSerialInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取账户收支明细(钱富流水), 按页: start 为页码(从1开始), rows 为每页条数
 */
public class UserAccountStatementsApi extends ApiRequestSocketUiCallback<List<UserAccountSerialInfo>> {

    private String userId;
    /**
     * The paging values are Strings here, unlike the int start and rows of the message list, and
     * they are sent untouched. For example, with pages counted from 1, the third page is start
     * "3".
     */
    private String start;
    private String rows;

    public UserAccountStatementsApi(Available avai) {
        super(Constant.COMMAND_GET_USER_ACCOUNT_SERIAL_INFO, avai);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("start", start);
        map.put("rows", rows);
        return map;
    }

    @Override
    public ApiResponse<List<UserAccountSerialInfo>> newApiResponse() {
        return new ApiResponse<List<UserAccountSerialInfo>>();
    }

    @Override
    public ApiResponse.Entity<List<UserAccountSerialInfo>> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries List<UserAccountSerialInfo> past erasure, so each element becomes
        // a UserAccountSerialInfo rather than a map; an empty JSON array gives an empty list.
        Type type = new TypeToken<ApiResponse.Entity<List<UserAccountSerialInfo>>>() {
        }.getType();
        ApiResponse.Entity<List<UserAccountSerialInfo>> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserAccountSerialInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserAccountSerialInfo>>>();
    }

}
