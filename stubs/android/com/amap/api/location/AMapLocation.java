// Stand-in for AMap's AMapLocation: a fix's city, or an error code and text.
package com.amap.api.location;

public class AMapLocation {

    private final String city;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(String city, int errorCode, String errorInfo) {
        this.city = city;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
