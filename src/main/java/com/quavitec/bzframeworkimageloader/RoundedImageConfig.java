package com.quavitec.bzframeworkimageloader;

import android.content.Context;

/**
 * An {@link ImageConfig} that rounds the corners of the image instead of cropping it to a circle.
 */
public class RoundedImageConfig extends ImageConfig {
    /**
     * @param radius The corner radius in dp.
     */
    public RoundedImageConfig(Context context, int radius) {
        super(context, radius * context.getResources().getDisplayMetrics().density);
    }
}
