/*
 * Sends a city name and a line under code 2009 and decodes the reply into a
 * SubWayLineStationQuery. Both values are set through setters and read when buildContent runs, so
 * they must be set before the request content is built.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SubWayLineStationQueryApi extends ApiRequestSocketUiCallback<SubWayLineStationQuery> {
    /**
     * These field names differ from the request keys: buildContent maps them to cityName_s and
     * line_s, so renaming a field does not change what is sent.
     */
    private String cityName;
    private String line;

    public SubWayLineStationQueryApi(Available listener) {
        super(2009, listener);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    @Override
    public ApiResponse<SubWayLineStationQuery> newApiResponse() {
        return new ApiResponse<SubWayLineStationQuery>();
    }

    /**
     * Follows the same Gson pattern as the other request classes: default settings, a TypeToken
     * for the generic Entity, and parse errors thrown to the caller.
     */
    @Override
    public ApiResponse.Entity<SubWayLineStationQuery> parseResponse(String message) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SubWayLineStationQuery>>() {
        }.getType();
        ApiResponse.Entity<SubWayLineStationQuery> entity = gson.fromJson(message, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SubWayLineStationQuery>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SubWayLineStationQuery>>();
    }

    /**
     * For example, after setCityName("A") and setLine("1") the content is {cityName_s=A,
     * line_s=1}; if setLine is never called, it is {cityName_s=A, line_s=null}.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("cityName_s", getCityName());
        content.put("line_s", getLine());
        return content;
    }
}
