// Stand-in for the navigation SDK (com.amap.api.navi.AMapNaviListener): navigation events.
package com.amap.api.navi;

/** Navigation events, on the main thread. */
public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onInitNaviFailure();

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorInfo);

    /** A text to speak (type 1 = guidance). */
    void onGetNavigationText(int type, String text);

    void onArriveDestination();
}
