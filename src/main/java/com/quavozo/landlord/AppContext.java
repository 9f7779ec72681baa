/*
 * Keeps one process-wide instance holding the application Context and the last RongIM location
 * callback. Call init before getInstance, which returns null until then; a later init replaces the
 * instance and drops any stored callback.
 */
package com.quavozo.landlord;

import android.content.Context;

import io.rong.imkit.RongIM;

public final class AppContext {
    private static AppContext self;

    public Context mContext;

    //定位回调
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    private AppContext() {
    }

    private AppContext(Context context) {
        // init discards the new object, so this assignment is how getInstance reaches it.
        mContext = context;
        self = this;
    }

    public static AppContext getInstance() {
        return self;
    }

    public static void init(Context application) {
        new AppContext(application.getApplicationContext());
    }


    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }
}
