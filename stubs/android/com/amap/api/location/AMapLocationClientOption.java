// Stand-in for AMap's AMapLocationClientOption: the location request settings.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    boolean needAddress = true;

    /** The stand-in has a single source, so the mode changes nothing. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** The stand-in always answers one fix per startLocation. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    /** Without the address the fix has no city. */
    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    /** Fixes are never cached. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
