package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: LocationClient calls it on the main thread with
 * each fix it reads.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
