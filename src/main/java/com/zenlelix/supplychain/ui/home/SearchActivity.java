/*
 * Activity on PushBaseActivity that reports isAboveLollipop as true and passes activity results
 * straight to the base class.
 */
package com.zenlelix.supplychain.ui.home;

import android.content.Intent;

import com.zenlelix.supplychain.ui.common.PushBaseActivity;

public class SearchActivity extends PushBaseActivity{
    @Override
    protected boolean isAboveLollipop() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
