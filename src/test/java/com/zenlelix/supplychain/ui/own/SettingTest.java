/*
 * Checks the settings screen and the help and level pages reached from the mine tab. The first
 * test switches push off and back on, clears the cache, opens the theme page and follows about
 * through to the agreement. The second submits feedback and then opens the level page in a web
 * view. Results are read from toasts, labels, the push library's state and the server store.
 */
package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J34: settings (push, cache, theme), about and the agreement, help and feedback, the level page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends JobTest {

    @Test
    public void settingsSwitchPushClearCacheAndShowAboutAndAgreement() throws Exception {
        Activity main = login("13800000061");
        main.findViewById(R.id.tv_setting).performClick();
        Activity own = next(main);
        SwitchCompat push = (SwitchCompat) own.findViewById(R.id.sw);
        // Push starts enabled. The first tap stops it, and the tap near the end turns it back on,
        // so the push state ends as it began.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        own.findViewById(R.id.rel_setting_clean).performClick();
        assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label must read 0.0B.
        assertEquals("0.0B", ((TextView) own.findViewById(R.id.tv_setting_clean)).getText().toString());
        screenshot(own, "j34-settings");
        own.findViewById(R.id.rel_setting_theme).performClick();
        // The theme row starts an activity whose shown fragment is the theme page. The logout text
        // is then looked up on the settings screen itself.
        assertTrue(shown(next(own)) instanceof ThemeSettingFrag);
        assertNotNull(findText(own.getWindow().getDecorView(), "退出登录"));
        tap(own.getWindow().getDecorView(), "关于我们");
        final Activity about = next(own);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(android.R.id.text1).performClick();
        // Waits until the about screen has queued a started activity, then opens it as the
        // agreement screen.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(about).peekNextStartedActivity() != null;
            }
        });
        Activity agreement = next(about);
        waitForText(agreement, "用户协议");
        screenshot(agreement, "j34-agreement");
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void helpListStaysAfterFeedbackAndLevelPageLoads() throws Exception {
        Activity main = login("13800000062");
        main.findViewById(R.id.lin_own_feed_back).performClick();
        Activity own = next(main);
        waitForText(own, "如何进行企业认证？");
        own.findViewById(R.id.tv_submit_feed).performClick();
        // Empty feedback gives the prompt toast. Filled feedback gives the thanks toast and a
        // feedback row with exactly that question_body.
        waitForToast("请输入反馈内容");
        ((EditText) own.findViewById(R.id.et_feed)).setText("希望增加冻品分类");
        own.findViewById(R.id.tv_submit_feed).performClick();
        waitForToast("提交成功，感谢您的反馈");
        screenshot(own, "j34-help");
        // The help list must still be on screen after submitting.
        assertNotNull(findText(own.getWindow().getDecorView(), "如何进行企业认证？"));
        assertEquals("希望增加冻品分类", server.store().table("feedback").all().get(0).get("question_body"));
        tap(main.getWindow().getDecorView(), "会员等级");
        Activity web = next(main);
        WebView view = webView(web.getWindow().getDecorView());
        String url = shadowOf(view).getLastLoadedUrl();
        // The level page URL must start with the configured base URL plus /mobile/own/level and
        // carry a user_token parameter. A JavaScript interface named weili must be registered on
        // the web view.
        assertTrue(url, url.startsWith(ApiUrls.baseUrl + "/mobile/own/level") && url.contains("user_token="));
        assertNotNull(shadowOf(view).getJavascriptInterface("weili"));
    }
}
