// Stand-in for the navigation SDK (com.amap.api.navi.model.AMapNaviPath): the planned route.
package com.amap.api.navi.model;

import java.util.List;

/** The route's points, its length in metres and its time in seconds. */
public class AMapNaviPath {
    private final List<NaviLatLng> coords;
    private final int allLength, allTime;

    public AMapNaviPath(List<NaviLatLng> coords, int allLength, int allTime) {
        this.coords = coords;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<NaviLatLng> getCoordList() {
        return coords;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }
}
