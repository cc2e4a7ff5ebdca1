/*
 * Web page fragment that tunes its WebView settings, adds the current user's identity to the
 * page's request parameters, and exposes a JavaScript object named "youxian". Through it a page
 * can read the app version and request navigation. If the named activity is the current one, a
 * fragment is created and added here. Otherwise the named activity is launched, with the fragment
 * passed along as a jump target. Every class name from the page goes through appClass, which
 * accepts only classes under the app's package name that match the expected type.
 */
package com.zenlelix.supplychain.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.WebFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.util.AppInfoUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 封装了WebView的Fragment
 */

public class WebFrag extends WebFragment {


    /**
     * 初始化WebView设置
     */
    @Override
    protected void initView() {
        super.initView();
        // On top of the base settings, this turns on overview mode and zoom support, sets a text
        // zoom of 300 percent and lets images load from the network.
        WebSettings webSetting = getWebContainer().getWebView().getSettings();
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setSupportZoom(true);

        webSetting.setTextZoom(300);
        webSetting.setBlockNetworkImage(false);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState 参数集合
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void initData(Bundle savedInstanceState) {
        // User parameters come first; with account a and extra parameters x=1 the string is
        // user_unionid=<id>&user_name=a&user_token=<token>&x=1.
        StringBuilder sb = new StringBuilder();
        sb.append("user_unionid=").append(DeviceUtil.getUnionId()).append("&")
                .append("user_name=").append(readPreferences("user_info", new String[]{"s_account"}).get("s_account")).append("&")
                .append("user_token=").append(getUserToken());
        Object parm = readArguments(new String[]{"s_http_params"}).get("s_http_params");
        if (!EmptyCheck.hasEmpty(new Object[]{parm})) {
            sb.append("&").append(parm);
        }
        // The merged string is written back before super.initData so the base class uses it;
        // i_http_method 1 is stored alongside it.
        getArguments().putString("s_http_params", sb.toString());
        getArguments().putInt("i_http_method", 1);


        super.initData(savedInstanceState);

        // Added after the base setup; page scripts reach the bridge under the name youxian.
        getWebContainer().addJavascriptInterface(new JsBridge(), "youxian");
    }

    /**
     * 桥接
     */
    private class JsBridge {

        @JavascriptInterface
        public String versionCompat() {
            return AppInfoUtil.getVersionName(getContext());
        }

        @JavascriptInterface
        public boolean smartControl(String clsName, String backFragmentName, String jsonParms) {
            // Calls the four-argument form with isPopFragment false, which means addFragment
            // receives true.
            return smartControl(clsName, backFragmentName, jsonParms, false);
        }

        @JavascriptInterface
        public boolean smartControl(String clsName, String backFragmentName, String jsonParms,
                                    boolean isPopFragment) {
            // jsonParms is flattened into parallel key and value lists that become fragment
            // arguments or launch extras.
            Map<String, Object> params = JsonUtil.toMap(jsonParms);
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            Iterator iter = params.entrySet().iterator();
            try {
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    keys.add((String) entry.getKey());
                    values.add(entry.getValue());
                }
                // Only simple names are compared: if the page names the activity already hosting
                // this fragment, the fragment is added here instead of starting another activity.
                if (getActivity().getClass().getSimpleName().equals(appClass(getContext(), clsName, Activity.class).getSimpleName())) {
                    try {
                        Object newFxc = appClass(getContext(), backFragmentName, BaseFragment.class).newInstance();
                        if (newFxc instanceof BaseFragment) {
                            BaseFragment fr = (BaseFragment) newFxc;
                            fr.withArguments(
                                    keys.toArray(new String[]{}),
                                    values.toArray(new Object[]{}));
                            // The second argument is the inverse of isPopFragment.
                            addFragment(fr, !isPopFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An instantiation error reports false to the page.
                        return false;
                    }
                } else {
                    // When a back fragment is named, the entries what_ultimate_key and
                    // ultimate_jump_class carry the resolved fragment class to the launched
                    // activity.
                    if (!EmptyCheck.hasEmpty(new Object[]{backFragmentName})) {
                        keys.add("what_ultimate_key");
                        values.add("key_ultimate_frag_jump");
                        keys.add("ultimate_jump_class");
                        values.add(appClass(getContext(), backFragmentName, BaseFragment.class));
                    }
                    Class<? extends Activity> clazz =
                            (Class<? extends Activity>) appClass(getContext(), clsName, Activity.class);
                    launchActivity(
                            clazz,
                            keys.toArray(new String[]{}),
                            values.toArray(new Object[]{}),
                            isPopFragment);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // A rejected or unknown class name returns false to the script instead of throwing
                // into the WebView.
                return false;
            }
            return true;
        }
    }

    /** A page may name only this app's own activities and fragments. */
    public static Class<?> appClass(Context context, String name, Class<?> type) throws ClassNotFoundException {
        // For package p, "p.ui.Foo" passes this check but "p2.Foo" and a bare "p" do not, because
        // the prefix includes the trailing dot.
        if (!name.startsWith(context.getPackageName() + ".")) throw new ClassNotFoundException(name);
        // Loads the class without running static initializers; newInstance initializes it later.
        Class<?> cls = Class.forName(name, false, context.getClassLoader());
        // A class of the wrong type is reported the same way as a missing one, so callers handle
        // both through ClassNotFoundException.
        if (!type.isAssignableFrom(cls)) throw new ClassNotFoundException(name);
        return cls;
    }
}
