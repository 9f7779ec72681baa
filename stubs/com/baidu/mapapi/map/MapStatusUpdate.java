package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change: the status a map is to move to.
 */
public class MapStatusUpdate {

    final MapStatus mStatus;

    MapStatusUpdate(MapStatus status) {
        mStatus = status;
    }
}
