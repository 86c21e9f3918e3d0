package com.galravio.cloud_comm.bsj.bean;

/**
 * A point sent by the web page through the JS bridge (Gson from {"lat":..,"lon":..}).
 */
public class LocationInfo {
    /**
     * A missing key leaves 0.0, so an incomplete point reads as 0,0.
     */
    public double lat;
    public double lon;
}
