// Stand-in for the navigation SDK (com.amap.api.navi.enums.PathPlanningStrategy).
package com.amap.api.navi.enums;

/** Route strategies; the stand-in plans every one the same way. */
public final class PathPlanningStrategy {
    public static final int DRIVING_DEFAULT = 0;

    private PathPlanningStrategy() {
    }
}
