/*
 * Builds the request by which a tenant confirms the returned deposit, under
 * COMMAND_ROOMER_CONFIRM_SECURITY. It sends the same userId and demandId pair as the return
 * request, and it parses the reply into an entity holding a SimpleResult rather than an order
 * number.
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
 * 房客确认平台返押金: 押金保障服务结束后, 房客确认已收到退还的押金
 */
public class RoomerConfirmSecurityApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String demandId;

    public RoomerConfirmSecurityApi(Available available) {
        super(Constant.COMMAND_ROOMER_CONFIRM_SECURITY, available);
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

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    /**
     * Gson throws on malformed JSON, and the exception leaves this method through its throws
     * clause. A null string gives null, and fields missing from the reply keep their defaults.
     */
    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    /**
     * The server sees these key strings, not the Java field names, so renaming a field changes
     * nothing on the wire but editing a key does.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        return map;
    }
}
