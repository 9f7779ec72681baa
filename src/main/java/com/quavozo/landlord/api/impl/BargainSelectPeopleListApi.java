/*
 * Sends only start and rows and reads the reply JSON into an Entity whose result is a list of
 * BargainAgent, the same type BargainAgentInfoApi reads as a single object; 3045 and the Available
 * go to the base constructor.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.BargainAgent;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class BargainSelectPeopleListApi extends ApiRequestSocketUiCallback<List<BargainAgent>> {
    public BargainSelectPeopleListApi(Available available) {
        super(3045, available);
    }

    /**
     * Both are strings sent exactly as set; no default is supplied, so an unset value goes into
     * the map as null.
     */
    private String start;
    private String rows;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<List<BargainAgent>> newApiResponse() {
        return new ApiResponse<List<BargainAgent>>();

    }

    @Override
    public ApiResponse.Entity<List<BargainAgent>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous subclass captures List<BargainAgent> so Gson builds BargainAgent elements.
        Type type = new TypeToken<ApiResponse.Entity<List<BargainAgent>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<BargainAgent>>> newSocketApiResponse() {
        // A new, empty holder is returned on every call rather than one kept in a field.
        SocketApiResponse<ApiResponse<List<BargainAgent>>> socketApiResponse = new SocketApiResponse<ApiResponse<List<BargainAgent>>>();
        return socketApiResponse;
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }


}
