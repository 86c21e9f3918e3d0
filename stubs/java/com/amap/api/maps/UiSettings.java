// Stand-in for the map SDK (com.amap.api.maps.UiSettings): the map's control switches.
package com.amap.api.maps;

/** Keeps the switches the callers set. */
public final class UiSettings {
    public boolean scaleControlsEnabled, tiltGesturesEnabled = true, rotateGesturesEnabled = true, zoomControlsEnabled = true;

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
