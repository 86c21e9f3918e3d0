// Stand-in for the map SDK (com.amap.api.maps.CameraUpdate): a change of the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** One camera change, made by CameraUpdateFactory and applied by AMap. */
public final class CameraUpdate {
    final LatLng target;          // null: keep the target
    final float zoom;             // NaN: keep the zoom
    final CameraPosition position; // a whole position, or null
    final LatLngBounds bounds;     // fit these bounds, or null
    final int width, height, padding; // width/height 0: the map view's size

    CameraUpdate(LatLng target, float zoom, CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
