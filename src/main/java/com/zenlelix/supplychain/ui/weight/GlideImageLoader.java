/*
 * Lets the banner library show its images through Glide, using the same drawable as placeholder
 * while loading and as the error image.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenlelix.supplychain.ui.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 自定义的图片加载器：
 *
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View view) {
        // The banner must hand in an ImageView here, since the view is cast without a check.
        loadImage(context,path,(ImageView)view);
    }

    public void loadImage(Context context, Object path, ImageView view){
        Glide.with(context).load(path).placeholder(R.drawable.ic_image_detail).error(R.drawable.ic_image_detail).into(view);
    }
}
