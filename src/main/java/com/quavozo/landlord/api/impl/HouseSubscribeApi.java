/*
 * Sends a tenant's booking of one house over the socket channel and reads back a
 * SimpleOrderNoResult. Callers fill the seven fields through the setters. buildContent then copies
 * them through the getters into a map whose keys are spelled like the fields. Gson turns the reply
 * string into an ApiResponse.Entity, while newApiResponse and newSocketApiResponse give the base
 * class empty wrappers of the same result type. The fields are read only when buildContent runs,
 * so every setter call has to come before the request builds its content.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.ServiceItems;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 预订房源: 租客预约一套房源(可带诚意金和增值服务), 返回需求单id, 有费用时返回订单号
 */
public class HouseSubscribeApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String houseId;
    private String userId;
    private String type; // 0 租房, 1 买房
    private String roomerName;
    private String roomerPhone;
    /**
     * Kept as text, not a number, so the amount goes out exactly as the caller formatted it.
     */
    private String sincerityAmount; // 诚意金
    /**
     * Stored by reference, so changes to the caller's list made after setServiceItems are still
     * seen by buildContent.
     */
    private List<ServiceItems> serviceItems;

    public HouseSubscribeApi(Available available) {
        super(Constant.COMMAND_SUBSCIRIBE_HOUSE, available);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomerName() {
        return roomerName;
    }

    public void setRoomerName(String roomerName) {
        this.roomerName = roomerName;
    }

    public String getRoomerPhone() {
        return roomerPhone;
    }

    public void setRoomerPhone(String roomerPhone) {
        this.roomerPhone = roomerPhone;
    }

    public String getSincerityAmount() {
        return sincerityAmount;
    }

    public void setSincerityAmount(String sincerityAmount) {
        this.sincerityAmount = sincerityAmount;
    }

    public List<ServiceItems> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServiceItems> serviceItems) {
        this.serviceItems = serviceItems;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument at run time; with a plain
        // Entity class Gson would fill the result with untyped maps instead of
        // SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("houseId", getHouseId());
        map.put("userId", getUserId());
        map.put("type", getType());
        map.put("roomerName", getRoomerName());
        map.put("roomerPhone", getRoomerPhone());
        map.put("sincerityAmount", getSincerityAmount());
        map.put("serviceItems", getServiceItems());
        return map;
    }
}
