package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's place detail search: the id of the place.
 */
public class PoiDetailSearchOption {

    String mPoiUid;

    public PoiDetailSearchOption poiUid(String uid) {
        mPoiUid = uid;
        return this;
    }
}
