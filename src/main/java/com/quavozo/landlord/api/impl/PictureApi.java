/*
 * Fetches a list of pictures over the socket channel. The two setters fill pictureType and guid,
 * and buildContent puts them straight into the map without getters. Gson decodes the reply into an
 * ApiResponse.Entity whose result is a List of Picture.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取图片列表, command 3030 (Constant.COMMAND_GET_PICTURE_LIST): the pictures uploaded under a
 * guid, of one picture type or of all of a house's types ("HOUSE_PIC_ALL").
 */
public class PictureApi extends ApiRequestSocketUiCallback<List<Picture>> {
    /**
     * Write-only fields: there are no getters, so the values can only be observed through the map
     * that buildContent returns.
     */
    private String pictureType;
    private String guid;

    public PictureApi(Available available) {
        super(Constant.COMMAND_GET_PICTURE_LIST, available);
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("pictureType", pictureType);
        content.put("guid", guid);
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Picture>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<Picture>>>();
    }

    @Override
    public ApiResponse<List<Picture>> newApiResponse() {
        return new ApiResponse<List<Picture>>();
    }

    @Override
    public ApiResponse.Entity<List<Picture>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The nested List<Picture> inside Entity needs the TypeToken; with only a raw class Gson
        // would fill the list with untyped maps.
        Type type = new TypeToken<ApiResponse.Entity<List<Picture>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
