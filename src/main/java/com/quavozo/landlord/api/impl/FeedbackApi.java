/*
 * Sends feedback text along with a name, phone number and guid, and decodes the reply into an
 * entity holding a SimpleResult. Setters fill the four fields, and buildContent copies them into a
 * parameter map. The factory methods give the base class empty response holders of that type.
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
 * 意见和建议
 */
public class FeedbackApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Stored as username but sent under the key userName, so renaming either one changes what the
     * request carries.
     */
    private String username;
    private String mobile;
    private String content;
    private String guid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public FeedbackApi(Available available) {
        // Passes the constant 3031 and the Available to the base constructor; all four fields
        // start null.
        super(3031, available);
    }

    @Override
    protected Map<String, Object> buildContent() {

        Map<String, Object> params = new HashMap<String, Object>();

        // All four keys are always put, and an unset field becomes a null value in the HashMap.
        params.put("userName", getUsername());
        params.put("mobile", getMobile());
        params.put("guid", getGuid());
        params.put("content", getContent());

        return params;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the SimpleResult type argument for Gson. Empty content gives null
        // and malformed JSON throws.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(content, type);
        return entity;
    }

}
