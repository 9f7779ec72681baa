/*
 * Sends bargainAgentId, start and rows under keys spelled like the fields and reads the reply JSON
 * into an Entity holding a list of BargainAgentComment; 3047 and the Available go to the base
 * constructor.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.BargainAgentComment;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人评论列表
 */
public class BargainAgentCommentListApi extends ApiRequestSocketUiCallback<List<BargainAgentComment>> {
    /**
     * These three fields are public as well as having setters; either way works, because
     * buildContent reads them through the getters at the time it runs.
     */
    public String bargainAgentId;
    public String rows;
    public String start;

    public BargainAgentCommentListApi(Available available) {
        super(3047, available);
    }

    public String getBargainAgentId() {
        return bargainAgentId;
    }

    public void setBargainAgentId(String bargainAgentId) {
        this.bargainAgentId = bargainAgentId;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public ApiResponse<List<BargainAgentComment>> newApiResponse() {
        return new ApiResponse<List<BargainAgentComment>>();
    }

    @Override
    public ApiResponse.Entity<List<BargainAgentComment>> parseResponse(String json) throws Exception {

        Gson gson = new Gson();
        // Without the TypeToken subclass Gson would lose the element type and fill the list with
        // generic maps rather than BargainAgentComment objects.
        Type type = new TypeToken<ApiResponse.Entity<List<BargainAgentComment>>>() {
        }.getType();

        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<BargainAgentComment>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<BargainAgentComment>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bargainAgentId", getBargainAgentId());
        // rows and start stay strings and are sent unparsed; nothing here checks that they are
        // numbers, and unset ones go in as null values.
        map.put("rows", getRows());
        map.put("start", getStart());
        return map;
    }
}
