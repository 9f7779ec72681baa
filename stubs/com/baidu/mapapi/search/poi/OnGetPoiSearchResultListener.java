package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's listener: PoiSearch calls it on the main thread with each
 * answer.
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
