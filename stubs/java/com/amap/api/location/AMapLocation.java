// Stand-in for the location SDK (com.amap.api.location.AMapLocation): one location fix.
package com.amap.api.location;

/** A fix (error code 0) or a failure with an error code and text. */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No fix could be had. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final double latitude, longitude;
    private final String city;
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(double latitude, double longitude, String city, int errorCode, String errorInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city of the fix, "" when unknown. */
    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
