/*
 * Sends a house id, a state string and a user id to the server and reads back a SimpleResult.
 * Callers set the three fields. The socket base class then calls buildContent for the request body
 * and parseResponse to decode the JSON reply into an ApiResponse.Entity.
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

public class HouseOnlineOfflineApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String houseId;
    /**
     * Passed through as text. This class neither checks nor limits its value, so the accepted
     * strings are whatever the server expects.
     */
    private String state;
    private String userId;
    public HouseOnlineOfflineApi(Available available) {
        // Number given to the base class together with the availability object.
        super(3017, available);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }


    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic SimpleResult type that erasure would
        // otherwise drop. Invalid JSON throws and leaves through the throws clause.
        return gson.fromJson(content, new TypeToken<ApiResponse.Entity<SimpleResult>>(){}.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map is built on every call with exactly three keys, holding null for any field
        // that was not set.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("houseId", getHouseId());
        map.put("state", getState());
        map.put("userId", getUserId());
        return map;
    }
}
