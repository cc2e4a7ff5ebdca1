/*
 * Checks and requests runtime permissions for RegisterCompleteFragment and passes the outcome back
 * to it. requestStoragePermission checks the WRITE_EXTERNAL_STORAGE array and calls openAlbum when
 * it is held; otherwise it asks with request code 9. requestCameraPermission checks the CAMERA
 * array and calls attachPresenter; otherwise it asks with request code 8. The fragment must
 * forward its permission callback to onRequestPermissionsResult, which matches on those same two
 * codes.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class LoginPermissions {
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(final RegisterCompleteFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
            target.openAlbum();
        } else {
            target.requestPermissions(CAMERA_PERMISSIONS, 9);
        }
    }

    static void requestCameraPermission(final RegisterCompleteFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.attachPresenter();
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, 8);
        }
    }

    static void onRequestPermissionsResult(final RegisterCompleteFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Success
                    target.attachPresenter();
                } else {
                    // No rationale to show after a denial means the user chose not to be asked
                    // again, so the fragment's never-ask handler runs; a plain denial pops the
                    // child back stack instead.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {//用户选择了不再询问
                        target.onCameraNeverAskAgain();
                    } else {
                        target.popChildBackStack();
                    }
                }
                break;
            case 9:
                // Code 9 follows the same pattern as code 8: a grant opens the album, a permanent
                // denial calls updateAppBar, and a plain denial calls initBase.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Success
                    target.openAlbum();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {//用户选择了不再询问
                    target.updateAppBar();
                } else {
                    target.initBase();
                }
                break;
        }
    }
}
