package com.quavitec.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The file parts of a request, by field name. Keys are compared by identity, so the same field
 * name may be given several times as distinct String objects (new String("postimage[]")) and
 * every file is sent, in the order given.
 */
public class UploadFiles extends IdentityHashMap<String, UploadFiles.RequestParam> {

    final List<String> order = new ArrayList<>();

    /**
     * Pairs keys and files by index; their lengths must match.
     */
    public UploadFiles(String[] keys, RequestParam[] params) {
        if (keys.length != params.length)
            throw new IllegalArgumentException("must be equal to the length");
        for (int i = 0; i < keys.length; i++)
            put(keys[i], params[i]);
    }

    @Override
    public RequestParam put(String key, RequestParam value) {
        if (!containsKey(key))
            order.add(key);
        return super.put(key, value);
    }

    /**
     * One file to upload. An image (type 1) larger than limit kilobytes is scaled down and sent as
     * JPEG; anything else is sent as it is.
     */
    public static class RequestParam {

        public static final int TYPE_FILE = 0;
        public static final int TYPE_IMAGE = 1;

        final String path;
        private final int limit;
        private final int type;

        public RequestParam(String path, int limit, int type) {
            this.path = path;
            this.limit = limit;
            this.type = type;
        }

        public RequestParam(String path, int limit) {
            this(path, limit, TYPE_FILE);
        }

        /**
         * The bytes to send, or null when there is no readable file at the path (the part is
         * then left out).
         */
        byte[] read() throws IOException {
            File file = new File(path == null ? "" : path);
            if (!file.isFile())
                return null;
            long max = limit * 1024L;
            if (type == TYPE_IMAGE && file.length() > max) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (file.length() / ((long) options.inSampleSize * options.inSampleSize) > max)
                    options.inSampleSize *= 2;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    bitmap.recycle();
                    return out.toByteArray();
                }
            }
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
