/*
 * Runs GoodsDetailFrag.shareGoods only once WRITE_EXTERNAL_STORAGE is held. If the permission is
 * already granted, sharing happens at once. Otherwise the share parameters and a weak reference to
 * the fragment are kept in a pending request, and the permission is asked for with request code 5.
 * The fragment must pass its permission result to onStoragePermissionResult, which runs the
 * pending share on grant or calls the denied or never-ask callback, then clears the pending slot.
 * The slot is a single static field, so a second call made before the result arrives replaces the
 * first request's parameters.
 */
package com.zenlelix.supplychain.ui.home;

import java.lang.ref.WeakReference;
import java.util.Map;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    /**
     * Request code 5 is used both when asking and when matching the result, so the two must stay
     * equal.
     */
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static GrantableRequest pendingRequest;

    static void runWithStoragePermission(GoodsDetailFrag handler, Map<String, Object> params) {
        if (PermissionUtils.hasSelfPermissions(handler.getActivity(), storagePermissions)) {
            handler.shareGoods(params);
            return;
        }
        pendingRequest = new PendingStorageRequest(handler,params);
        handler.requestPermissions(storagePermissions, 5);
    }

    static void onStoragePermissionResult(GoodsDetailFrag target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Succeeds only when every requested permission was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.grant();
                    }
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onStoragePermissionDenied();
                } else {
                    target.onStoragePermissionNeverAskAgain();
                }
                // Cleared in every code-5 outcome, so a later result with no new request does
                // nothing.
                pendingRequest = null;
                return;
            default:
                return;
        }
    }

    private static final class PendingStorageRequest implements GrantableRequest {
        private final Map<String, Object> params;
        /**
         * The weak reference keeps the pending request from holding the fragment alive; once the
         * fragment is collected, proceed, cancel and grant each do nothing.
         */
        private final WeakReference<GoodsDetailFrag> fragRef;

        private PendingStorageRequest(GoodsDetailFrag frag,Map<String, Object> params) {
            this.fragRef = new WeakReference<>(frag);
            this.params = params;
        }

        @Override
        public void proceed() {
            GoodsDetailFrag handler = (GoodsDetailFrag) this.fragRef.get();
            if (handler == null) {
            } else {
                // Asks again with the same permissions and code 5, so the answer comes back
                // through onStoragePermissionResult.
                handler.requestPermissions(StoragePermissionHelper.storagePermissions, 5);
            }
        }

        @Override
        public void cancel() {
            GoodsDetailFrag handler = (GoodsDetailFrag) this.fragRef.get();
            if (handler == null) {
            } else {
                handler.onStoragePermissionDenied();
            }
        }

        @Override
        public void grant() {
            GoodsDetailFrag handler = (GoodsDetailFrag) this.fragRef.get();
            if (handler == null) {
            } else {
                handler.shareGoods(params);
            }
        }
    }
}
