/*
 * Gates camera and external-storage access for CompanyInformationFrag. Each check calls the
 * fragment's open method straight away when the permission is already held, or else requests it
 * with code 1 for the camera or 2 for storage. The fragment's permission callback must pass those
 * codes into onPermissionResult. A grant there leads to the same open method, and a denial is
 * split by whether a rationale may still be shown.
 */
package com.zenlelix.supplychain.ui.own;

import permissions.dispatcher.PermissionUtils;

final class CompanyInfoPermissions {

    static void checkStoragePermission(CompanyInformationFrag frag) {
        if (PermissionUtils.hasSelfPermissions(frag.getActivity(), storagePermissions)) {
            frag.openAlbum();
        } else {
            frag.requestPermissions(storagePermissions, 2);
        }
    }

    static void checkCameraPermission(CompanyInformationFrag frag) {
        if (PermissionUtils.hasSelfPermissions(frag.getActivity(), cameraPermissions)) {
            frag.openCamera();
        } else {
            frag.requestPermissions(cameraPermissions, 1);
        }
    }

    /**
     * 权限检查结果
     */
    static void onPermissionResult(CompanyInformationFrag frag, int requestCode, int[] grantResults) {
        // Request codes other than 1 and 2 match no case, so nothing is called.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    frag.openCamera();
                } else {
                    // If no rationale may be shown after a denial, the user chose not to be asked
                    // again, so that handler runs instead of the plain denial one.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(frag, cameraPermissions)) {
                        // 选择不再询问后操作方法
                        frag.onCameraNeverAskAgain();
                    } else {
                        frag.onCameraDenied();
                    }
                }
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    frag.openAlbum();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(frag, storagePermissions)) {
                        frag.onStorageNeverAskAgain();
                    } else {
                        frag.onStorageDenied();
                    }
                }
                break;
        }
    }

    /**
     * Single-permission arrays used by both the check and the result paths, so each request code
     * stays paired with one permission.
     */
    private static final String[] cameraPermissions = {android.Manifest.permission.CAMERA};
    private static final String[] storagePermissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
