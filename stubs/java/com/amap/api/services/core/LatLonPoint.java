// Stand-in for the search SDK (com.amap.api.services.core.LatLonPoint): a point for searches.
package com.amap.api.services.core;

/** Latitude and longitude in degrees. */
public class LatLonPoint {
    private double latitude, longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
