// Stand-in for the navigation SDK (com.amap.api.navi.AMapNavi): route planning and guidance.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a drive as straight legs from the start through the way points to the end (time at
 * 40 km/h) and draws it on the created AMapNaviView. Guidance speaks a start text; an emulated
 * drive then arrives at once, a GPS drive when a location fix comes within 50 m of the end.
 * Every event reaches the listeners on the main looper.
 */
public class AMapNavi {
    private static final double SPEED = 40 / 3.6; // m/s
    private static final int ERROR_START_POINT = 3, ERROR_END_POINT = 6;
    private static AMapNavi instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath path;
    private Polyline routeLine;
    private AMapLocationClient locationClient;
    AMapNaviView view;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * The strategy argument is never read here, whereas the SDK uses it to choose which routes to
     * plan.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            final int error = from == null || from.isEmpty() ? ERROR_START_POINT : ERROR_END_POINT;
            post(new Event() {
                public void to(AMapNaviListener l) {
                    l.onCalculateRouteFailure(error);
                }
            });
            return false;
        }
        List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
        coords.add(from.get(0));
        if (wayPoints != null) coords.addAll(wayPoints);
        coords.add(to.get(0));
        double length = 0;
        PolylineOptions line = new PolylineOptions();
        for (int i = 0; i < coords.size(); i++) {
            line.add(latLng(coords.get(i)));
            if (i > 0) length += AMapUtils.calculateLineDistance(latLng(coords.get(i - 1)), latLng(coords.get(i)));
        }
        path = new AMapNaviPath(coords, (int) Math.round(length), (int) Math.round(length / SPEED));
        if (routeLine != null) routeLine.remove();
        routeLine = view == null ? null : view.getMap().addPolyline(line);
        post(new Event() {
            public void to(AMapNaviListener l) {
                // The stub always reports the single route id 12, whatever was planned, whereas
                // the SDK reports the ids of the routes it actually calculated.
                l.onCalculateRouteSuccess(new int[]{12});
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public boolean startNavi(int naviType) {
        if (path == null) return false;
        stopNavi();
        final String start = "开始导航，全程约" + formatLength(path.getAllLength()) + "，大约需要" + Math.max(1, path.getAllTime() / 60) + "分钟";
        post(new Event() {
            public void to(AMapNaviListener l) {
                l.onGetNavigationText(1, start);
            }
        });
        if (naviType == NaviType.EMULATOR) {
            arrive();
            return true;
        }
        final NaviLatLng end = path.getCoordList().get(path.getCoordList().size() - 1);
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) return;
                LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                if (AMapUtils.calculateLineDistance(here, latLng(end)) <= 50) {
                    stopNavi();
                    arrive();
                }
            }
        });
        locationClient.startLocation();
        return true;
    }

    public void stopNavi() {
        if (locationClient != null) locationClient.onDestroy();
        locationClient = null;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }

    private void arrive() {
        post(new Event() {
            public void to(AMapNaviListener l) {
                l.onGetNavigationText(1, "已到达目的地附近，本次导航结束");
                l.onArriveDestination();
            }
        });
    }

    private interface Event {
        void to(AMapNaviListener l);
    }

    private void post(final Event e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) e.to(l);
            }
        });
    }

    private static LatLng latLng(NaviLatLng p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    private static String formatLength(int metres) {
        return metres < 1000 ? metres + "米" : String.format(java.util.Locale.US, "%.1f公里", metres / 1000.0);
    }
}
