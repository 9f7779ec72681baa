package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up call (com.baidu.mapapi.SDKInitializer). The map and
 * search stand-ins need no key, engine or context, so there is nothing to start.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
