/*
 * start packs the PictureViewerParams into the Intent, and onCreate reads them back to build a
 * ViewPager. Its adapter creates one ImageView per URL on demand and removes it when the page is
 * destroyed. A page-change listener keeps the indicator text in step. The start position is
 * applied after the adapter and listener are set, and the indicator is also filled once directly.
 */
package com.zenlelix.supplychain.ui.weight.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.weight.ImageSaver;

import java.util.Locale;

/**
 * 全屏查看图片:swipes through the images of {@link PictureViewerParams}, starting at its position,
 * with a "2/5" indicator when asked for; with downloading enabled a long press saves the image
 * ({@link ImageSaver}).
 */
public class ImagePagerActivity extends Activity {

    private static final String EXTRA_PARAMS = "picture_viewer_params";

    /**
     * A non-Activity context, such as the application, has no task to start into, so NEW_TASK is
     * added.
     */
    public static void start(Context context, PictureViewerParams params) {
        Intent intent = new Intent(context, ImagePagerActivity.class).putExtra(EXTRA_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lay_image_pager);
        // Callers must go through start so that this extra is present.
        final PictureViewerParams params = (PictureViewerParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        final TextView indicator = findViewById(R.id.tv_image_indicator);
        indicator.setVisibility(params.indicatorVisible ? View.VISIBLE : View.GONE);
        ViewPager pager = findViewById(R.id.vp_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return params.imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView image = new ImageView(container.getContext());
                // ImageSaver keeps the saved path in a tag keyed by the view id.
                image.setId(R.id.iv_image_pager);
                final String url = params.imageUrls.get(position);
                // errorImage is shown when the URL fails to load.
                Glide.with(ImagePagerActivity.this).load(url).error(params.errorImage).into(image);
                if (params.downloadEnabled) {
                    image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Each long press saves a new file named after the current
                            // milliseconds.
                            new ImageSaver(ImagePagerActivity.this, image).loadImage(System.currentTimeMillis() + ".png", url);
                            // Returning true consumes the press, so no click follows it.
                            return true;
                        }
                    });
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This pairs with addView in instantiateItem, so pages the pager destroys leave
                // the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so index 1 of 5 images reads "2/5".
                indicator.setText(String.format(Locale.US, "%d/%d", position + 1, params.imageUrls.size()));
            }
        });
        pager.setCurrentItem(params.position);
        // onPageSelected does not fire when the start position is the page already current (0), so
        // the text is set here as well.
        indicator.setText(String.format(Locale.US, "%d/%d", params.position + 1, params.imageUrls.size()));
    }
}
