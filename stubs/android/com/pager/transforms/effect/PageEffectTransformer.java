// Stand-in for PageEffectTransformer: a ViewPager page effect that shrinks and fades pages as they leave the centre.
package com.pager.transforms.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageEffectTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - 0.15f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * offset);
    }
}
