// Stand-in for the map SDK (com.amap.api.maps.model.Circle): a circle kept by its map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** A circle on an AMap; setters change its options. */
public final class Circle {
    private final AMap map;
    private final CircleOptions options;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setCenter(LatLng center) {
        options.center(center);
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public void setRadius(double radius) {
        options.radius(radius);
    }

    public double getRadius() {
        return options.getRadius();
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
