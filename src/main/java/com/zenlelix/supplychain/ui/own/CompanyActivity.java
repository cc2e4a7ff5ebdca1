/*
 * Sets up a PushBaseActivity screen whose status bar is translucent, in light mode and colored
 * from the d_shape_color drawable; onActivityResult only defers to the base class, and
 * isAboveLollipop returns true.
 */
package com.zenlelix.supplychain.ui.own;

import android.content.Intent;

import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.PushBaseActivity;
import com.zenlelix.supplychain.ui.common.StatusBarUtils;

public class CompanyActivity extends PushBaseActivity {

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtils.translucent(this);
        StatusBarUtils.lightMode(this);
        StatusBarUtils.setColor(this, R.drawable.d_shape_color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected boolean isAboveLollipop() {
        return true;
    }
}
