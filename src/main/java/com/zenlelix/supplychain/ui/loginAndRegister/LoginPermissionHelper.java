/*
 * Checks and requests runtime permissions for CompleteMaterialFragment. When the camera or storage
 * permission is already held, the matching fragment action runs at once; otherwise the system
 * request is made with code 3 for camera or 4 for storage. Results take effect only when the
 * fragment passes them to onPermissionResult.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class LoginPermissionHelper {

    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(CompleteMaterialFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            target.initBase();
        } else {
            target.requestPermissions(storagePermissions, 4);
        }
    }

    static void requestCameraPermission(CompleteMaterialFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), cameraPermissions)) {
            target.popChildBackStack();
        } else {
            target.requestPermissions(cameraPermissions, 3);
        }
    }

    /**
     * Request codes other than 3 and 4 are ignored. For each known code, a grant runs the same
     * action as an already-held permission. A denial with a rationale and a denial without one
     * each call a separate fragment method.
     */
    static void onPermissionResult(CompleteMaterialFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.popChildBackStack();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                    target.onCameraPermissionDenied();
                } else {
                    target.onCameraPermissionNeverAskAgain();
                }
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initBase();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.attachPresenter();
                } else {
                    target.updateAppBar();
                }
                break;
        }
    }
}
