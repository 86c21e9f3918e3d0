// Stand-in for the location SDK (com.amap.api.location.AMapLocationClient).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;

import org.json.JSONObject;

/**
 * Reports the newest fix that Android's LocationManager holds (its last known location of any
 * provider, taken as map coordinates), with the city of the nearest place in the stand-in data;
 * with no fix, or no permission, an AMapLocation with an error code. Reports arrive on the main
 * looper: once, or every interval until stopLocation/onDestroy.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.isOnceLocation()) started = false;
            else main.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        started = true;
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return new AMapLocation(0, 0, "", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (best == null) {
            return new AMapLocation(0, 0, "", AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，当前无可用位置");
        }
        JSONObject place = PlaceData.nearest(best.getLatitude(), best.getLongitude(), PlaceData.CITY_RANGE);
        String city = place == null ? "" : place.optString("city");
        return new AMapLocation(best.getLatitude(), best.getLongitude(), city, AMapLocation.LOCATION_SUCCESS, "success");
    }
}
