// Stand-in for the search SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import org.json.JSONObject;

/**
 * Names a point from the stand-in data (PlaceData), answering on the main looper: the address of
 * the nearest place within the query radius; else, within PlaceData.CITY_RANGE of a place, that
 * place's province, city, district and name + "附近"; else an address of empty strings.
 */
public class GeocodeSearch {
    /** Map (GCJ-02) coordinates. */
    public static final String AMAP = "autonavi";
    /** GPS (WGS-84) coordinates, converted before the search. */
    public static final String GPS = "gps";

    /** Receives the answer of getFromLocationAsyn. */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (query == null || query.getPoint() == null) {
                    l.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                } else if (PlaceData.load() == null) {
                    l.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
                } else {
                    l.onRegeocodeSearched(new RegeocodeResult(find(query)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private RegeocodeAddress find(RegeocodeQuery query) {
        LatLng p = new LatLng(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (GPS.equals(query.getLatLonType())) {
            p = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(p).convert();
        }
        JSONObject place = PlaceData.nearest(p.latitude, p.longitude, PlaceData.CITY_RANGE);
        if (place == null) return new RegeocodeAddress("", "");
        JSONObject city = PlaceData.city(place.optString("city"));
        String province = city == null ? "" : city.optString("province");
        String region = province.equals(place.optString("city")) ? province : province + place.optString("city");
        boolean near = PlaceData.distance(p.latitude, p.longitude, place.optDouble("lat"), place.optDouble("lng")) <= query.getRadius();
        String address = near ? place.optString("address") : region + place.optString("district") + place.optString("name") + "附近";
        return new RegeocodeAddress(address, place.optString("adcode"));
    }
}
