package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): one location that
 * LocationClient read from its setting. It carries the type of fix, the coordinates and, when the
 * option asked for an address, the city.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;

    private final String mTime;
    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(String time, int locType, double latitude, double longitude, String city) {
        mTime = time;
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The setting gives an exact point, so the fix has no error radius.
     */
    public float getRadius() {
        // This stub always returns 0, whereas the Baidu SDK gives the fix's estimated accuracy
        // radius in metres.
        return 0f;
    }

    /**
     * A fix from the setting does not move and sees no satellites.
     */
    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    /**
     * The setting names a city and no street, so the address is the city.
     */
    public String getAddrStr() {
        return mCity;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * The setting holds no city code.
     */
    public String getCityCode() {
        return null;
    }
}
