/*
 * Sends a user id, house id, model id and image id together with an array of dates as one socket
 * request, and reads back a SimpleResult. Callers set the five fields, the socket base class asks
 * buildContent for the body, and parseResponse decodes the JSON reply. It uses a TypeToken so the
 * generic payload type survives erasure.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HouseModelApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String houseId;
    private String modelId;
    private String imgId;
    /**
     * Unlike the other fields this is an array. It goes into the map as the array object itself,
     * not joined into a string, and stays null if never set.
     */
    private String[] applyDates;


    public HouseModelApi(Available available) {
        // Number handed to the base class alongside the availability object.
        super(3053, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String[] getApplyDates() {
        return applyDates;
    }

    /**
     * The caller's array is stored by reference, so changing its elements after this call changes
     * what buildContent sends.
     */
    public void setApplyDates(String[] applyDates) {
        this.applyDates = applyDates;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }


    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the SimpleResult payload type that erasure would drop;
        // invalid JSON throws.
        return gson.fromJson(content, new TypeToken<ApiResponse.Entity<SimpleResult>>(){}.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map is built on every call, and unset fields go in as null values.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        map.put("modelId", getModelId());
        map.put("imgId", getImgId());
        map.put("applyDates", getApplyDates());
        return map;
    }
}
