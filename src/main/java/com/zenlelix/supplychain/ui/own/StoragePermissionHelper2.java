/*
 * Gates the logistics share action behind the storage-write runtime permission.
 * `shareWithPermission` shares at once when the permission is held. Otherwise it parks the share
 * in a static `PendingShareRequest` and asks for permission with request code 7. The fragment
 * forwards its permission result to `handlePermissionResult`. On a grant, that runs the parked
 * share; on a refusal, it chooses the never-ask or denied toast. Only one request is parked at a
 * time, and a new one replaces the old.
 */
package com.zenlelix.supplychain.ui.own;

import java.lang.ref.WeakReference;
import java.util.Map;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper2 {
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * A single shared slot; it is cleared after every result for code 7.
     */
    private static GrantableRequest pendingRequest;

    static void shareWithPermission(MyLogisticsFrag activity, Map<String, Object> showData) {
        if (PermissionUtils.hasSelfPermissions(activity.getActivity(), storagePermissions)) {
            activity.shareTransport(showData);
        } else {
            pendingRequest = new PendingShareRequest(activity, showData);
            // Code 7 must match the case in `handlePermissionResult`, or the parked share never
            // runs.
            activity.requestPermissions( storagePermissions, 7);
        }
    }

    static void handlePermissionResult(MyLogisticsFrag activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest!=null)
                        pendingRequest.grant();
                } else {
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so the never-ask message is shown.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity,
                            storagePermissions)) {
                        activity.showStorageNeverAskMessage();
                    } else {
                        activity.showStorageDeniedMessage();
                    }
                }
                // Cleared whether the permission was granted or not, so a stale share cannot run
                // on a later result.
                pendingRequest = null;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly, so a parked share does not keep it alive. Each callback does
     * nothing if the fragment has already been collected.
     */
    private static final class PendingShareRequest implements GrantableRequest {

        private final WeakReference<MyLogisticsFrag> activityRef;
        private final Map<String, Object> showData;

        private PendingShareRequest(MyLogisticsFrag activity, Map<String, Object> showData) {
            this.activityRef = new WeakReference<MyLogisticsFrag>(activity);
            this.showData = showData;
        }

        @Override
        public void proceed() {
            MyLogisticsFrag activity = activityRef.get();
            if (activity == null) return;
            // Asks again with the same code 7, so the answer returns through
            // `handlePermissionResult`.
            activity.requestPermissions( storagePermissions, 7);
        }

        @Override
        public void cancel() {
            MyLogisticsFrag activity = activityRef.get();
            if (activity == null) return;
            activity.showStorageDeniedMessage();
        }

        @Override
        public void grant() {
            MyLogisticsFrag activity = activityRef.get();
            if (activity == null) return;
            activity.shareTransport(showData);
        }
    }
}
