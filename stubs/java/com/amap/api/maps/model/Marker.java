// Stand-in for the map SDK (com.amap.api.maps.model.Marker): a marker kept by its map.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** A marker on an AMap; its state is kept in its options so a run can read it back. */
public final class Marker {
    private final AMap map;
    private MarkerOptions options;
    private float rotateAngle;
    /** The view the info window adapter gave, while the window is shown. */
    public View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setTitle(String title) {
        options.title(title);
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    /** Frames between icon changes of an animated icon; the stand-in draws no animation. */
    public void setPeriod(int period) {
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
    }

    /** Asks the map's info window adapter for the window and keeps it. */
    public void showInfoWindow() {
        infoWindow = map.infoWindowFor(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void remove() {
        infoWindow = null;
        map.removeOverlay(this);
    }

    public void destroy() {
        remove();
    }
}
