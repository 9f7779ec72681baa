/*
 * Sends a star rating and comment tied to a user, an agent and a demand, and decodes the reply
 * into an entity holding a SimpleOrderNoResult. Callers fill the seven string fields through
 * setters. buildContent then copies them into a parameter map under fixed keys, so the setters
 * have to run before the map is built. The two factory methods give the base class empty response
 * holders of the matching generic type.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 评价 服务
 */
public class EvaluationApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {


    private String userId; //用户id
    private String userName; //用户名
    private String mobile; //手机号
    private String bargainAgentId; //经纪人id
    private String demandId; //需求id
    private String commentContent; //评论内容
    /**
     * Kept as a string and sent as-is under starsLevel; no range or number check is done here.
     */
    private String starsLevel; //评星星级数

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBargainAgentId() {
        return bargainAgentId;
    }

    public String getDemandId() {
        return demandId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getStarsLevel() {
        return starsLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBargainAgentId(String bargainAgentId) {
        this.bargainAgentId = bargainAgentId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setStarsLevel(String starsLevel) {
        this.starsLevel = starsLevel;
    }

    public EvaluationApi(Available available) {
        // Passes the fixed constant 3057 and the caller's Available to the base constructor; no
        // field is set, so every parameter starts null.
        super(3057, available);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full ApiResponse.Entity<SimpleOrderNoResult>
        // type, which erasure would drop from a class literal, so Gson builds the nested result
        // object rather than a plain map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Gson returns null for empty content and throws on malformed JSON; both outcomes reach
        // the caller through the throws clause.
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(content, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset fields still go in as null values, since HashMap accepts them, so all seven keys
        // are always present.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("userId", getUserId());
        params.put("userName", getUserName());
        params.put("mobile", getMobile());
        params.put("demandId", getDemandId());
        params.put("bargainAgentId", getBargainAgentId());
        params.put("commentContent", getCommentContent());
        params.put("starsLevel", getStarsLevel());
        return params;
    }


}
