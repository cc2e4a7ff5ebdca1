/*
 * Reports whether the app counts as inactive. It finds the running process named after the
 * package, treats foreground or visible importance as active and any other importance as
 * background, and returns true if the app is in the background or the keyguard restricts input. If
 * no process with the package name is listed, it returns false without checking the lock state.
 */
package com.zenlelix.supplychain.ui.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class AppStateUtils {
    public static boolean isBackgroundOrLocked(Context context) {

        ActivityManager activityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean onBackground = false;
        boolean screenLocked = false;
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            if(TextUtils.equals(appProcess.processName,context.getPackageName()))
            {
                switch (appProcess.importance)
                {
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        onBackground = false;
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                        onBackground = false;
                        break;
                    default:
                        onBackground = true;
                }
                screenLocked = km.inKeyguardRestrictedInputMode();
                return onBackground || screenLocked;
            }
        }

        return false;
    }
}
