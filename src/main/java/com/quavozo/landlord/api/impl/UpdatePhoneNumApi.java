/*
 * Builds the change-mobile request. The caller sets userId, the new mobile and its SMS safe code,
 * buildContent sends all three, and the JSON reply is read into an entity holding a SimpleResult.
 * The class has only setters, so buildContent reads the fields directly.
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
 * 更换手机号, command 1508 (Constant.COMMAND_UPDATE_PHONE_NUM): the user's new mobile with the SMS
 * code sent to it for "CODE_CHANGE_MOBILE"; the server checks the code before it takes the number.
 */
public class UpdatePhoneNumApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    private String mobile;
    /**
     * Holds the SMS code exactly as typed. It is not trimmed or checked here, so whitespace or an
     * empty string goes to the server unchanged.
     */
    private String safeCode;

    public UpdatePhoneNumApi(Available available) {
        super(Constant.COMMAND_UPDATE_PHONE_NUM, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", userId);
        content.put("mobile", mobile);
        content.put("safeCode", safeCode);
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String response) throws Exception {
        // Gson turns the reply into the entity through the TypeToken's full generic type. A null
        // reply yields null, and malformed JSON throws to the caller.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
