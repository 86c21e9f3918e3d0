// Stand-in for the navigation SDK (com.amap.api.navi.model.NaviLatLng): a route point.
package com.amap.api.navi.model;

/** Latitude and longitude in degrees (map coordinates). */
public class NaviLatLng {
    private final double latitude, longitude;

    public NaviLatLng(double latitude, double longitude) {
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
