/*
 * Requests the bargain service: the five setters fill fields that buildContent puts into the JSON
 * under the bargain-service command, and a reply body is parsed by Gson as
 * ApiResponse.Entity<SimpleResult>. Set the fields before execute, since buildContent reads them
 * on the network thread.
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
 * 申请让利(砍价)服务: 请选定的砍价师为需求单(或凭姓名手机号)服务
 */
public class ApplyBargainServiceApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String bargainAgentId; // 砍价师id
    private String demandId; // 需求单id
    private String userName;
    private String mobile;

    /**
     * Fixes the command; the Available decides whether the request still runs and whether its
     * reports reach the UI.
     */
    public ApplyBargainServiceApi(Available available) {
        super(Constant.COMMAND_APPLY_BARGAIN_SERVICE, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBargainAgentId() {
        return bargainAgentId;
    }

    public void setBargainAgentId(String bargainAgentId) {
        this.bargainAgentId = bargainAgentId;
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

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps the generic Entity<SimpleResult> type that erasure would otherwise drop.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All five keys are always put; any left null is dropped by Gson's default settings, so
        // the server sees only the ones that were set, e.g. a demandId alone or userName with
        // mobile.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("bargainAgentId", getBargainAgentId());
        map.put("demandId", getDemandId());
        map.put("userName", getUserName());
        map.put("mobile", getMobile());
        return map;
    }
}
