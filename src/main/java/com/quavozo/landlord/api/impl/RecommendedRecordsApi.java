/*
 * Asks over the socket channel for the records recommended for one demand. It sends demandId and
 * userId and decodes the reply with Gson into an ApiResponse.Entity holding a List of Demand.
 * buildContent reads the m-prefixed fields back through the getters, so the map keys follow the
 * getter names, not the field names.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 已推荐记录: 为一条需求单推荐过的房源, 每条记录带推荐的房源(houseInfo)和推荐时间
 */
public class RecommendedRecordsApi extends ApiRequestSocketUiCallback<List<Demand>> {

    private String mDemandId;
    private String mUserId;

    public RecommendedRecordsApi(Available available) {
        super(Constant.COMMAND_GET_RECOMMENDED_RECORDS, available);
    }

    public String getDemandId() {
        return mDemandId;
    }

    public void setDemandId(String demandId) {
        mDemandId = demandId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public ApiResponse<List<Demand>> newApiResponse() {
        return new ApiResponse<List<Demand>>();
    }

    @Override
    public ApiResponse.Entity<List<Demand>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps List<Demand> inside Entity visible at run time; without it Gson would
        // give an untyped map for each record.
        Type type = new TypeToken<ApiResponse.Entity<List<Demand>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Demand>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<Demand>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map on each call, holding the current ids; an unset id is put as a null value.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("demandId", getDemandId());
        content.put("userId", getUserId());
        return content;
    }
}
