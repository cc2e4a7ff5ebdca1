/*
 * Binds and then unbinds QQ on the account-bind screen reached from the logged-in main screen,
 * using the QQ profile the test puts in system properties before login. After each tap it waits
 * for the bind label to change, then checks the server store's other_login table: one row carrying
 * the set openid after binding, and none after unbinding.
 */
package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** J33: QQ is bound to the account through the sign-in service, then unbound. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountBindTest extends JobTest {

    /**
     * Clears both profile properties after every test, so no later test starts with this QQ
     * profile already set.
     */
    @After
    public void forgetProfile() {
        System.clearProperty("umeng.profile.QQ.openid");
        System.clearProperty("umeng.profile.QQ.accessToken");
    }

    @Test
    public void qqIsBoundThenUnbound() throws Exception {
        System.setProperty("umeng.profile.QQ.openid", "qq-openid-1");
        System.setProperty("umeng.profile.QQ.accessToken", "qq-token-1");
        Activity main = login("13800000051");
        main.findViewById(R.id.lin_own_accout_bind).performClick();
        Activity own = next(main);
        waitUntil(MineTest.shows(own, R.id.tv_bind_qq_certification, "未绑定"));
        own.findViewById(R.id.lin_qq).performClick();
        waitUntil(MineTest.shows(own, R.id.tv_bind_qq_certification, "已绑定"));
        screenshot(own, "j33-bound");
        assertEquals("qq-openid-1", server.store().table("other_login").all().get(0).get("openid"));
        own.findViewById(R.id.lin_qq).performClick();
        waitUntil(MineTest.shows(own, R.id.tv_bind_qq_certification, "未绑定"));
        assertEquals(0, server.store().table("other_login").all().size());
    }
}
