/*
 * Deprecated request that sends userId, houseId, modelId, imgId and the applyDates array and reads
 * back an Entity holding a SimpleResult; it hands 3043 to the base constructor, the same number
 * BuyAdsApi passes, and its other overrides follow the pattern the impl classes share.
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

@Deprecated
public class ApplyRecommendApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String houseId;
    /**
     * The setter stores the caller's array itself, not a copy, so edits the caller makes before
     * buildContent runs appear in the request map.
     */
    private String[] applyDates;
    private String modelId;
    private String imgId;

    public ApplyRecommendApi(Available available) {
        super(3043, available);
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // TypeToken is subclassed anonymously so the Entity<SimpleResult> type survives erasure
        // and Gson can fill result with a SimpleResult.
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
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        map.put("modelId", getModelId());
        map.put("imgId", getImgId());
        // The array itself goes into the map, not a joined string or a copied list.
        map.put("applyDates", getApplyDates());

        return map;
    }
}
