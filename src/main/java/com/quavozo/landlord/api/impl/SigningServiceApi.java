/*
 * Builds the signing-witness request. The caller sets userId and demandId, or a name and a mobile,
 * buildContent puts all four under their own keys, and the JSON reply becomes an entity holding a
 * SimpleOrderNoResult. Nothing here chooses between the two ways of naming the party; every key
 * goes out, with null for each field left unset.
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
 * 签约见证: 为需求单(或凭姓名手机号)申请签约见证服务
 */
public class SigningServiceApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String demandId; // 需求单id
    private String userName;
    private String mobile;

    public SigningServiceApi(Available available) {
        super(Constant.COMMAND_SIGNING_SERVICE, available);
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

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        // The TypeToken keeps the nested generic type that erasure drops, so Gson builds a
        // SimpleOrderNoResult rather than a map; malformed JSON throws.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    /**
     * All four keys are always written, so a request made with only a demand id carries a null
     * name and mobile.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        map.put("userName", getUserName());
        map.put("mobile", getMobile());
        return map;
    }
}
