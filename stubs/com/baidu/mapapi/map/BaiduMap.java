package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap) of one MapView:
 * it holds the status it is given (centre and zoom), the "my location" point when that layer is
 * on, and the markers put on it, and has its MapView show them. A tap on a marker's line goes to
 * the marker click listener.
 */
public class BaiduMap {

    static final float DEFAULT_ZOOM = 12f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mMapView;
    private MapStatus mStatus = new MapStatus(null, DEFAULT_ZOOM);
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mOnMarkerClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mMapView.show(this);
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        mMapView.show(this);
    }

    /**
     * Moves the map to the update's status at once; a part the update leaves out (no centre) keeps
     * the current one.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus status = update.mStatus;
        LatLng target = status.target != null ? status.target : mStatus.target;
        mStatus = new MapStatus(target, status.zoom);
        mMapView.show(this);
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    /**
     * Puts a marker on the map; used by the overlays.
     */
    public Marker addMarker(LatLng position, String title) {
        Marker marker = new Marker(position, title);
        mMarkers.add(marker);
        mMapView.show(this);
        return marker;
    }

    /**
     * Takes every marker off the map.
     */
    public void clear() {
        mMarkers.clear();
        mMapView.show(this);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    void notifyMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mMarkers.contains(marker)) {
            mOnMarkerClickListener.onMarkerClick(marker);
        }
    }
}
