// Stand-in for the navigation SDK (com.amap.api.navi.enums.NaviType).
package com.amap.api.navi.enums;

/** Real guidance from the location fixes, or a simulated drive. */
public final class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;

    private NaviType() {
    }
}
