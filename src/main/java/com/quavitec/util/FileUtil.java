package com.quavitec.util;

import android.content.Context;

import com.quavitec.common.BaseApplication;

import java.io.File;

/**
 * Files the app writes itself (camera pictures, downloads), in its own storage directory.
 */
public final class FileUtil {

    /**
     * The kind of file; FILE is a plain file in the app's directory.
     */
    public enum Type { FILE }

    private FileUtil() { }

    /**
     * The file name in the app's external files directory when external is true and that is
     * available, else in its internal one; the directory is created.
     */
    public static File getFile(String name, boolean external, Type type) {
        Context context = BaseApplication.getInstance();
        File dir = external ? context.getExternalFilesDir(null) : null;
        if (dir == null)
            dir = context.getFilesDir();
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * The path of a new plain file named name; see {@link #getFile(String, boolean, Type)}.
     */
    public static String createFile(String name, boolean external) {
        return getFile(name, external, Type.FILE).getAbsolutePath();
    }
}
