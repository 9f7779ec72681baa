/*
 * Requests the full list of HouseModel objects with no parameters and decodes the reply into a
 * list. The class has no fields, and buildContent returns an empty map, so every call sends the
 * same request body. parseResponse relies on a TypeToken to give Gson the List<HouseModel> element
 * type.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.HouseModel;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class HouseModelListApi extends ApiRequestSocketUiCallback<List<HouseModel>> {
    public HouseModelListApi(Available available) {
        super(3050, available);
    }

    @Override
    public ApiResponse<List<HouseModel>> newApiResponse() {
        return new ApiResponse<List<HouseModel>>();
    }

    @Override
    public ApiResponse.Entity<List<HouseModel>> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // Without the element type Gson would fill the list with generic maps instead of
        // HouseModel objects.
        Type type = new TypeToken<ApiResponse.Entity<List<HouseModel>>>(){}.getType();
        return gson.fromJson(content, type);

    }

    @Override
    public SocketApiResponse<ApiResponse<List<HouseModel>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<HouseModel>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map is empty but never null, so the request carries no filter or paging keys.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }
}
