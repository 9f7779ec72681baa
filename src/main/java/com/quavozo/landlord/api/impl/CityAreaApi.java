/*
 * Sends a city name and the mDname value and reads the reply JSON into an Entity whose result is a
 * PageLike of CityArea; 2008 and the Available go to the base constructor, and the two values go
 * out under keys ending in _s.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.CityArea;
import com.quavozo.landlord.api.impl.entity.PageLike;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class CityAreaApi extends ApiRequestSocketUiCallback<PageLike<CityArea>> {

    private String mCityName;
    /**
     * Set through setDname; its request key is dName_s, with a capital N and a suffix the getter
     * name does not show.
     */
    private String mDname;

    public CityAreaApi(Available available) {
        super(2008, available);
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    @Override
    public ApiResponse<PageLike<CityArea>> newApiResponse() {
        return new ApiResponse<PageLike<CityArea>>();
    }

    public String getDname() {
        return mDname;
    }

    public void setDname(String mDname) {
        this.mDname = mDname;
    }

    @Override
    public ApiResponse.Entity<PageLike<CityArea>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PageLike<CityArea>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageLike<CityArea>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageLike<CityArea>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The keys are not the field names: cityName_s and dName_s are what the request carries,
        // so renaming a field leaves the keys alone.
        map.put("cityName_s", getCityName());
        map.put("dName_s", getDname());
        return map;
    }
}
