/*
 * Wraps one AMap reverse-geocode request per instance. The constructor sends the request, and the
 * search calls back onRegeocodeSearched, which turns each outcome into one address call.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Reverse geocodes a map (GCJ-02) point: the constructor starts the search, and the CoderResult
 * gets the address on the main thread, or null when nothing was found.
 */
public class GeoCoder implements GeocodeSearch.OnGeocodeSearchListener {
    private final CoderResult result;

    public GeoCoder(Context context, LatLng latLng, CoderResult result) {
        this.result = result;
        GeocodeSearch search = new GeocodeSearch(context);
        // The listener is set before the asynchronous search starts, so the reply has somewhere to
        // go.
        search.setOnGeocodeSearchListener(this);
        // Searches within 200 metres of the point and treats it as AMap (GCJ-02) coordinates.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Success needs the success code and a non-empty formatted address. Any other outcome,
        // including an empty address, reports (null, null).
        if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null
                && regeocodeResult.getRegeocodeAddress() != null
                && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
                && regeocodeResult.getRegeocodeAddress().getFormatAddress().length() > 0) {
            result.address(regeocodeResult.getRegeocodeAddress().getFormatAddress(), regeocodeResult.getRegeocodeAddress().getAdCode());
        } else {
            result.address(null, null);
        }
    }
}
