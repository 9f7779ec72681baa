/*
 * Builds the socket request that applies for a landlord helper and decodes the order-number reply.
 * The seven contact, house and city fields are set one by one. buildContent reads them back
 * through the getters into a map keyed by the field names, and unset ones carry null. Gson turns
 * the reply into an ApiResponse.Entity of SimpleOrderNoResult, and the two new...Response methods
 * hand the base class empty containers of that same type.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 申请房东小帮手, command 3069: a secretary of the wished sex for the user's house in a city.
 */
public class HousingSecretaryApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String userName;
    private String mobile;
    private String houseId;
    /**
     * cityId and cityName are sent side by side and are not checked against each other here.
     */
    private String cityId;
    private String cityName;
    /**
     * Passed through as the caller's string; nothing here checks it against a set of allowed
     * values.
     */
    private String assistantSex;

    public HousingSecretaryApi(Available available) {
        super(Constant.COMMAND_HOUSING, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAssistantSex() {
        return assistantSex;
    }

    public void setAssistantSex(String assistantSex) {
        this.assistantSex = assistantSex;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map on each call, so building the content twice gives two independent maps of
        // the field values current at that moment.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("userName", getUserName());
        content.put("mobile", getMobile());
        content.put("houseId", getHouseId());
        content.put("cityId", getCityId());
        content.put("cityName", getCityName());
        content.put("assistantSex", getAssistantSex());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries SimpleOrderNoResult into Gson as the Entity's type argument;
        // without it the result would come back as untyped maps.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
