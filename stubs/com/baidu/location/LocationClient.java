package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), playing the
 * device's position. Where the device is comes from one setting, the Java system property
 * {@value #SETTING}: "city,latitude,longitude", e.g. "北京市,39.915,116.404". Once started, the
 * client reads the setting and hands the listeners a network fix on the main thread, again every
 * scan span until stopped. With the setting unset or unreadable the device finds no position and
 * nothing is reported, so callers wait for their timeout and get no location.
 */
public class LocationClient {

    public static final String SETTING = "landlord.location";

    private static final String TAG = "LocationClient";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;
    private volatile BDLocation mLastLocation;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            BDLocation location = locate();
            if (location != null) {
                mLastLocation = location;
                for (BDLocationListener l : mListeners) {
                    if (!mStarted) return;
                    l.onReceiveLocation(location);
                }
            }
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    /**
     * The position comes from the setting, so the context is not needed.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    public BDLocation getLastKnownLocation() {
        return mLastLocation;
    }

    /**
     * Reads the setting; null when it names no position.
     */
    private BDLocation locate() {
        String setting = System.getProperty(SETTING);
        if (setting == null || setting.trim().length() == 0) {
            return null;
        }
        String[] parts = setting.split(",");
        if (parts.length != 3) {
            Log.w(TAG, SETTING + " is not city,latitude,longitude: " + setting);
            return null;
        }
        try {
            double latitude = Double.parseDouble(parts[1].trim());
            double longitude = Double.parseDouble(parts[2].trim());
            String city = mOption.mIsNeedAddress ? parts[0].trim() : null;
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            return new BDLocation(time, BDLocation.TypeNetWorkLocation, latitude, longitude, city);
        } catch (NumberFormatException e) {
            Log.w(TAG, SETTING + " has no numeric coordinates: " + setting);
            return null;
        }
    }
}
