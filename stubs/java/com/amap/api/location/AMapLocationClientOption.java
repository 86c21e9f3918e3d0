// Stand-in for the location SDK (com.amap.api.location.AMapLocationClientOption).
package com.amap.api.location;

/** Location settings: one fix or repeated fixes (every 2 s); the mode is accepted and not used. */
public class AMapLocationClientOption {
    /** Location modes; the stand-in reads the same fix in each. */
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private boolean onceLocation;
    private final long interval = 2000;

    /**
     * The mode is ignored here; the real SDK chooses GPS, network or both by it.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public long getInterval() {
        return interval;
    }
}
