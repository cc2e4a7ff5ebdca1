/*
 * Activity that passes each activity result to its base class first and then to UMShareAPI, so the
 * Umeng social SDK receives the same result.
 */
package com.zenlelix.supplychain.ui.own;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.zenlelix.supplychain.ui.common.PushBaseActivity;

public class OwnActivity extends PushBaseActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
