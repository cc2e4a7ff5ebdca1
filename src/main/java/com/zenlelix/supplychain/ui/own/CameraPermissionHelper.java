/*
 * Puts the verification fragment's photo capture behind the camera runtime permission.
 * requestCameraPermission takes the photo at once when the permission is held, otherwise it asks
 * with request code 13. onCameraPermissionResult handles the answer for that code: it takes the
 * photo on a grant, and on a denial calls one of two fragment methods, depending on whether the
 * system may still show a rationale.
 */
package com.zenlelix.supplychain.ui.own;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper
{

    private static final String[] cameraPermission = {"android.permission.CAMERA"};

    static void requestCameraPermission(CompanyVerifyFragment companyVerifyFragment)
    {
        if (PermissionUtils.hasSelfPermissions(companyVerifyFragment.getActivity(), cameraPermission))
        {
            companyVerifyFragment.takePhoto();
        }
        else
        {
            companyVerifyFragment.requestPermissions(cameraPermission, 13);
        }
    }

    static void onCameraPermissionResult(CompanyVerifyFragment companyVerifyFragment, int requestCode, int[] grantResults)
    {
        // Only results carrying request code 13, the code that requestCameraPermission sends, are
        // handled; any other code is ignored.
        if (requestCode == 13)
        {
            // verifyPermissions checks the whole grantResults array, so the photo is taken only
            // when the single camera entry was granted.
            if (PermissionUtils.verifyPermissions(grantResults))
            {
                companyVerifyFragment.takePhoto();
            }
            else
            {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(companyVerifyFragment, cameraPermission))
                {
                    // Never Ask Again past
                    companyVerifyFragment.updateAppBar();
                }
                else
                {
                    // The user denied the request, but the system may still ask again.
                    companyVerifyFragment.initBase();
                }
            }
        }
    }
}
