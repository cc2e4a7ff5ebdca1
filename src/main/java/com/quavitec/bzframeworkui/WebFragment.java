/*
 * Fragment that shows web content in a WebContainer built in code, since getLayoutId returns 0.
 * initData reads its arguments and either loads a URL, sent through postUrl when i_http_method is
 * 1 and otherwise as a query URL, or loads s_web_body when no URL is given. The back key and
 * navigateBack step through the web history unless b_web_close, true by default, makes them close
 * the page. Pause, resume and destroy are passed on to the container.
 */
package com.quavitec.bzframeworkui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quavitec.util.DataUtil;
import com.quavitec.bzframeworkcomponent.WebContainer;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebFragment extends BaseRequestFragment implements View.OnKeyListener {

    /**
     * True from onCreateCustomView until onDestroyView; getWebContainer returns null outside that
     * window.
     */
    private boolean viewCreated;

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateCustomView() {
        webContainer = new WebContainer(getContext());
        viewCreated = true;
        return webContainer;
    }

    @Override
    protected void initData(Bundle save) {
        Map<String, Object> map = readArguments("s_web_load_url", "s_web_body", "s_http_params", "b_refresh_enable");
        // b_web_close defaults to true and shows a close icon; navigateBack reads the same flag.
        if (getArguments().getBoolean("b_web_close", true))
            setNavigationIconRes(R.drawable.ic_action_close);

        webContainer.setRefreshEnable((Boolean) map.get("b_refresh_enable"));
        webContainer.bindKeyListener(this);

        if (!isAnyEmpty(map.get("s_web_load_url"))) {
            // The method is read in a second readArguments call.
            int method = (int) readArguments("i_http_method").get("i_http_method");
            if (method == 1) {
                byte[] postData = null;
                // Without s_http_params, postUrl receives a null body.
                if (!isAnyEmpty(map.get("s_http_params")))
                    postData = EncodingUtils.getBytes(DataUtil.asString(map.get("s_http_params")), "BASE64");
                webContainer.getWebView().postUrl(DataUtil.asString(map.get("s_web_load_url")), postData);
            } else {
                // For example, URL U with params k=v loads U?k=v; without params, U is loaded
                // unchanged.
                StringBuilder url = new StringBuilder();
                url.append(map.get("s_web_load_url"));
                if (!isAnyEmpty(map.get("s_http_params"))) {
                    url.append("?").append(map.get("s_http_params"));
                }
                webContainer.loadUrl(url);
            }
        } else {
            webContainer.loadBody(map.get("s_web_body"));
        }
    }

    @Override
    public void onResult(String response, int requestCode, Object... callbackArgs) {

    }

    @Override
    public void navigateBack(final boolean reply) {
        // With the close flag on, back always leaves; otherwise the runnable first steps back
        // through the web history.
        if (getArguments().getBoolean("b_web_close", true))
            super.navigateBack(reply);
        else
            runNow(new Runnable() {
                @Override
                public void run() {
                    if (webContainer.getWebView().canGoBack())
                        webContainer.getWebView().goBack();
                    else
                        WebFragment.super.navigateBack(reply);
                }
            });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Only ACTION_DOWN of the back key is consumed; the matching ACTION_UP falls through
            // and returns false.
            if (webContainer.getWebView().canGoBack()) {
                webContainer.getWebView().goBack();
            } else
                navigateBack(true);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The container pauses after the fragment and resumes before it in onResume.
        webContainer.pause();
    }

    @Override
    public void onResume() {
        webContainer.resume();
        super.onResume();
    }

    private WebContainer webContainer;

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroyed and nulled before super.onDestroy hides the dialog and cancels requests.
        if (webContainer != null) {
            webContainer.destroy();
            webContainer = null;
        }
        super.onDestroy();
    }

    public WebContainer getWebContainer() {
        return viewCreated ? webContainer : null;
    }
}
