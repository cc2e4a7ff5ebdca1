/*
 * Asks for the location, storage and phone-state permissions on behalf of WelcomeActivity and
 * routes the outcome back to it. requestPermissions either reports success at once or asks the
 * system with request code 14. handlePermissionResult, fed the resulting callback, then calls
 * onPermissionGranted, showRationale or onPermissionDenied.
 */
package com.zenlelix.supplychain.ui.main;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/** 用于WelcomeActivity申请"动态权限" */
final class WelcomePermissions {

    /** 申请"动态权限"所需"权限列表" */
    private static final String[] permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    };

    /** 用于申请"动态权限" */
    static void requestPermissions(WelcomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), permissions)) {
            target.onPermissionGranted();
        } else {
            target.requestPermissions(permissions, 14);
        }
    }

    /** 权限申请后回调结果处理 */
    static void handlePermissionResult(WelcomeActivity target, int requestCode, int[] grantResults) {
        // This code must match the 14 passed in requestPermissions; results for other codes are
        // ignored.
        if (requestCode == 14) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.onPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                // Reached when a permission was refused and Android advises against showing a
                // rationale, as after the user chose not to be asked again.
                target.onPermissionDenied();
            } else {
                target.showRationale();
            }
        }
    }
}
