/*
 * Builds the autocomplete query. The caller sets cityName, keyword and miniQuery, buildContent
 * writes them under their keys, and the JSON reply is read into one SearchAutoComplete. The class
 * has setters but no getters, so buildContent reads the fields directly.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SearchAutoComplete;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取地址自动补全数据, command 3012 (Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT): the estates of a
 * city whose name holds the keyword. Like the subway query (2009) it goes to the search service,
 * whose keys carry "_s"; miniQuery asks for the short form of each suggestion.
 */
public class SearchAutoCompleteApi extends ApiRequestSocketUiCallback<SearchAutoComplete> {
    private String cityName;
    private String keyword;
    /**
     * Defaults to false, so the map carries false unless setMiniQuery(true) runs first; autoboxing
     * puts it in as a Boolean.
     */
    private boolean miniQuery;

    public SearchAutoCompleteApi(Available available) {
        super(Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT, available);
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMiniQuery(boolean miniQuery) {
        this.miniQuery = miniQuery;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // Only the two text keys carry the "_s" suffix; miniQuery goes under its plain name.
        content.put("cityName_s", cityName);
        content.put("keyword_s", keyword);
        content.put("miniQuery", miniQuery);
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SearchAutoComplete>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SearchAutoComplete>>();
    }

    @Override
    public ApiResponse<SearchAutoComplete> newApiResponse() {
        return new ApiResponse<SearchAutoComplete>();
    }

    @Override
    public ApiResponse.Entity<SearchAutoComplete> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument that erasure drops, so Gson fills a
        // SearchAutoComplete inside the entity.
        Type type = new TypeToken<ApiResponse.Entity<SearchAutoComplete>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
