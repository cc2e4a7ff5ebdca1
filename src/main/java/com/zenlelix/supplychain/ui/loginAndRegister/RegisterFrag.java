/*
 * Drives the phone-registration screen: the user enters a phone number, requests a verification
 * code, then passes the number and code on to RegisterCompleteFragment. A successful code request
 * stores the send time in preferences and starts a countdown. During the countdown the fragment
 * itself is the Runnable, reposting itself every second until the code button re-enables. initData
 * reads the stored time, so a countdown resumes when the screen is reopened. onDestroy removes the
 * pending callback so no tick runs after teardown.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.ShoppingAct;

import java.util.Locale;
import java.util.Map;

public class RegisterFrag extends BaseRequestFragment implements View.OnClickListener, Runnable {

    /**
     * Seconds left before the code button re-enables. It is set to 60 on a send, or to the
     * remaining time in initData, and drops by one on each tick in run.
     */
    private long countdownSeconds;
    @Override
    protected void initData(Bundle savedInstanceState) {
        setOnClickListenerByIds(this, new int[]{R.id.btn_register_verify,R.id.btn_regist,R.id.iv_register_account_close,R.id.btn_login});
        // An optional s_phone argument prefills the account field and switches the label to one
        // prompt text; without the argument the label shows the other prompt.
        String s_phone = (String) readArguments(new String[]{"s_phone"}).get("s_phone");
        if(!EmptyCheck.isEmpty(new Object[]{s_phone})){
            setViewText(findView(R.id.et_register_account), s_phone);
            setViewText(findView(R.id.tv_register_name), "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        }else{
            setViewText(findView(R.id.tv_register_name), "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
        }
        ((EditText) findView(R.id.et_register_account)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the account field has text; tapping it empties
                // the field.
                setViewVisibility(R.id.iv_register_account_close, s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Pairs the account field with 11 and the code field with 4 to drive the register button's
        // enabled state. The account field alone, with 11, drives the code button.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account),(TextView) findView(R.id.et_register_verify)}, new int[]{11,4},findView(R.id.btn_regist));
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account)}, new int[]{11},findView(R.id.btn_register_verify));
        // Seconds since the last code send, from the timestamp that onResult stores. For example,
        // a send 15 seconds ago gives 15, so the countdown resumes at 60 - 15 = 45.
        long time = (System.currentTimeMillis() - (Long)readPreferences("ui_display", new String[]{"l_verify_code_time_60"}).get("l_verify_code_time_60"))/1000;
        if(time < 60){
            countdownSeconds = 60 - time;
            startVerifyCountdown();
        }
    }

    @Override
    protected void initView() {
        setBarTitle("\u6ce8\u518c");
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account),(TextView) findView(R.id.et_register_verify)}, new int[]{11,4},findView(R.id.btn_regist));
        ViewUtil.setRoundBackground(findView(R.id.btn_regist), getResColor(R.color.color_24c360), 96F);
        ViewUtil.setViewDrawableBackground(findView(R.id.btn_login), ViewUtil.createRoundDrawable(getResColor(R.color.color_FFFFFF),96F,getResColor(R.color.color_24c360),4), null, null, null);
        ViewUtil.setTextStyle((TextView) findView(R.id.btn_register_verify), getResColor(R.color.color_theme), 1, 1, getResColor(R.color.color_cccccc));
        ViewUtil.setViewDrawableBackground(findView(R.id.btn_register_verify), ViewUtil.createRoundDrawable(0, 10F,getResColor(R.color.color_theme),1), null, null,ViewUtil.createRoundDrawable(0, 10F,getResColor(R.color.color_cccccc),1));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_register_verify:
                // Asks the server to send a registration code to the entered number; the reply
                // arrives in onResult or showFailure.
                request(ApiUrls.buildUrl("phoneCaptcha"), new ParamMap(new String[]{"user_phone", "type"},
                        new String[]{getViewText(R.id.et_register_account), "register"}));
                break;
            case R.id.btn_regist:
                // Hands the number and code to RegisterCompleteFragment with request code 1; an OK
                // result clears the form in onActivityResult.
                startFragmentForResult(new RegisterCompleteFragment().
                        withArguments(new String[]{"s_mobile", "s_captcha"}, new Object[]{getViewText(R.id.et_register_account), getViewText(R.id.et_register_verify)}),1);
                break;
            case R.id.btn_login:
                navigateBack(true);
                break;
            case R.id.iv_register_account_close:
                EditText account = findView(R.id.et_register_account);
                account.getText().clear();
                break;
        }
    }

    @Override
    public void onResult(String result,int what, Object... metas) {
        logMessage("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u60a8\u7684\u624b\u673a");
        writePreferences("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
        countdownSeconds = 60;
        // Removing any pending tick before starting keeps only one self-posting chain alive; two
        // chains would each decrement the counter and halve the visible interval.
        removeCallbacks(this);
        startVerifyCountdown();
    }

    @Override
    public void showFailure(String result,int what, Object... metas) {
        super.showFailure(result,what,metas);
        Map object = JsonUtil.parseMap(result);
        String message = DataUtil.asString(object.get("msg"));
        // When the failure message contains this text, the screen opens DynamicLoginFragment
        // inside ShoppingAct and carries the entered number as s_phone.
        if(message.contains("\u624b\u673a\u53f7\u7801\u5df2\u7ecf\u5b58\u5728")){
            launchActivity(ShoppingAct.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone"}, new Object[]{"key_ultimate_frag_jump",DynamicLoginFragment.class,getViewText(R.id.et_register_account)},false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消倒计时
        removeCallbacks(this);
    }

    //开始计时
    protected void startVerifyCountdown() {
        //开始计时
        postDelayed(this, 1000);
        //禁用按钮
        setViewEnabled(R.id.btn_register_verify, false);
        ViewUtil.setTextColor((TextView) findView(R.id.btn_register_verify), getResColor(R.color.color_24c360));
        ViewUtil.setViewDrawableBackground(findView(R.id.btn_register_verify), ViewUtil.createRoundDrawable(0, 10F,getResColor(R.color.color_theme),1), null, null,null);
    }

    @Override
    public void run() {
        // Starting from 60, the button shows 60 down to 1, one value per second. The tick that
        // finds 0 restores the label and re-enables the button, about 61 seconds after the send.
        if(countdownSeconds <= 0){
            //取消定时器
            removeCallbacks(this);
            setViewText(R.id.btn_register_verify, "\u83b7\u53d6\u9a8c\u8bc1\u7801");
            setViewEnabled(R.id.btn_register_verify, true);
        }else{
            setViewText(R.id.btn_register_verify, String.format(Locale.SIMPLIFIED_CHINESE,"%d\u79d2", countdownSeconds));
            postDelayed(this, 1000);
            // The decrement comes after the repost, so the current value is shown first and the
            // next tick sees the lower one.
            countdownSeconds--;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_register;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the account, code and password fields when the started fragment returns
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            setTexts(new int[]{R.id.et_register_account, R.id.et_register_verify,R.id.et_pwd}, new Object[]{"","",""});
        }
    }

}
