/*
 * Started service that takes one location fix, sends the city name to the getRegionId endpoint and
 * stores the returned region id and name in the user_info preferences. The client and its options
 * are built once in onCreate, and each onStartCommand asks for another one-shot fix. The listener
 * forwards a usable city to requestRegionId. The region reply, a request error, a location error
 * or a null location each end in stopSelf.
 */
package com.zenlelix.supplychain.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.utils.PrefsUtils;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.ResponseCallback;
import com.quavitec.common.EmptyCheck;
import com.quavitec.log.Logger;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Map;

public class LocationService extends Service implements ResponseCallback {

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    @Override
    public void onCreate() {
        super.onCreate();

        locationClient = new AMapLocationClient(getApplicationContext());
        // The listener is attached here, before onStartCommand can call startLocation.
        locationClient.setLocationListener(locationListener);
        //设置定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只获取一次定位结果
        locationOption.setOnceLocation(true);
        //设置返回地址信息
        locationOption.setNeedAddress(true);
        // With the cache off, each fix is taken fresh instead of reusing an earlier result.
        locationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is driven only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers a new one-shot fix, even if an earlier one has not answered
        // yet.
        startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Location is stopped before the client is destroyed, so no fix arrives during teardown.
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }

    private void startLocation() {
        locationClient.startLocation();
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    Logger.debug("当前城市-->>>>" + loc.getCity());

                    // An empty city returns here without calling stopSelf, so the service stays
                    // started.
                    if (EmptyCheck.isEmpty(loc.getCity())) return;
                    requestRegionId(loc.getCity());

                } else {
                    Logger.debug("location Error, ErrCode:" + loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());
                    LocationService.this.stopSelf();
                }
            } else {
                LocationService.this.stopSelf();
            }
        }
    };

    private void requestRegionId(String city) {
        // The service is passed as both context and callback, so the reply arrives in onResponse
        // or onError below.
        RequestBuilder.create(this, this)
                .request(ApiUrls.buildUrl("getRegionId"),
                        new ParamMap(new String[]{"region_name"}, new String[]{city}));
    }

    @Override
    public void onResponse(String result, int requestWhat, ParamMap paramMap, Object... callerSign) {
        Map<String, Object> jsonMap = JsonUtil.parseMap(result);
        Map<String, Object> resultMap = (Map<String, Object>) jsonMap.get("result");
        // The two preference keys line up by index with the two values: s_region_id takes
        // region_id and s_region_name takes region_name.
        String[] pFields = {"s_region_id", "s_region_name"};
        Object[] vFields = {DataUtil.toStr(resultMap.get("region_id")), DataUtil.toStr(resultMap.get("region_name"))};
        PrefsUtils.write("user_info", pFields, vFields);
        LocationService.this.stopSelf();
    }

    @Override
    public void onError(VolleyError error, int requestWhat, ParamMap paramMap, Object... callerSign) {
        LocationService.this.stopSelf();
    }
}
