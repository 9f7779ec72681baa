/*
 * Sends the mAdType value under the key adType and reads the reply JSON into an Entity whose
 * result is a list of Ad; 5051 and the Available go to the base constructor, and the two factory
 * methods return empty holders typed for that list.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.Ad;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 按广告类型查询广告。
 */
public class AdApi extends ApiRequestSocketUiCallback<List<Ad>> {

    private String mAdType;

    public AdApi(Available available) {
        super(5051, available);
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String mAdType) {
        this.mAdType = mAdType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A null ad type is still put in the map, since HashMap allows null values.
        map.put("adType", getAdType());

        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Ad>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<Ad>>>();
    }

    @Override
    public ApiResponse<List<Ad>> newApiResponse() {
        return new ApiResponse<List<Ad>>();
    }

    @Override
    public ApiResponse.Entity<List<Ad>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at run time, so Gson builds
        // Ad objects in the list instead of generic maps.
        Type type = new TypeToken<ApiResponse.Entity<List<Ad>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
