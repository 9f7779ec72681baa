/*
 * Closes a user's rent-seeking entry by sending socket command 3041 with a content map of userId
 * and demandId, then reads the JSON reply into an ApiResponse.Entity of SimpleResult with Gson.
 * Set both ids before the request is built, because buildContent reads them only at that moment.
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

/**
 * 关闭我的求租信息
 */
public class CloseDemandApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String mUserId;

    private String mDemand;

    public CloseDemandApi(Available avai) {
        // The command number selects the server operation that this request performs.
        super(Constant.COMMAND_USER_CLOSE_DEMAND, avai);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getmDemand() {
        return mDemand;
    }

    /**
     * The value stored here is sent under the key "demandId".
     */
    public void setmDemand(String demand) {
        this.mDemand = demand;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the SimpleResult type argument at runtime, so
        // Gson builds SimpleResult objects instead of plain maps.
        Type entityType = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return (ApiResponse.Entity<SimpleResult>) gson.fromJson(resultString, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // HashMap accepts null values, so an id that was never set is sent as a null entry and is
        // not rejected here.
        map.put("userId", getUserId());
        map.put("demandId", getmDemand());
        return map;
    }

}
