package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's answer to a place detail search: the place's name and
 * address.
 */
public class PoiDetailResult extends SearchResult {

    private final String mName;
    private final String mAddress;

    PoiDetailResult(ERRORNO error, String name, String address) {
        this.error = error;
        mName = name;
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
