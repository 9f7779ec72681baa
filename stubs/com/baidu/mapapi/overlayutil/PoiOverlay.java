package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay of search results (overlayutil.PoiOverlay): it puts
 * one marker per place of a PoiResult on the map, titled with the place's name, zooms the map to
 * fit them, and turns a tap on its marker into onPoiClick with the place's index in the result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap mBaiduMap;
    private PoiResult mPoiResult;
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    public PoiOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(PoiResult result) {
        mPoiResult = result;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    public void addToMap() {
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) return;
        for (PoiInfo poi : mPoiResult.getAllPoi()) {
            mMarkers.add(mBaiduMap.addMarker(poi.location, poi.name));
        }
    }

    /**
     * Centres the map on the middle of the markers and picks the closest zoom that still holds
     * them all (each level halves the span shown; level 3 shows the whole globe).
     */
    public void zoomToSpan() {
        if (mMarkers.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker marker : mMarkers) {
            LatLng p = marker.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        float zoom = mBaiduMap.getMapStatus().zoom;
        if (span > 0) {
            zoom = (float) Math.max(3, Math.min(21, Math.floor(3 + Math.log(360 / span) / Math.log(2))));
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).zoom(zoom).build()));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = mMarkers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
