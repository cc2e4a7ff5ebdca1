/*
 * Hosts a web page without an app bar and exposes a JavaScript object named "weili". Through it
 * the page can read the app version, open native fragments or activities by class name, go back,
 * or start sharing. Before the base class sets up, attachPresenter builds a query string from the
 * DeviceUtil union id, account, token and user id, adds any s_http_params argument, and writes the
 * result back as s_http_params along with i_http_method 0. Sharing goes through
 * StoragePermissionHelper, which calls back showShareDialog, initBase or updateAppBar. The back
 * key first steps back through the web view's history.
 */
package com.zenlelix.supplychain.ui.own;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.quavitec.util.DeviceUtil;
import com.quavitec.util.AppInfoUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.WebFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.share.ShareHelper;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WebViewFragment extends WebFragment {

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        Log.i("123456", "initView: ");
    }

    @Override
    protected void onCancel(int requestCode) {
        super.onCancel(requestCode);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData(Bundle savedInstanceState) {
        getWebContainer().getWebView().getSettings();
        // Ordered before super.initData, so the arguments are already rewritten when the base
        // class's setup runs.
        attachPresenter();
        super.initData(savedInstanceState);
        // Methods marked @JavascriptInterface are called from the WebView's own background thread,
        // not the UI thread.
        getWebContainer().addJavascriptInterface(new JsBridge(), "weili");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each result after the base handling, so the helper can finish or drop a pending
        // share request.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private class JsBridge {

        @JavascriptInterface
        public String versionCompat () {
            return AppInfoUtil.getVersionName(getContext());
        }

        @JavascriptInterface
        public boolean smartControl (String origin, String target, String params) {
            // Without the flag, clearTop is false.
            return smartControl(origin, target, params, false);
        }

        @JavascriptInterface
        public boolean smartControl (String origin, String target, String params, boolean clearTop) {
            Map<String, Object> paramMap = JsonUtil.toMap(params);
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            try {
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    keys.add(entry.getKey());
                    values.add(entry.getValue());
                }
                // Only simple names are compared, so two activities with the same simple name in
                // different packages count as the same.
                if (getActivity().getClass().getSimpleName()
                        .equals(WebFrag.appClass(getContext(), origin, Activity.class).getSimpleName())) {
                    try {
                        String targetClz = getContext().getPackageName() +
                                "." +
                                target;
                        Object instance = WebFrag.appClass(getContext(), targetClz, BaseFragment.class).newInstance();
                        if (instance instanceof BaseFragment) {
                            BaseFragment fragment = (BaseFragment) instance;
                            fragment.withArguments(keys.toArray(new String[0]), values.toArray(new Object[0]));
                            addFragment(fragment, !clearTop);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    if (!EmptyCheck.isEmpty(target)) {
                        String clz = getContext().getPackageName() +
                                "." +
                                target;
                        // With a non-empty target, the launched activity also receives a marker
                        // pair plus the resolved fragment Class object under ultimate_jump_class.
                        keys.add("what_ultimate_key");
                        values.add("key_ultimate_frag_jump");
                        keys.add("ultimate_jump_class");
                        values.add(WebFrag.appClass(getContext(), clz, BaseFragment.class));
                    }
                    launchActivity(
                            WebFrag.appClass(getContext(), origin, Activity.class),
                            keys.toArray(new String[0]),
                            values.toArray(new Object[0]),
                            clearTop);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @JavascriptInterface
        public void goBack() {
            navigateBack(true);
        }

        @JavascriptInterface
        public void shareApp() {
            // The keys set here are the ones showShareDialog reads.
            Map<String, Object> params = new HashMap<>();
            params.put("show_html", String.format("%s%s",
                    "http://www.frozen-market.example",
                    "/index.php?s=/Home/Test/down"));
            params.put("show_name", "鲜货通-让冻品交易变得如此简单！");
            params.put("show_description", "鲜货通汇聚全国冻品人脉，优质厂商一手货源，实时价格行情走势，冷链物流运输，消息即使推送，无需害怕担心错过交易。");
            // The outer fragment is passed explicitly because this code runs inside the inner
            // bridge class.
            StoragePermissionHelper.requestShare(WebViewFragment.this, params);
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showShareDialog(Map<String, Object> params) {
        int icon = R.drawable.ic_logo;
        ShareHelper.share(getActivity(),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QQ,
                        DataUtil.asString(params.get("show_html")),
                        DataUtil.asString(params.get("show_name")),
                        DataUtil.asString(params.get("show_description")),
                        icon),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QZONE,
                        DataUtil.asString(params.get("show_html")),
                        DataUtil.asString(params.get("show_name")),
                        DataUtil.asString(params.get("show_description")),
                        icon),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT,
                        DataUtil.asString(params.get("show_html")),
                        DataUtil.asString(params.get("show_name")),
                        DataUtil.asString(params.get("show_description")),
                        icon),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT_MOMENTS,
                        DataUtil.asString(params.get("show_html")),
                        DataUtil.asString(params.get("show_name")),
                        DataUtil.asString(params.get("show_description")),
                        icon));
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void initBase() {
        logMessage(getString(R.string.BZText_format_permission_denied,"内存卡"));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void updateAppBar() {
        logMessage(getString(R.string.BZText_format_permission_forbidden,"内存卡"));
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Consumes the back key only while the web view has history to go back to. Otherwise the
        // base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && getWebContainer().getWebView().canGoBack()) {
            getWebContainer().getWebView().goBack();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * 拼接好需要用的 token 参数
     */
    private void attachPresenter() {
        // Produces "user_unionid=…&user_name=…&user_token=…&user_id=…" with the values appended
        // as-is. StringBuilder writes a missing account or user id as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("user_unionid=");
        builder.append(DeviceUtil.getUnionId());
        builder.append("&");
        builder.append("user_name=");
        builder.append(readPreferences("user_info",
                new String[]{"s_account"}).get("s_account"));
        builder.append("&");
        builder.append("user_token=");
        builder.append(getUserToken());
        builder.append("&");
        builder.append("user_id=");
        builder.append(readArguments(new String[]{"s_user_id"}).get("s_user_id"));
        // 有则拼接前置参数
        Object httpParams = readArguments(new String[]{"s_http_params"}).get("s_http_params");
        // Extra parameters are appended after the built ones, for example "…&user_id=5&page=1".
        if (!EmptyCheck.isEmpty(httpParams)) {
            builder.append("&");
            builder.append(httpParams);
        }
        // Overwrites the original s_http_params argument with the combined string.
        getArguments().putString("s_http_params", builder.toString());
        getArguments().putInt("i_http_method", 0);
    }
}
