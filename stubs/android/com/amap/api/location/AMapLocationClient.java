// Stand-in for the AMap location service (com.amap.api.location.AMapLocationClient): answers startLocation with a fix whose city is the system property amap.city.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * No network. A test sets System property "amap.city" (e.g. "杭州市") and starts the location
 * service; startLocation then posts one fix to the listener on the main looper. Without location
 * permission the answer is error 12; without the property, error 4 (no fix).
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocation location;
        String city = System.getProperty("amap.city");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            location = new AMapLocation(null, 12, "missing location permission");
        else if (city == null)
            location = new AMapLocation(null, 4, "no location fix (amap.city not set)");
        else
            location = new AMapLocation(option.needAddress ? city : null, 0, "success");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onLocationChanged(location);
            }
        });
    }

    /** Drops a fix not yet answered. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops and lets go of the listener; the client answers nothing after this. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
