/*
 * Sends a user id, a house id and an ads map, whose string keys each hold a list of HouseAdDetail,
 * and reads the reply JSON into an Entity holding an Order; 3043 and the Available go to the base
 * constructor.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.api.impl.entity.Order;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.BuyAdDetailUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 购买房源广告
 */
public class BuyAdsApi extends ApiRequestSocketUiCallback<Order> {

    private String mUserId;
    private String mHouseId;
    /**
     * Stored as given, with no copy; buildContent does not send it directly but passes it through
     * BuyAdDetailUtil.convert first.
     */
    private Map<String, List<HouseAdDetail>> mAds;

    public BuyAdsApi(Available available) {
        // ApplyRecommendApi passes the same 3043.
        super(3043, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String mHouseId) {
        this.mHouseId = mHouseId;
    }

    public Map<String, List<HouseAdDetail>> getAds() {
        return mAds;
    }

    public void setAds(Map<String, List<HouseAdDetail>> mAds) {
        this.mAds = mAds;
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        // The key is adDetails, not ads, and its value is whatever BuyAdDetailUtil.convert returns
        // for the map.
        map.put("adDetails", BuyAdDetailUtil.convert(getAds()));

        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Order>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Order>>();
    }

    @Override
    public ApiResponse<Order> newApiResponse() {
        return new ApiResponse<Order>();
    }

    @Override
    public ApiResponse.Entity<Order> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps Entity<Order> intact at run time so Gson can fill result with an Order.
        Type type = new TypeToken<ApiResponse.Entity<Order>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
