// Stand-in for the AMap location result (a plain stand-in, written for this app from its callers):
// error code 0 with the device's fix, or a non-zero code (NO_PERMISSION, NO_FIX) and no fix.
package com.amap.api.location;

public class AMapLocation {

    public static final int LOCATION_SUCCESS = 0;
    /** The app may not read the device's location. */
    public static final int NO_PERMISSION = 1;
    /** No location provider has a last known fix. */
    public static final int NO_FIX = 2;

    private final int mErrorCode;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final String mDistrict;

    /** city and district are "" when the geocoder could not name them. */
    public AMapLocation(int errorCode, double latitude, double longitude, String city, String district) {
        mErrorCode = errorCode;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city == null ? "" : city;
        mDistrict = district == null ? "" : district;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
