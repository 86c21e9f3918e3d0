// Stand-in for the location SDK (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

/** Receives each fix, on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
