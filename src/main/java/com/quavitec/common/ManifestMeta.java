package com.quavitec.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Reads the application's manifest meta-data and starts the system screens the app hands work
 * to (dialler, package installer, camera). Files are shared through the FileProvider with the
 * authority "<package>.fileprovider" from API 24 on.
 */
public final class ManifestMeta {

    /**
     * The request code a camera result comes back with.
     */
    public static final int REQUEST_TAKE_PHOTO = 18;

    private ManifestMeta() { }

    /**
     * The raw meta-data value (numeric-looking values come back as numbers), or null.
     */
    public static Object getMetaObject(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The meta-data value when it is a string, else null.
     */
    public static String getMetaString(Context context, String key) {
        Object value = getMetaObject(context, key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Opens the dialler with the number filled in; the user places the call.
     */
    public static void dial(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Hands a downloaded package to the system installer.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toUri(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Starts the camera writing its picture to path; the result reaches the fragment with
     * {@link #REQUEST_TAKE_PHOTO}, and the caller reads the file it named.
     */
    public static void takePhoto(Fragment fragment, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(fragment.getContext(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24)
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return Uri.fromFile(file);
    }
}
