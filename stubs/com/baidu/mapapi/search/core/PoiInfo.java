package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's place: its id, name, address and position.
 */
public class PoiInfo {

    public String uid;
    public String name;
    public String address;
    public LatLng location;
}
