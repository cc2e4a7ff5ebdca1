/*
 * Base for fragments that send network requests and handle JSON replies. The shorter request
 * overloads fill in request code 0, method 1 and no file keys before reaching the last overload.
 * That overload may hide the keyboard and show a shared loading dialog, then sends through
 * RequestBuilder with this fragment as the callback. onResponse sorts each reply into a success
 * (interceptResponse, then onResult), a logout or showFailure, and onError goes to showFailure.
 * With lazy loading, loadData waits for setUserVisibleHint instead of initData, and onDestroy
 * cancels requests that are still pending.
 */
package com.quavitec.bzframeworkui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.RequestManager;
import com.quavitec.net.ResponseCallback;
import com.quavitec.net.UploadFiles.RequestParam;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestFragment extends BaseFragment implements ResponseCallback {
    /**
     * When true, initData skips loadData and setUserVisibleHint triggers it instead.
     */
    private boolean lazyLoadEnabled = false;
    /**
     * Read only in lazy mode; the default -1 is never counted down.
     */
    private int pendingLoadCount = -1;

    /**
     * Created on the first noDialogException call and reused for every later request code.
     */
    private LoadingDialog progressDialog;

    /**
     * One tag object per request code, kept for the fragment's life so onDestroy can cancel each
     * one; guarded by this fragment's monitor.
     */
    private final Map<Integer, Object> loadingTags = new HashMap<>();

    /**
     * Returns the same object on every call with one code, so all loading requests with that code
     * share a tag and a single cancel stops them all.
     */
    private synchronized Object loadingTag(int requestCode) {
        Object tag = loadingTags.get(requestCode);
        if (tag == null) {
            tag = new Object();
            loadingTags.put(requestCode, tag);
        }
        return tag;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (!lazyLoadEnabled)
            loadData();
    }

    public void loadData() {
    }

    /**
     * Whether a list can be pulled down to refresh; {@code true} by default.
     */
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    /**
     * Default false: no request shows the loading dialog unless a subclass opts in for its code.
     */
    protected boolean shouldShowLoading(int requestCode) {
        return false;
    }

    protected boolean shouldClearBeforeRequest(int requestCode) {
        return true;
    }

    /**
     * Consulted only in onResponse; onError hides the dialog regardless.
     */
    protected boolean shouldHideLoading(int requestCode) {
        return true;
    }

    /**
     * Called inside noDialogException's runnable on every show request, before the dialog is
     * shown, so it can adapt the dialog to the code.
     */
    protected void onLoadingShown(LoadingDialog dialog, int requestCode) {
    }

    public void request(String url, ParamMap params, Object... callbackArgs) {
        request(url, params, 0, callbackArgs);
    }

    public void request(String url, ParamMap params, Integer requestCode, Object... callbackArgs) {
        request(url, 1, params, requestCode, callbackArgs);
    }

    public void requestByType(String url, int method, ParamMap params, Object... callbackArgs) {
        request(url, method, params, 0, callbackArgs);
    }

    public void request(String url, ParamMap map, Map<String, RequestParam> fileKeys, Integer requestCode, Object... callbackArgs) {
        request(url, 1, map, fileKeys, requestCode, callbackArgs);
    }

    public void request(String url, int method, ParamMap params, Integer requestCode, Object... callbackArgs) {
        request(url, method, params, null, requestCode, callbackArgs);
    }

    public void request(String url, int method, ParamMap params, Map<String, RequestParam> fileKeys, Integer requestCode, Object... callbackArgs) {
        // With the default true, every request closes the soft keyboard first.
        if (shouldClearBeforeRequest(requestCode))
            hideKeyboard();

        boolean shouldShowLoading = shouldShowLoading(requestCode);
        // The dialog is requested before the request is built and sent.
        if (shouldShowLoading)
            noDialogException(requestCode);
        // With a loading dialog the request is tagged per code in this fragment, so cancelling the dialog can cancel it
        RequestBuilder.create(shouldShowLoading ? loadingTag(requestCode) : this, this)
                .setArgs(callbackArgs)
                .send(url, method, params, fileKeys, requestCode);
    }

    @Override
    public void onResponse(String response, int requestCode, ParamMap sendData, Object... callbackArgs) {
        // Runs before the isAlive check, so the dialog is dismissed even when the fragment is no
        // longer alive.
        if (shouldHideLoading(requestCode))
            hideLoading();

        if (isAlive()) {
            Map<String, Object> map = JsonUtil.toMap(response);
            // Either key at 200 counts as success; for example {"status":200,"code":500} fails the
            // code test but passes the status test.
            if ((map.containsKey("code") && DataUtil.asInt(map.get("code")) == 200)
                    || (map.containsKey("status") && DataUtil.asInt(map.get("status")) == 200)) {
                // A null argument array is replaced by an empty one, so overrides can index it
                // without a null check.
                if (callbackArgs != null) {
                    if (!interceptResponse(response, requestCode, sendData, callbackArgs))
                        onResult(response, requestCode, callbackArgs);
                } else {
                    if (!interceptResponse(response, requestCode, sendData, new Object[0])) {
                        onResult(response, requestCode, new Object[0]);
                    }
                }
            } else if (map.containsKey("code") && (DataUtil.asInt(map.get("code")) == 201 || DataUtil.asInt(map.get("code")) == 1100 || DataUtil.asInt(map.get("code")) == 406)) {
                // A code of 201, 1100 or 406 logs out instead of reporting a failure; a reply with
                // only a status key, such as {"status":406}, goes to showFailure instead.
                logout();
            } else {
                if (callbackArgs != null)
                    showFailure(response, requestCode, callbackArgs);
                else
                    showFailure(response, requestCode, new Object[0]);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode, ParamMap requestParams, Object... callbackArgs) {
        hideLoading();
        // parseError turns the network response into the string that showFailure parses;
        // callbackArgs are passed on as received.
        showFailure(RequestManager.parseError(error.networkResponse), requestCode, callbackArgs);
    }

    private CancelListener cancelListener;

    public final void noDialogException(final int requestCode) {
        // The dialog and its listener are created only on the first call and then reused; the
        // listener's request code is overwritten every time, so a cancel applies to the code shown
        // last.
        runNow(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(getContext());
                    cancelListener = new CancelListener();
                    progressDialog.setCancelListener(cancelListener);
                }
                cancelListener.setRequestCode(requestCode);
                onLoadingShown(progressDialog, requestCode);
                // A call while the dialog is already showing only updates the code and reruns
                // onLoadingShown.
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        });
    }

    public void showFailure(String response, int requestCode, Object... callbackArgs) {
        Map<String, Object> map = JsonUtil.toMap(response);
        // Only replies with a non-200 code log their msg; replies without a code log nothing.
        if (map.containsKey("code") && DataUtil.asInt(map.get("code")) != 200)
            logMessage(DataUtil.asString(map.get("msg")));
    }

    public final void hideLoading() {
        runNow(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public BaseRequestFragment setLazyLoadEnabled(boolean lazyLoadEnabled) {
        this.lazyLoadEnabled = lazyLoadEnabled;
        return this;
    }

    public BaseRequestFragment setPendingLoadCount(int pendingLoadCount) {
        this.pendingLoadCount = pendingLoadCount;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lazyLoadEnabled) {
            // Example with count 2: the first visible load leaves 1, the second leaves 0, and
            // later visits skip loadData.
            if (pendingLoadCount != 0)
                loadData();
            // -1 loads every time the page becomes visible; a positive count is used up one by one
            if (pendingLoadCount == -1 || pendingLoadCount == 0)
                ;
            else
                pendingLoadCount--;
        }
    }

    /**
     * Cancels requests tagged with this fragment, and those sent with the loading dialog, which
     * were tagged per code.
     */
    @Override
    public void onDestroy() {
        hideLoading();
        RequestManager.cancel(this);
        // Same lock as loadingTag, so no tag can be added while the map is walked.
        synchronized (this) {
            for (Object tag : loadingTags.values())
                RequestManager.cancel(tag);
        }
        super.onDestroy();
    }

    public abstract void onResult(String response, int requestCode, Object... callbackArgs);

    /**
     * Return true to consume a success reply; onResult is then not called.
     */
    public boolean interceptResponse(String response, int requestCode, ParamMap sendData, Object... callbackArgs) {
        return false;
    }

    /**
     * Called after the cancel listener has cancelled the requests tagged for that code.
     */
    protected void onCancel(int requestCode) {
    }

    private class CancelListener implements DialogInterface.OnCancelListener {

        private void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        private int requestCode;

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Cancels by the shared tag of the code set last, which stops every pending loading
            // request that was sent with that code.
            RequestManager.cancel(loadingTag(requestCode));
            BaseRequestFragment.this.onCancel(requestCode);
        }
    }
}
