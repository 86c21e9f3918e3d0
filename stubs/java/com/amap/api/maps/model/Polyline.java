// Stand-in for the map SDK (com.amap.api.maps.model.Polyline): a line kept by its map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** A line on an AMap. */
public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
