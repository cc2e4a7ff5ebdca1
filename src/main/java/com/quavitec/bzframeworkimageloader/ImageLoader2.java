package com.quavitec.bzframeworkimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.Locale;

/**
 * Loads images into {@link ImageView}s through Glide: drawable resources, http urls and local files.
 */
public class ImageLoader2 {
    /**
     * Where the source of an image is: a drawable resource id, an http url, or a local file or path.
     */
    public enum ImageSource {
        DRAWABLE, HTTP, STORAGE
    }

    /**
     * The default drawables shown while loading and on failure.
     */
    public static class ImageLoaderOptions {
        private Drawable placeholder;
        private Drawable errorDrawable;

        public void setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
        }

        public void setErrorDrawable(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
        }
    }

    /**
     * Told when a load ends.
     */
    public abstract static class LoadCallback {
        public void onSuccess(Drawable drawable) {
        }

        public void onFailure() {
        }
    }

    private static ImageLoader2 instance;

    private ImageLoaderOptions options = new ImageLoaderOptions();

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null)
            instance = new ImageLoader2();
        return instance;
    }

    /**
     * Set the default placeholder and error drawables.
     */
    public void init(ImageLoaderOptions options) {
        this.options = options;
    }

    public void load(Object src, ImageView view, ImageSource source) {
        load(src, view, source, null, 0, 0);
    }

    public void load(Object src, ImageView view, ImageSource source, ImageConfig config) {
        load(src, view, source, config, 0, 0);
    }

    /**
     * @param placeholder Whether {@code placeholderRes} is shown while loading and on failure.
     */
    public void load(Object src, ImageView view, ImageSource source, ImageConfig config, boolean placeholder, int placeholderRes) {
        load(src, view, source, config, placeholder ? placeholderRes : 0, placeholder ? placeholderRes : 0);
    }

    /**
     * Load with a transformation and the drawables shown while loading and on failure; {@code 0}
     * uses the defaults of {@link #init(ImageLoaderOptions)}.
     */
    public void load(Object src, ImageView view, ImageSource source, ImageConfig config, int placeholderRes, int errorRes) {
        // Drawable resources without a transformation need no decoding, so they are set at once.
        if (source == ImageSource.DRAWABLE && config == null && src != null) {
            view.setImageResource(Integer.parseInt(String.valueOf(src)));
            return;
        }
        DrawableRequestBuilder<?> request = request(src, view, source, placeholderRes == 0, errorRes == 0);
        if (placeholderRes != 0)
            request.placeholder(placeholderRes);
        if (errorRes != 0)
            request.error(errorRes);
        if (config != null)
            request.bitmapTransform(config);
        request.into(view);
    }

    /**
     * Load and tell {@code callback} how it ended.
     *
     * @param placeholder Whether the default placeholder and error drawables are shown.
     */
    public void load(Object src, ImageView view, ImageSource source, boolean placeholder, final LoadCallback callback) {
        request(src, view, source, placeholder, placeholder).listener(new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                callback.onFailure();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                callback.onSuccess(resource);
                return false;
            }
        }).into(view);
    }

    public void display(Object src, ImageView view, ImageSource source) {
        load(src, view, source);
    }

    public void display(Object src, ImageView view, ImageSource source, ImageConfig config) {
        load(src, view, source, config);
    }

    public void display(Object src, ImageView view, ImageSource source, ImageConfig config, boolean placeholder, int placeholderRes) {
        load(src, view, source, config, placeholder, placeholderRes);
    }

    public void display(Object src, ImageView view, ImageSource source, ImageConfig config, int placeholderRes, int errorRes) {
        load(src, view, source, config, placeholderRes, errorRes);
    }

    public void loadImage(Object src, ImageView view, ImageSource source) {
        load(src, view, source);
    }

    public void loadRes(Object src, ImageView view, ImageSource source) {
        load(src, view, source);
    }

    /**
     * Build the Glide request for the source, with the default placeholder and error drawables
     * where asked.
     */
    private DrawableRequestBuilder<?> request(Object src, ImageView view, ImageSource source, boolean defaultPlaceholder, boolean defaultError) {
        DrawableRequestBuilder<?> request;
        if (source == ImageSource.DRAWABLE && src != null)
            request = Glide.with(view.getContext()).load(Integer.valueOf(String.valueOf(src)));
        else if (source == ImageSource.STORAGE && src != null)
            request = Glide.with(view.getContext()).load(src instanceof File ? (File) src : new File(String.valueOf(src)));
        else
            request = Glide.with(view.getContext()).load(src == null ? null : String.valueOf(src));
        if (defaultPlaceholder && options.placeholder != null)
            request.placeholder(options.placeholder);
        if (defaultError && options.errorDrawable != null)
            request.error(options.errorDrawable);
        return request;
    }

    /**
     * Clear the memory cache at once and the disk cache in the background.
     */
    public void clearCache(final Context context) {
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * The size of the disk cache, e.g. "0.0Byte", "12.5KB" or "3.2MB".
     */
    public String getCacheSize(Context context) {
        double size = sizeOf(Glide.getPhotoCacheDir(context));
        String[] units = {"Byte", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    private long sizeOf(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += sizeOf(child);
        return size;
    }
}
