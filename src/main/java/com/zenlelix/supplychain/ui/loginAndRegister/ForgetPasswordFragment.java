/*
 * Drives a phone-captcha password reset: one button asks the server for a captcha, and the other
 * sends phone, captcha and new password in a single edit request. Results return through onResult
 * by request tag: tag 1 starts a 60-second resend countdown, the untagged reset reply either logs
 * out (tag 2) or posts an event and goes back, and tag 2 finishes the other activities. The
 * countdown is the fragment posting itself as a Runnable once per second, with countdownSeconds as
 * the shared remaining time. The send time is stored in preferences, so a reopened screen resumes
 * the remaining seconds instead of enabling resend at once.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 重置密码
 */
public class ForgetPasswordFragment extends BaseRequestFragment implements OnClickListener, Runnable {

    //倒计时
    private long countdownSeconds;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_forget_pwd;
    }

    @Override
    public void onResult(String result, int tag, Object... extra) {
        // Tag 1 is the captcha request and tag 2 the logout; the reset request passes no tag, so
        // its reply lands in default.
        switch (tag) {
            case 1:
                logMessage("验证码已发送至您的手机");

                //倒计时60秒重新发送验证码
                writePreferences("ui_display", new String[]{"l_verify_code_time_60"},
                        new Object[]{System.currentTimeMillis()});
                // The stored timestamp lets initData rebuild the countdown; this field drives the
                // one running now.
                countdownSeconds = 60;
                // Dropping any pending tick first keeps a single chain of run() calls; two chains
                // would each decrement and the count would fall two per second.
                removeCallbacks(this);
                startCountdown();
                break;
            case 2:
                logout();
                AppManager.getInstance().finishAllExcept(
                        new Class[]{ClassHolder.registeredClass});
                break;
            default:
                // The server's "msg" text is shown as is, whatever the reset outcome.
                Map<String, Object> responseMap = JsonUtil.parse(result);
                logMessage(DataUtil.toStr(responseMap.get("msg")));

                int type = (int) readArguments(
                        new String[]{"i_type"}).get("i_type");

                // With i_type 1 the account was locked to the stored user, so the reset is
                // followed by a server logout whose reply (tag 2) closes every activity except the
                // registered class; other types notify listeners of the reset and pop back.
                if (type == 1) {
                    request(ApiUrls.buildUrl("loginOut"),
                            new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 2);
                } else {
                    EventBus.getDefault().post(EventMessage.create("event_reset_pass", 800009));
                    navigateBack(true);
                }
                break;
        }

    }

    @Override
    protected void initView() {
        int type = (int) readArguments(
                new String[]{"i_type"}).get("i_type");
        // Type 2 relabels the screen as a reset, and any other value keeps the recover-password
        // title with the layout's own texts.
        if (type == 2) {
            setBarTitle("重置密码");
            setViewText(R.id.tv_tip, "根据手机号重置密码");
            setViewText(R.id.btn_reset, "重置");
        } else {
            setBarTitle("找回密码");
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setOnClickListenerByIds(this, R.id.btn_forget_verify, R.id.btn_reset);

        String s_phone = (String) readArguments(new String[]{"s_phone"})
                .get("s_phone");
        // A phone passed in by the caller pre-fills the account field; an empty value leaves it
        // untouched.
        if (!EmptyCheck.isEmpty(s_phone))
            setViewText(findView(R.id.et_forget_account), s_phone);

        int type = (int) readArguments(
                new String[]{"i_type"}).get("i_type");
        // For type 1 the account comes from the stored user info, and a null key listener makes
        // the field read-only so the captcha goes to that phone.
        if (type == 1) {
            setViewText(findView(R.id.et_forget_account), readPreferences(
                    "user_info", new String[]{"s_account"})
                    .get("s_account"));
            ((EditText) findView(R.id.et_forget_account)).setKeyListener(null);
        }

        //重置密码按钮状态
        InputUtil.bindEnableByLength(
                new TextView[]{(TextView) findView(R.id.et_forget_account),
                        (TextView) findView(R.id.et_forget_verify),
                        (TextView) findView(R.id.et_forget_pwd)},
                new int[]{11, 4, 6}, findView(R.id.btn_reset));
        // The reset button gets a green and a grey rounded drawable, radius 96, for its view
        // states.
        ViewUtil.setStateDrawables(
                findView(R.id.btn_reset),
                ViewUtil.createDrawable(getResColor(R.color.color_24c360),
                        96.0F), null, null, ViewUtil.createDrawable(
                        getResColor(R.color.color_cccccc), 96.0F));

        //获取验证码按钮状态
        ViewUtil.setTextStyle((TextView) findView(R.id.btn_forget_verify),
                getResColor(R.color.color_theme),
                1, 1, getResColor(R.color.color_cccccc));
        ViewUtil.setStateDrawables(
                findView(R.id.btn_forget_verify),
                ViewUtil.createDrawable(0, 10.0F,
                        getResColor(R.color.color_theme), 1), null,
                null,
                ViewUtil.createDrawable(0, 10.0F,
                        getResColor(R.color.color_cccccc), 1));

        // The captcha button's enabled state is tied only to the account field, with length 11,
        // independently of the reset binding above.
        InputUtil.bindEnableByLength(
                new TextView[]{(TextView) findView(R.id.et_forget_account)},
                new int[]{11}, findView(R.id.btn_forget_verify));

        // Elapsed milliseconds since the last send, cut to whole seconds below; for example, a
        // send 25 s ago gives 60 − 25 = 35 seconds left, and 60 s or more leaves the button as set
        // up above.
        long time = System.currentTimeMillis() - (long) readPreferences("ui_display",
                new String[]{"l_verify_code_time_60"})
                .get("l_verify_code_time_60");
        time /= 1000;
        if (time < 60) {
            countdownSeconds = 60 - time;
            startCountdown();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, 1, Menu.NONE, "登录").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow keeps the base behaviour; the only other item is the login entry added
        // above, which just returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        navigateBack(true);// 返回
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //获取验证码
            case R.id.btn_forget_verify:
                request(ApiUrls.buildUrl("phoneCaptcha"),
                        new ParamMap(new String[]{"user_phone",
                                "type"}, new String[]{
                                getViewText(R.id.et_forget_account),
                                "forgot_passwd"}), 1);

                break;
            //重置，先校验验证码
            case R.id.btn_reset:
                String tag = DataUtil.toStr(readArguments(new String[]{
                        "s_modify_pwd"}).get("s_modify_pwd"));
                // Both branches send the same edit request with phone, captcha and new password,
                // and no tag.
                if (!EmptyCheck.isEmpty(tag)) {
                    request(ApiUrls.buildUrl("forgotPasswdEdit"),
                            new ParamMap(new String[]{"user_phone",
                                    "phone_captcha", "new_passwd"},
                                    new String[]{
                                            getViewText(R.id.et_forget_account),
                                            getViewText(R.id.et_forget_verify),
                                            getViewText(R.id.et_forget_pwd)}));
                } else {
                    request(ApiUrls.buildUrl("forgotPasswdEdit"),
                            new ParamMap(new String[]{"user_phone",
                                    "phone_captcha", "new_passwd"},
                                    new String[]{
                                            getViewText(R.id.et_forget_account),
                                            getViewText(R.id.et_forget_verify),
                                            getViewText(R.id.et_forget_pwd)}));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops run() from updating views after the fragment is gone.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Reaching zero restores the button's label and enables it again, and no further tick is
        // posted.
        if (countdownSeconds <= 0) {
            removeCallbacks(this);
            setViewText(R.id.btn_forget_verify, "获取验证码");
            setViewEnabled(R.id.btn_forget_verify, true);
            return;
        }

        // The label shows the value before the decrement: starting from 60, ticks show 60 down to
        // 1, and the tick after "1" resets the button, about 61 s after the send.
        setViewText(R.id.btn_forget_verify, String.format(Locale.SIMPLIFIED_CHINESE,
                "%d秒", countdownSeconds));
        postDelayed(this, 1000);
        --countdownSeconds;
    }

    /**
     * Schedules the first tick one second ahead, so the label keeps its current text for that
     * second, and disables the button with a green text colour for the duration.
     */
    protected void startCountdown() {
        postDelayed(this, 1000);
        setViewEnabled(R.id.btn_forget_verify, false);

        ViewUtil.setTextColor((TextView) findView(R.id.btn_forget_verify), getResColor(R.color.color_24c360));

        // Only the first state slot gets a drawable here, a theme-coloured outline with radius 10
        // and width 1.
        ViewUtil.setStateDrawables(findView(R.id.btn_forget_verify),
                ViewUtil.createDrawable(0, 10.0F, getResColor(R.color.color_theme), 1), null,
                null, null);
    }
}
