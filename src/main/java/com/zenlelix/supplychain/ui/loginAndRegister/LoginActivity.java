/*
 * Opens the login flow: it sets a light status bar and starts LoginFragment. It also forwards
 * activity results to UMShareAPI, so the social logins started by the login fragments get their
 * callbacks.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quavitec.bzframeworkui.BZPresentActivity;
import com.umeng.socialize.UMShareAPI;
import com.zenlelix.supplychain.ui.common.StatusBarUtils;

public class LoginActivity extends BZPresentActivity {

    @Override
    protected boolean isAboveLollipop() {
        // Despite the method name, this returns true only on API 23 or higher.
        return Build.VERSION.SDK_INT >= 23;
    }

    @Override
    public void handleIntent(Bundle savedInstanceState) {
        initStatusBar();
        startFragment(new LoginFragment());
    }
    protected void initStatusBar() {
        StatusBarUtils.lightMode(LoginActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
