/*
 * Puts WebViewFragment's share dialog behind the write-external-storage permission, using request
 * code 6. requestShare shows the dialog at once if the permission is already held. Otherwise it
 * stores a pending request in a static field and asks the system for the permission. The fragment
 * forwards the system's answer to handlePermissionResult, which then either grants the pending
 * request or calls updateAppBar or initBase, and finally clears the pending request. Only one
 * pending request is held, so a second share before the answer replaces the first.
 */
package com.zenlelix.supplychain.ui.own;

import android.Manifest;

import java.lang.ref.WeakReference;
import java.util.Map;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so it is shared by every fragment instance. The request it holds refers to its
     * fragment only weakly.
     */
    private static GrantableRequest pendingRequest;

    static void requestShare(WebViewFragment target, Map<String, Object> params) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            // 存储权限已被授予，直接显示分享界面
            target.showShareDialog(params);
        } else {
            // 权限还未被授予，保存本次请求并直接请求权限（弹出原生权限授予窗口）
            pendingRequest = new PendingShareRequest(target, params);
            target.requestPermissions(storagePermissions, 6);
        }
    }

    static void handlePermissionResult(WebViewFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // A grant only shows the dialog if a request is still pending. A stale result with
                // nothing pending does nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        // 权限授予初始请求时执行
                        pendingRequest.grant();
                    }
                } else {
                    // After a denial, a false rationale flag leads to updateAppBar, which shows
                    // the "forbidden" message. Otherwise initBase shows the "denied" message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                            storagePermissions)) {
                        // 已经被用户拒绝 "下次不再提醒"
                        target.updateAppBar();

                    } else {
                        // 权限被拒绝(没有选中下次不再提醒)的话，提示权限被拒绝
                        target.initBase();
                    }
                }
                // Cleared for both granted and denied outcomes, so each system answer consumes at
                // most one pending request.
                pendingRequest = null;
                break;
            }
        }

    }

    /**
     * 保存等待授权的分享请求，权限被授予后继续执行
     */
    private static final class PendingShareRequest implements GrantableRequest {

        /**
         * A weak reference, so the static pending request does not keep the fragment alive. If the
         * fragment has been collected, each method below returns without doing anything.
         */
        private final WeakReference<WebViewFragment> activityRef;
        private final Map<String, Object> params;

        private PendingShareRequest(WebViewFragment activity, Map<String, Object> params) {
            activityRef = new WeakReference<>(activity);
            this.params = params;
        }

        /**
         * Asks again with the same code 6, so the answer returns through handlePermissionResult.
         */
        @Override
        public void proceed() {
            final WebViewFragment target = activityRef.get();
            if (target == null)
                return;
            // 发出分配权限的请求
            target.requestPermissions(storagePermissions, 6);
        }

        @Override
        public void cancel() {
            final WebViewFragment target = activityRef.get();
            if (target == null)
                return;
            target.initBase();
        }

        @Override
        public void grant() {
            final WebViewFragment target = activityRef.get();
            if (target == null)
                return;
            // Shows the dialog with the parameters captured when the request was stored.
            target.showShareDialog(params);
        }
    }

}
