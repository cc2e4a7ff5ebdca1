/*
 * Checks the storage and camera runtime permissions for ReleaseSupplyFragment. When the permission
 * is already held, the album or camera opens at once; otherwise it is requested with code 12 for
 * storage or 11 for camera. handlePermissionResult must receive those same codes from the
 * fragment's result callback. On a grant it opens the feature; on a denial it calls one of two
 * handlers, chosen by whether a rationale can still be shown.
 */
package com.zenlelix.supplychain.ui.home;

import permissions.dispatcher.PermissionUtils;

final class ReleaseSuccessPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermission(ReleaseSupplyFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.openAlbum();
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, 12);
        }
    }

    static void requestCameraPermission(ReleaseSupplyFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
            target.openCamera();
        } else {
            target.requestPermissions(CAMERA_PERMISSIONS, 11);
        }
    }

    /**
     * Request codes other than 11 and 12 are ignored, so results for other requests fall through
     * without any call.
     */
    static void handlePermissionResult(ReleaseSupplyFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 12:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAlbum();
                } else {
                    // If no rationale can be shown after a denial, the call goes to
                    // onStorageNeverAskAgain; otherwise it goes to onStorageDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else {
                    // Same split as for storage: the no-rationale denial goes to
                    // onCameraPermissionForbidden, a plain denial to onCameraPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        target.onCameraPermissionForbidden();
                    } else {
                        target.onCameraPermissionDenied();
                    }
                }
                break;
        }
    }
}
