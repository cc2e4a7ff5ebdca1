/*
 * Full-screen onboarding pager with no app bar and no back navigation. initData turns each of four
 * drawables into a centre-cropped ImageView page. The last page is instead wrapped in a relative
 * layout that puts a rounded "立即体验" button over the image. That button is the only view using this
 * fragment as its click listener, so onClick always means the user chose to start, and it launches
 * MainActivity.
 */
package com.zenlelix.supplychain.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pager.transforms.effect.PageEffectTransformer;
import com.quavitec.bzframeworkcomponent.textview.TypefaceTextView;
import com.quavitec.bzframeworkcomponent.viewpager.ViewListAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.BaseFragment;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/** 引导页 */
public class GuideFrag extends BaseFragment implements View.OnClickListener {

    /**
     * The pager is created in onCreateCustomView and given pages and an adapter in initData, which
     * depends on it already existing.
     */
    private ViewPager viewPager;

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected View onCreateCustomView() {
        viewPager = new ViewPager(getContext());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setFadingEdgeLength(0);
        viewPager.setBackgroundColor(getResColor(R.color.color_FFFFFF));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return viewPager;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Page order follows this array. Adding an entry adds a page and moves the start button to
        // the new last page.
        int[] sausage = new int[]{R.drawable.ic_guide1, R.drawable.ic_guide2, R.drawable.ic_guide3, R.drawable.ic_guide4};

        // 加载guide页面
        List<View> views = new ArrayList<>(sausage.length);
        // Each drawable becomes one page, and the views list ends up in the same order the adapter
        // shows them.
        for (int i = 0, length = sausage.length; i < length; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.getInstance().display(sausage[i], imageView, ImageLoader2.ImageSource.DRAWABLE);

            // Only the final page gets the wrapper and button; with four drawables, that is i ==
            // 3.
            if (i == length - 1) {
                AutoRelativeLayout relativeLayout = new AutoRelativeLayout(getContext());
                relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                relativeLayout.addView(imageView);

                TypefaceTextView tvStart = new TypefaceTextView(getContext());
                ViewUtil.setCornerBackground(tvStart, getResColor(R.color.color_theme), 45.0F);
                // The button label is the text followed by a space and the text_ic_right string
                // resource.
                String startTxt = String.format("立即体验 %s", getString(R.string.text_ic_right));
                tvStart.setText(startTxt);
                tvStart.setTextColor(0xFFFFFFFF);
                // The size is given in raw pixels, the same unit as the 326 by 90 layout size
                // below.
                tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                tvStart.setOnClickListener(this);
                tvStart.setGravity(Gravity.CENTER);
                tvStart.setPadding(0, 0, 0, 6);
                RelativeLayout.LayoutParams layoutParams = new AutoRelativeLayout.LayoutParams(326, 90);
                // The 326 by 90 button is centred horizontally and sits 150 above the bottom edge.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.bottomMargin = 150;
                tvStart.setLayoutParams(layoutParams);
                relativeLayout.addView(tvStart);
                com.zhy.autolayout.utils.AutoUtils.auto(tvStart);

                views.add(relativeLayout);
            } else {
                views.add(imageView);
            }
        }

        // Passing true makes the pager draw pages in reverse order while the transformer animates
        // each swipe.
        viewPager.setPageTransformer(true, new PageEffectTransformer());
        viewPager.setAdapter(new ViewListAdapter(views));
    }

    @Override
    public void onClick(View v) {
        // Reached only from the start button on the last guide page.
        launchActivity(MainActivity.class, true);
    }
}
