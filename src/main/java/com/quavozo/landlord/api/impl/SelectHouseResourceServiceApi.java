/*
 * Builds the query for the services one house has opened. userId and houseId go into the content
 * map, and the JSON reply is read into an entity holding a HouseResourceService.
 * HouseResourceService is not imported, so it resolves from this same package.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 查询房源开通的服务, command 3060: the services a house has opened, among them the dates its ads run.
 */
public class SelectHouseResourceServiceApi extends ApiRequestSocketUiCallback<HouseResourceService> {
    /**
     * Both ids are sent as given; neither is checked here, so an unset one goes out as a null
     * value.
     */
    private String userId;
    private String houseId;

    public SelectHouseResourceServiceApi(Available available) {
        super(Constant.COMMAND_SELECT_HOUSE_RESOURCE_SERVICE, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("houseId", getHouseId());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<HouseResourceService>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<HouseResourceService>>();
    }

    @Override
    public ApiResponse<HouseResourceService> newApiResponse() {
        return new ApiResponse<HouseResourceService>();
    }

    @Override
    public ApiResponse.Entity<HouseResourceService> parseResponse(String response) throws Exception {
        // A fresh Gson is made on each call, and the TypeToken keeps the full generic type so the
        // nested HouseResourceService is built. Malformed JSON throws to the caller.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<HouseResourceService>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
