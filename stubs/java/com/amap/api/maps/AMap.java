// Stand-in for the map SDK (com.amap.api.maps.AMap): the map object of a MapView.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is drawn (markers, polylines, circles), the camera and the map type and traffic
 * switch in fields, so a run can read them back. Listener callbacks arrive on the main looper.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Map click. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Marker click; true means the click is handled and no info window is shown. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Makes the view of a marker's info window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Camera moves. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    /** The map is ready. */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /** End of an animated camera change. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private Marker infoWindowMarker;
    private boolean loaded;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        polylines.add(line);
        return line;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker, line and circle. */
    public void clear() {
        for (Marker m : new ArrayList<Marker>(markers)) m.hideInfoWindow();
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindowMarker = null;
    }

    /** Called by an overlay's remove(). */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        circles.remove(overlay);
        if (overlay == infoWindowMarker) infoWindowMarker = null;
    }

    /** Called by Marker.showInfoWindow(): only one window is shown at a time. */
    public View infoWindowFor(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = marker;
        if (infoWindowAdapter == null) return null;
        View v = infoWindowAdapter.getInfoWindow(marker);
        return v != null ? v : infoWindowAdapter.getInfoContents(marker);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        final CameraPosition now = camera;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(now);
                    cameraChangeListener.onCameraChangeFinish(now);
                }
            }
        });
    }

    /**
     * The real AMap animates this change; here it is the same instant move as moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike AMap, which animates the camera over durationMs, this stub ignores the duration,
     * jumps straight to the new position and posts onFinish on the next turn of the main looper;
     * onCancel is never called.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    /** Called once by MapView.onCreate: the map is loaded on the next turn of the main looper. */
    void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) return;
                loaded = true;
                if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
            }
        });
    }

    /**
     * An update that was given a position is used as is; for bounds, the zoom is fitted with
     * Mercator maths and clamped to 3..20. For example, bounds 0.36° of longitude wide in a 512 px
     * view with no padding give log2(512 / (256 * 0.001)) ≈ 11, so zoom 11 if the height allows.
     */
    private CameraPosition apply(CameraUpdate u) {
        if (u.position != null) return u.position;
        if (u.bounds != null) {
            int w = u.width, h = u.height;
            if (w <= 0 || h <= 0) {
                w = view.getWidth();
                h = view.getHeight();
            }
            if (w <= 0 || h <= 0) {
                DisplayMetrics dm = view.getResources().getDisplayMetrics();
                w = dm.widthPixels;
                h = dm.heightPixels;
            }
            LatLng sw = u.bounds.southwest, ne = u.bounds.northeast;
            double ySw = mercatorY(sw.latitude), yNe = mercatorY(ne.latitude);
            double cy = Math.toDegrees(Math.atan(Math.sinh((ySw + yNe) / 2)));
            LatLng center = new LatLng(cy, (sw.longitude + ne.longitude) / 2);
            // world width in pixels at zoom z is 256 * 2^z
            double zx = log2((w - 2.0 * u.padding) / (256 * Math.max(1e-9, (ne.longitude - sw.longitude) / 360)));
            double zy = log2((h - 2.0 * u.padding) / (256 * Math.max(1e-9, (yNe - ySw) / (2 * Math.PI))));
            float zoom = (float) Math.max(3, Math.min(20, Math.min(zx, zy)));
            return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
        }
        return new CameraPosition(u.target != null ? u.target : camera.target,
                Float.isNaN(u.zoom) ? camera.zoom : Math.max(3, Math.min(20, u.zoom)), camera.tilt, camera.bearing);
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double v) {
        return v <= 0 ? 3 : Math.log(v) / Math.log(2);
    }
}
