/*
 * Downloads an image from a URL, caches it on disk and then shows the cached file. loadImage asks
 * Glide for the image as bitmap bytes, and saveImage writes those bytes under the app cache
 * directory. saveImage then tags the ImageView with the file path and loads the file into the view
 * through ImageLoader2. The ImageView passed at construction is both the tag holder and the
 * display target.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {

    private Context context;
    private ImageView imageView;
    private boolean useCallback;

    public ImageSaver(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    /**
     * The two-argument constructor leaves useCallback false, so only this constructor can select
     * the ImageConfig overload.
     */
    public ImageSaver(Context context, ImageView imageView, boolean useCallback) {
        this.context = context;
        this.imageView = imageView;
        this.useCallback = useCallback;
    }

    /**
     * The download runs asynchronously, and any exception thrown while saving is only printed, so
     * the caller gets no failure signal.
     */
    public void loadImage(final String fileName, String url) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {


                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        try {
                            saveImage(fileName, resource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void saveImage(final String fileName, final byte[] resource) throws Exception {
        // A null cache directory skips both the write and the display and only shows a failure
        // toast.
        if (context.getCacheDir() != null) {
            String path = context.getCacheDir().getPath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // For example, fileName "a.jpg" gives "<cache path>/a.jpg", and saving the same name
            // again overwrites the earlier file.
            String filePath = path + "/" + fileName;

            FileOutputStream fos1 = new FileOutputStream(filePath);
            fos1.write(resource);
            fos1.close();

            // The path is keyed by the view's own id, so other code can read it back with
            // getTag(imageView.getId()).
            imageView.setTag(imageView.getId(), filePath);

            // useCallback only chooses the load overload that takes an ImageConfig.
            if (useCallback) {
                ImageLoader2.getInstance().load(new File(filePath), imageView, ImageLoader2.ImageSource.STORAGE,new ImageConfig(context));
            } else {
                ImageLoader2.getInstance().load(new File(filePath), imageView, ImageLoader2.ImageSource.STORAGE);
            }

        } else {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }


}
