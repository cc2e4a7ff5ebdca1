package com.quavitec.bzframeworkimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * The transformation applied by {@link ImageLoader2}: crops the image to a circle, as used for
 * avatars and company logos.
 */
public class ImageConfig extends BitmapTransformation {
    /**
     * The corner radius in pixels; a negative value crops to a circle.
     */
    private final float radius;

    public ImageConfig(Context context) {
        this(context, -1);
    }

    protected ImageConfig(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // A circle is cut from the centred square; rounded corners keep the whole image.
        int width = radius < 0 ? Math.min(source.getWidth(), source.getHeight()) : source.getWidth();
        int height = radius < 0 ? width : source.getHeight();
        float r = radius < 0 ? width / 2f : radius;
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + radius;
    }
}
