/*
 * Buys viewing services for an existing demand over the socket channel and returns the order
 * number to pay. The caller sets the user, the demand id, the contact name and mobile, and the
 * list of service items. buildContent reads them through the getters into a five-key map, and Gson
 * decodes the reply into an ApiResponse.Entity of SimpleOrderNoResult.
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
 * 看房服务(带看或远程看房): 为需求单购买看房次数, 返回待支付的订单号
 */
public class LookHouseApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String demandId; // 需求单id
    private String userName;
    private String mobile;
    /**
     * Kept by reference, so edits to the list after setServiceItems show up in the next
     * buildContent; a null list goes into the map as a null value.
     */
    private List<ServiceItems> serviceItems; // itemType 与次数

    public LookHouseApi(Available available) {
        super(Constant.COMMAND_LOOK_HOUSE_SERVICE, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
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
        // TypeToken keeps SimpleOrderNoResult visible to Gson at run time, so the result is built
        // as that class.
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
        // Five keys, with the demand id in place of the houseId that HouseSubscribeApi sends.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        map.put("userName", getUserName());
        map.put("mobile", getMobile());
        map.put("serviceItems", getServiceItems());
        return map;
    }
}
