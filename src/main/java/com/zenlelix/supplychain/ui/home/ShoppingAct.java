/*
 * Host activity that SupplyListFrag launches with GoodsDetailFrag as the class to show. It adds
 * only an onActivityResult override that forwards to PushBaseActivity.
 */
package com.zenlelix.supplychain.ui.home;

import android.content.Intent;

import com.zenlelix.supplychain.ui.common.PushBaseActivity;

public class ShoppingAct extends PushBaseActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
