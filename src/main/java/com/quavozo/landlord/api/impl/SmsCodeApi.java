/*
 * Sends a mobile number and a send type under code 501 and decodes the reply into a SimpleResult.
 * Both values come from setters and are read when buildContent runs, so they must be set before
 * the request content is built.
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

public class SmsCodeApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String mobile;
    private String sendType;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Takes only the listener; mobile and sendType stay null until they are set.
     */
    public SmsCodeApi(Available listener) {
        super(501, listener);
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendType() {
        return sendType;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    /**
     * Uses a fresh default Gson on each call; the anonymous TypeToken subclass keeps SimpleResult
     * inside the generic Entity type, so the payload is not erased to a map.
     */
    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(message, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    /**
     * Sends exactly two keys, named the same as the fields; an unset value is stored as null
     * rather than left out.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("mobile", getMobile());
        content.put("sendType", getSendType());

        return content;
    }

}
