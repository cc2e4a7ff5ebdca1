/*
 * Runs the launch screen: it requests the welcome advertisement, schedules a 3-second fallback
 * that moves on, and asks for location permission. If the ad response carries an ad body, the
 * fallback is cancelled and the ad view takes over, reporting back through onAdvertisementAction.
 * Either path ends in navigateNext, which shows GuideFrag once and otherwise launches
 * MainActivity. A granted permission starts LocationService, while denial or rationale only logs a
 * message.
 */
package com.zenlelix.supplychain.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.utils.PrefsUtils;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.service.LocationService;
import com.zenlelix.supplychain.ui.weight.AdvertisementView;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseRequestFragment implements AdvertisementView.OnAdvertisementChangeListener, Runnable {

    private AdvertisementView advertisementView;

    @Override
    public void initView() {
        advertisementView = findView(R.id.rl);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        advertisementView.setOnAdvertisementChangeListener(this);//加载启动页广告
        // The ad request uses request code 1, but onResult handles every response the same way
        // whatever its code.
        request(ApiUrls.buildUrl("specialAd"), 0, new ParamMap(new String[]{"ad_code"},new String[]{"ad_welcome"}), 1);
        // Fallback: after 3000 ms run() calls navigateNext(false), unless onResult has removed
        // this callback because an ad body arrived.
        postDelayed(this,3000);
        WelcomePermissions.requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are passed on to WelcomePermissions after the
        // framework's own handling.
        WelcomePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /** 权限已获取:定位服务写入默认地区 */
    void onPermissionGranted() {
        getActivity().startService(new Intent(getActivity(), LocationService.class));
    }

    void onPermissionDenied() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "定位"));
    }

    void showRationale() {
        logMessage(getString(R.string.BZText_format_permission_denied, "定位"));
    }

    /**
     * 广告加载事件
     */
    @Override
    public void onResult(String json, int requestCode, Object...args) {
        // The response is used only when its "result" field, turned to a string, is non-empty.
        if (!TextUtils.isEmpty(DataUtil.toStr(JsonUtil.parseMap(json).get("result")))){
            Map map=(Map)JsonUtil.parseMap(json).get("result");
            Object o = map.get("ad_body");
            if (!EmptyCheck.isEmpty(o)) {
                // With the timer cancelled, moving on depends on the ad view's callback; with an
                // empty ad_body the timer stays and the screen moves on after 3 seconds.
                removeCallbacks(this);
                advertisementView.setVisibility(View.VISIBLE);
                advertisementView.setImageResource(DataUtil.toStr(o));
            }
            // The result map is stored as the view's tag even when there is no ad body, so
            // navigateNext can read it later.
            advertisementView.setTag(map);
        }
    }

    private void navigateNext(boolean hasAd) {
        // An i_guidance value of 0 in ui_display means the guide has not been shown yet.
        int iiGuidance = (Integer) readPreferences("ui_display", new String[]{"i_guidance"}).get("i_guidance");
        if(iiGuidance == 0) {//是否显示引导页
            // The flag is written as 1 before the guide opens, so later launches skip straight to
            // MainActivity.
            PrefsUtils.write("ui_display", new String[]{"i_guidance"}, new Object[]{1});
            addFragment(new GuideFrag(), false);
        } else {
            if(hasAd) {
                Map<String, Object> args = new HashMap<>();
                args.put("S_welcome", advertisementView.getTag());
                launchActivity(MainActivity.class,true);
            }else
                launchActivity(MainActivity.class,true);
        }
    }

    @Override
    public void onAdvertisementAction(boolean hasAd, AdvertisementView view) {
        navigateNext(hasAd);
    }

    @Override
    public void run() {
        navigateNext(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending fallback keeps run() from navigating after the fragment is
        // destroyed.
        removeCallbacks(this);
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_welcome;
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

}
