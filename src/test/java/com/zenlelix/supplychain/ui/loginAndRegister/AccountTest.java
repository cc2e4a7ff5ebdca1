/*
 * Drives the account screens end to end against the test server: password and SMS login, QQ and
 * WeChat login with registration and binding, registration, password reset and change, and logout.
 * Each test seeds an account through the register API in signUp, opens the login screen as a guest
 * from the main screen's Mine tab, and then follows the activities each click starts. Results are
 * checked three ways: in the login token held in shared preferences, in toasts, and in the
 * server's store tables. The QQ and WeChat profiles come from system properties, which are cleared
 * after each test.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlelix.supplychain.backend.Store;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J21-J25: log in by password and by SMS, QQ/WeChat login and binding, register, reset or change the password, log out. */
public class AccountTest extends JobTest {

    /**
     * The phone of the account that signUp creates and that most tests log in with.
     */
    private static final String PHONE = "13800000001";

    /** An account for PHONE, password 123456, made as the app's register call makes it (optionally bound to QQ/WeChat). */
    private void signUp(String login, String openid) throws Exception {
        // The same password goes in twice, as password and confirmation. A non-empty login and
        // openid pair binds the new account to that QQ or WeChat profile.
        api("register", "user_phone", PHONE, "phone_captcha", registerCode(PHONE), "user_password", "123456", "user_com_passwd", "123456", "class_id_str", "1",
                "login", login, "openid", openid);
    }

    /**
     * The QQ and WeChat test sets these properties. They are cleared after every test so that a
     * later test does not find a social profile already present.
     */
    @After
    public void signOutOfQqAndWeChat() {
        for (String key : new String[]{"QQ.openid", "QQ.accessToken", "WEIXIN.openid", "WEIXIN.accessToken"})
            System.clearProperty("umeng.profile." + key);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so the work the click starts runs before the caller looks at the
     * result.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * The login token the app stores. An empty string means nobody is logged in, which is how the
     * tests detect a logout.
     */
    private String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).getString("s_user_token", "");
    }

    /** Waits until the activity starts another one, and starts that. */
    private Activity waitNext(final Activity from) throws Exception {
        // Only peeks, so the started intent stays queued for next() to consume and launch.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    /** The main screen as the guide opens it; the Mine tab of a guest opens the login screen. */
    private Activity openLogin() throws Exception {
        // Started without a login, the Mine tab must lead to the login screen.
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.rl_mine);
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** The SMS login screen, opened from the login screen. */
    private Activity openSmsLogin() throws Exception {
        Activity login = openLogin();
        click(login, R.id.tv_login_dynamic);
        return next(login);
    }

    /** Logs in by password on the login screen; answers the main screen that opens. */
    private Activity logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.btn_login);
        Activity home = waitNext(login);
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        return home;
    }

    /** Clicks the item of that title in the menu of the fragment's bar. */
    private void menu(Activity a, Class<?> fragment, String title) {
        // The fragment must have been added with its simple class name as tag. Every menu item
        // whose title matches is clicked, not only the first one.
        Menu m = ((Toolbar) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName())
                .getView().findViewById(R.id.bz_flexible_bar)).getMenu();
        for (int i = 0; i < m.size(); i++)
            if (title.equals(m.getItem(i).getTitle().toString()))
                m.performIdentifierAction(m.getItem(i).getItemId(), 0);
        idle();
    }

    /** Waits for the category grid of the registration, and picks its first category. */
    private void pickCategory(Activity a) throws Exception {
        // The grid fills after the categories are loaded, so the test waits for a first child
        // before clicking position 0.
        final GridView grid = (GridView) a.findViewById(R.id.gv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Confirming the pick finishes registration. The registration test then expects
        // class_id_str "1" for this first category.
        menu(a, InterestTagFragment.class, "完成");
    }

    /**
     * Waits for the toast confirming the code was sent. Callers then read that code back from the
     * server's store.
     */
    private void sendCode(Activity a, int button) throws Exception {
        click(a, button);
        waitForToast("验证码已发送至您的手机");
    }

    @Test
    public void logInByPasswordAndBySms() throws Exception {
        signUp("", "");
        // The company is renamed straight in the store, so the home screen can only show this name
        // if it was loaded from the server.
        server.store().table("company").all().get(0).put("company_name", "冷链食品公司");
        Activity login = openLogin();
        // An unknown phone must be refused with an error toast before the valid login is tried on
        // the same screen.
        type(login, R.id.et_login_account, "13900000009");
        type(login, R.id.et_login_pwd, "123456");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");
        // Polls because the home screen fills the company name after a server answer.
        final Activity home = logIn(login, PHONE, "123456");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "冷链食品公司".equals(((TextView) home.findViewById(R.id.tv_name)).getText().toString());
            }
        });
        // SMS login with the code the server sent to the phone.
        String first = token();
        // The login screen is still alive after the password login, so it is reused to reach SMS
        // login.
        click(login, R.id.tv_login_dynamic);
        Activity sms = next(login);
        // The SMS screen opens with the phone from the last login already filled in.
        assertEquals(PHONE, ((TextView) sms.findViewById(R.id.et_dynamic_account)).getText().toString());
        assertEquals("获取验证码 密码登录", ((TextView) sms.findViewById(R.id.btn_dynamic_verify)).getText() + " "
                + ((TextView) sms.findViewById(R.id.tv_dynamic_login)).getText());
        sendCode(sms, R.id.btn_dynamic_verify);
        // The code the server recorded for this phone under the login purpose.
        type(sms, R.id.et_dynamic_verify, server.store().smsCode(PHONE, "captcha_login"));
        click(sms, R.id.btn_dynamic_login);
        assertTrue(waitNext(sms) instanceof MainActivity);
        // A fresh login must issue a new token, different from the one the password login stored.
        assertTrue(!token().isEmpty() && !token().equals(first));
    }

    @Test
    public void qqAndWeChatLogInRegisterAndBind() throws Exception {
        // The profiles that the QQ and WeChat login flows return. The QQ openid matches the
        // account bound in signUp below.
        System.setProperty("umeng.profile.QQ.openid", "qq0001");
        System.setProperty("umeng.profile.QQ.accessToken", "qq-access");
        System.setProperty("umeng.profile.WEIXIN.openid", "wx0002");
        System.setProperty("umeng.profile.WEIXIN.accessToken", "wx-access");
        signUp("qq", "qq0001");
        // 200: a bound QQ account logs in.
        Activity sms = openSmsLogin();
        click(sms, R.id.lin_dynamic_qq);
        assertTrue(waitNext(sms) instanceof MainActivity);
        assertTrue(!token().isEmpty());
        // 500: a new WeChat user completes his profile, picks categories and is registered.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().clear().commit();
        // Prefs were cleared, so the app is logged out and the Mine tab leads to login again.
        final Activity wechat = openSmsLogin();
        click(wechat, R.id.lin_dynamic_we_chat);
        // The profile form appears after the WeChat answer, and its name field is prefilled from
        // the WeChat openid.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) wechat.findViewById(R.id.et_material_name);
                return name != null && "微信用户0002".equals(name.getText().toString());
            }
        });
        type(wechat, R.id.et_material_phone, "13800000002");
        type(wechat, R.id.et_material_pwd, "secret2");
        click(wechat, R.id.btn_material_next);
        pickCategory(wechat);
        assertTrue(waitNext(wechat) instanceof MainActivity);
        // The WeChat registration is the second other_login row, after the QQ binding made by
        // signUp.
        Store.Rec wx = server.store().table("other_login").all().get(1);
        assertEquals("wx0002", wx.get("openid"));
        // 300: the WeChat account has no phone (any more): it is bound to an existing account by SMS.
        server.store().table("user").all().get(1).put("user_phone", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().clear().commit();
        sms = openSmsLogin();
        click(sms, R.id.lin_dynamic_we_chat);
        Activity bind = waitNext(sms);
        type(bind, R.id.et_register_account, PHONE);
        sendCode(bind, R.id.btn_register_verify);
        type(bind, R.id.et_register_verify, server.store().smsCode(PHONE, "captcha_login"));
        click(bind, R.id.btn_bind);
        assertTrue(waitNext(bind) instanceof MainActivity);
        assertTrue(ShadowToast.showedToast("绑定成功"));
        wx = server.store().table("other_login").all().get(1);
        assertEquals("wx0002", wx.get("openid"));
        // Binding moves the WeChat login to the first user, the PHONE account.
        assertEquals(server.store().table("user").all().get(0).get("user_id"), wx.get("user_id"));
    }

    @Test
    public void registerWithSmsCodeThenLoggedIn() throws Exception {
        signUp("", "");
        // PHONE already has an account, so asking for a registration code must redirect to SMS
        // login instead of sending one.
        Activity login = openLogin();
        type(login, R.id.et_login_account, PHONE);
        click(login, R.id.tv_login_register);
        Activity reg = next(login);
        // A phone that has an account already goes to the SMS login.
        click(reg, R.id.btn_register_verify);
        Activity sms = waitNext(reg);
        assertEquals(PHONE, ((TextView) sms.findViewById(R.id.et_dynamic_account)).getText().toString());
        // The register screen is still alive underneath and is reused with a new phone.
        type(reg, R.id.et_register_account, "13800000002");
        sendCode(reg, R.id.btn_register_verify);
        // After 62 000 ms the button is back to the label it had before a code was sent.
        pass(62000);
        assertEquals("获取验证码", ((TextView) reg.findViewById(R.id.btn_register_verify)).getText().toString());
        // Codes are stored per phone and purpose, here the register purpose.
        type(reg, R.id.et_register_verify, server.store().smsCode("13800000002", "register"));
        click(reg, R.id.btn_regist);
        type(reg, R.id.et_register_name, "李四");
        type(reg, R.id.et_register_pwd, "secret2");
        click(reg, R.id.btn_register_next);
        pickCategory(reg);
        assertTrue(waitNext(reg) instanceof MainActivity);
        // Row 0 is the signUp account, so row 1 is the user registered through the screens.
        final Store.Rec user = server.store().table("user").all().get(1);
        assertEquals("李四", user.get("user_name"));
        assertEquals("1", user.get("class_id_str"));
        assertTrue(!token().isEmpty());
        // The password is not kept on the device; the registration record is the new user's.
        assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).contains("s_pwd"));
        // The extension record is written after the main screen opens, so the test polls for it
        // and checks that it belongs to the new user.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store().table("user_extend").all().isEmpty()
                        && user.get("user_id").equals(server.store().table("user_extend").all().get(0).get("user_id"));
            }
        });
    }

    @Test
    public void resetForgottenPasswordThenChangeIt() throws Exception {
        signUp("", "");
        Activity login = openLogin();
        type(login, R.id.et_login_account, PHONE);
        click(login, R.id.tv_login_forget);
        Activity forget = next(login);
        // The forgot screen's code and reset buttons show the expected labels before any code is
        // sent.
        assertEquals("获取验证码 重置", ((TextView) forget.findViewById(R.id.btn_forget_verify)).getText() + " "
                + ((TextView) forget.findViewById(R.id.btn_reset)).getText());
        sendCode(forget, R.id.btn_forget_verify);
        // The reset code is read under its own purpose, forgot_passwd.
        type(forget, R.id.et_forget_verify, server.store().smsCode(PHONE, "forgot_passwd"));
        type(forget, R.id.et_forget_pwd, "newpass1");
        click(forget, R.id.btn_reset);
        waitForToast("密码修改成功");
        // The first login screen is reused. Logging in with the new password proves the reset took
        // effect.
        Activity home = logIn(login, PHONE, "newpass1");
        // Settings, change password: the user is logged out.
        click(home, R.id.tv_setting);
        Activity settings = next(home);
        click(settings, R.id.rel_setting_change_password);
        Activity modify = next(settings);
        type(modify, R.id.et_modify_pwd_old, "newpass1");
        type(modify, R.id.et_modify_pwd, "newpass2");
        type(modify, R.id.et_modify_pwd_new, "newpass2");
        click(modify, R.id.btn_modify_pwd);
        waitForToast("密码修改成功，请重新登录");
        // Changing the password logs the user out by clearing the stored token, which can happen
        // after the toast.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return token().isEmpty();
            }
        });
        // Logging in again with the changed password proves the change reached the server.
        logIn(openLogin(), PHONE, "newpass2");
    }

    @Test
    public void logOutFromSettings() throws Exception {
        Activity home = login(PHONE);
        String token = token();
        click(home, R.id.tv_setting);
        Activity settings = next(home);
        click(settings, R.id.btn_setting_edit);
        // Confirms logout in the dialog the button raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(waitNext(settings) instanceof LoginActivity);
        assertTrue(token().isEmpty());
        // The api helper signals a server error by throwing AssertionError. The old token must now
        // be refused with a message containing 1100. If the call succeeds, the
        // IllegalStateException escapes the catch and fails the test.
        try {
            api("userInfo", "user_token", token);
            throw new IllegalStateException("the token still works");
        } catch (AssertionError e) {
            assertTrue(e.getMessage().contains("1100"));
        }
        // The main screen from before the logout now treats the user as a guest.
        click(home, R.id.rl_mine);
        assertTrue(next(home) instanceof LoginActivity);
    }
}
