/*
 * An activity built on PushBaseActivity whose onActivityResult override only passes the call to
 * its superclass.
 */
package com.zenlelix.supplychain.ui.logistics;

import android.content.Intent;

import com.zenlelix.supplychain.ui.common.PushBaseActivity;

public class LogisticsAct extends PushBaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
