/*
 * Runs OwnFrag.downloadApk only when the storage write permission is held. With the permission it
 * downloads at once; otherwise it stores a PendingSave and requests the permission with code 10.
 * onStoragePermissionResult then runs the pending save on a grant, or calls the fragment's denied
 * or never-ask-again message, and clears the pending save in every case.
 */
package com.zenlelix.supplychain.ui.own;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper3
{

    private static final String[] storagePermission = { "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Holds at most one pending save; a new request replaces the previous one. Because it is
     * static, it is shared across all fragments until a code 10 result clears it.
     */
    private static GrantableRequest pendingRequest;

    static void saveWithStoragePermission(OwnFrag frag, String fileUrl)
    {
        if (PermissionUtils.hasSelfPermissions(frag.getActivity(), storagePermission))
        {
            frag.downloadApk(fileUrl);
        }
        else
        {
            pendingRequest = new PendingSave(frag, fileUrl);
            frag.requestPermissions(storagePermission, 10);
        }
    }

    static void onStoragePermissionResult(OwnFrag frag, int requestCode, int[] grantResults)
    {
        if (requestCode == 10)
        {
            if (PermissionUtils.verifyPermissions(grantResults))
            {
                // A grant with nothing pending does nothing.
                if (pendingRequest != null)
                {
                    pendingRequest.grant();
                }
            }
            else
            {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(frag, storagePermission))
                {
                    // Never Ask Again past
                    frag.showStorageNeverAskAgain();
                }
                else
                {
                    frag.showStorageDenied();
                }
            }
            // Cleared after every code 10 result, granted or not, so a later result cannot rerun
            // an old download.
            pendingRequest = null;
        }
    }

    private static final class PendingSave implements GrantableRequest
    {

        /**
         * A weak reference keeps a pending save from holding the fragment in memory. If the
         * fragment is gone, each action returns without doing anything.
         */
        private final WeakReference<OwnFrag> activityRef;

        private final String filePath;

        private PendingSave(OwnFrag frag, String fileUrl)
        {
            activityRef = new WeakReference<OwnFrag>(frag);
            filePath = fileUrl;
        }

        @Override
        public void proceed()
        {
            OwnFrag frag = activityRef.get();
            if (frag == null)
            {
                return;
            }
            frag.requestPermissions(storagePermission, 10);
        }

        @Override
        public void cancel()
        {
            OwnFrag frag = activityRef.get();
            if (frag == null)
            {
                return;
            }
            frag.showStorageDenied();
        }

        @Override
        public void grant()
        {
            OwnFrag frag = activityRef.get();
            if (frag == null)
            {
                return;
            }
            frag.downloadApk(filePath);
        }
    }

}
