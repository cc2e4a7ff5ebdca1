/*
 * Puts one WebView, sized to fill the frame, inside a SwipeRefreshLayout. Pulling down reloads the
 * page, and onPageFinished hides the spinner again. Pull is disabled until setRefreshEnable(true).
 * pause, resume and destroy pass through to the WebView.
 */
package com.quavitec.bzframeworkcomponent;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavitec.util.DataUtil;

/**
 * A WebView that opens links in itself, inside a pull-to-refresh frame that reloads the page
 * (off unless {@link #setRefreshEnable(boolean)}).
 */
public class WebContainer extends SwipeRefreshLayout {
    private final WebView webView;

    public WebContainer(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A custom WebViewClient keeps link navigation inside this WebView; onPageFinished ends
        // the refresh that a pull started.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
            }
        });
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Turns off the pull gesture by default.
        setEnabled(false);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    /**
     * Key events of the WebView go to this listener.
     */
    public void bindKeyListener(View.OnKeyListener listener) {
        webView.setOnKeyListener(listener);
    }

    public void loadUrl(CharSequence url) {
        webView.loadUrl(url.toString());
    }

    /**
     * Shows an HTML body.
     */
    public void loadBody(Object html) {
        // HTML is loaded with no base URL and no history URL, always as text/html in UTF-8.
        webView.loadDataWithBaseURL(null, DataUtil.toStr(html), "text/html", "utf-8", null);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public void destroy() {
        // Detaches the WebView from the frame before destroying it.
        removeView(webView);
        webView.destroy();
    }
}
