/*
 * Runs a share only once WRITE_EXTERNAL_STORAGE is granted. If the permission is already held, the
 * share dialog opens at once. Otherwise the share is parked in a static pending request and the
 * permission is requested with code 0. handlePermissionResult, fed by the fragment's
 * onRequestPermissionsResult, then grants the parked share or shows one of the two denial
 * messages, and clears it.
 */
package com.zenlelix.supplychain.ui.home;

import android.Manifest;

import java.util.Map;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests the storage permission before sharing and dispatches the result.
 */
final class CompanySharePermissionHelper {

    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only one share can wait at a time; a second share before the result arrives replaces the
     * first.
     */
    private static permissions.dispatcher.GrantableRequest pendingRequest;

    static void shareWithPermission(com.zenlelix.supplychain.ui.home.CompanyDetailFragment target, Map<String, Object> map) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            target.showShareDialog(map);
        } else {
            pendingRequest = new PendingShareRequest(target, map);
            target.requestPermissions(storagePermissions, 0);
        }
    }

    static void handlePermissionResult(com.zenlelix.supplychain.ui.home.CompanyDetailFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // On denial, if no rationale is due, the user chose don't-ask-again, so the
                // forbidden message is shown. Otherwise the plain denied message is shown.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequest != null) {
                        pendingRequest.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                        target.initBase();
                    } else {
                        target.showStoragePermissionDenied();
                    }
                }
                // Cleared after both outcomes so a later result cannot replay an old share.
                pendingRequest = null;
                break;
            default:
                break;
        }
    }

    private static final class PendingShareRequest implements permissions.dispatcher.GrantableRequest {

        /**
         * Held weakly so a parked share does not by itself keep the fragment reachable. Each
         * callback does nothing once the fragment is gone.
         */
        private final java.lang.ref.WeakReference<com.zenlelix.supplychain.ui.home.CompanyDetailFragment> weakTarget;
        private final Map<String, Object> map;

        private PendingShareRequest(com.zenlelix.supplychain.ui.home.CompanyDetailFragment target, Map<String, Object> map) {
            this.weakTarget = new java.lang.ref.WeakReference<CompanyDetailFragment>(target);
            this.map = map;
        }

        @Override
        public void proceed() {
            com.zenlelix.supplychain.ui.home.CompanyDetailFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(storagePermissions, 0);
        }

        @Override
        public void cancel() {
            com.zenlelix.supplychain.ui.home.CompanyDetailFragment target = weakTarget.get();
            if (target == null) return;
            target.showStoragePermissionDenied();
        }

        @Override
        public void grant() {
            com.zenlelix.supplychain.ui.home.CompanyDetailFragment target = weakTarget.get();
            if (target == null) return;
            target.showShareDialog(map);
        }
    }
}
