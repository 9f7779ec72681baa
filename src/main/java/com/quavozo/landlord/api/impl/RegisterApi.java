/*
 * Sends a mobile number, a password and a safe code as a socket request and decodes the reply with
 * Gson into an ApiResponse.Entity of SimpleResult. The public constructor fixes the registration
 * command and delegates to the protected one. A subclass calls that protected constructor with a
 * different command and keeps the same fields, content and parsing. Callers set the three fields
 * first, and buildContent reads them through the getters into a fresh map.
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
 * 用户注册, command 2006 (Constant.COMMAND_USER_REGISTER). The safe code is the SMS code issued
 * for "CODE_REGIST".
 */
public class RegisterApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String mobile;
    /**
     * The password is stored and put into the content as given; no hashing or trimming happens in
     * this class.
     */
    private String password;
    private String safeCode;

    public RegisterApi(Available available) {
        this(Constant.COMMAND_USER_REGISTER, available);
    }

    /**
     * The same request (mobile, password, safe code) under another command, as ResetPasswordApi.
     */
    protected RegisterApi(int command, Available available) {
        super(command, available);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        // TypeToken carries SimpleResult as the Entity's type argument, so Gson builds that class
        // rather than untyped maps.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(message, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("mobile", getMobile());
        content.put("password", getPassword());
        content.put("safeCode", getSafeCode());
        return content;
    }
}
