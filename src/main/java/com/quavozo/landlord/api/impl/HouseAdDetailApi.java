/*
 * Fetches ad details for a house by house id and user id, and decodes the reply into an entity
 * whose data maps string keys to lists of HouseAdDetail. The factory methods build empty holders
 * with the same nested generic type, which must match the class's type argument.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源广告
 */
public class HouseAdDetailApi extends ApiRequestSocketUiCallback<Map<String, List<HouseAdDetail>>> {


    /**
     * Uses the m prefix, while its getter, its setter and the map key drop it.
     */
    private String mHouseId;
    private String mUserId;

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public HouseAdDetailApi(Available available) {
        // Passes the constant 3044 and the Available to the base constructor.
        super(3044, available);

    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset ids are still put, as null values.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("houseId", getHouseId());
        params.put("userId", getUserId());

        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<Map<String, List<HouseAdDetail>>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Map<String, List<HouseAdDetail>>>>();
    }

    @Override
    public ApiResponse<Map<String, List<HouseAdDetail>>> newApiResponse() {
        return new ApiResponse<Map<String, List<HouseAdDetail>>>();
    }

    @Override
    public ApiResponse.Entity<Map<String, List<HouseAdDetail>>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures the whole Map<String, List<HouseAdDetail>> nesting, so each list
        // holds real HouseAdDetail objects instead of untyped maps. A JSON object with two keys
        // becomes two map entries.
        Type type = new TypeToken<ApiResponse.Entity<Map<String, List<HouseAdDetail>>>>() {
        }.getType();
        ApiResponse.Entity<Map<String, List<HouseAdDetail>>> entity = gson.fromJson(content, type);
        return entity;
    }

}
