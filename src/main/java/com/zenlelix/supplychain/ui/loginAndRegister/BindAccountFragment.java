/*
 * Links a phone number to a QQ or WeChat login, chosen by the s_login_type argument. The verify
 * button first asks the server whether the phone is already bound for that platform (tag 1). If it
 * is free, the fragment requests a code and sets canBind, and the default result branch starts a
 * 60-second countdown whose start time is saved in preferences. The bind button logs in with phone
 * and code (tag 2), stores the token, and loads user info (tag 3), which saves user and class data
 * and posts login events. It then asks the social SDK for platform info. Completion sends
 * addUserOtherLogin (tag 4) and opens MainActivity, while error or cancel logs out (tag 5).
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.own.HelpFeedbackFragment;
import com.zenlelix.supplychain.ui.own.OwnFrag;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BindAccountFragment extends BaseRequestFragment implements View.OnClickListener, Runnable {
    /**
     * Seconds still shown on the verify button; run() decrements it after each one-second tick and
     * stops once it reaches 0.
     */
    private long countdown;
    /**
     * Set only by the tag 1 result and false by default, so pressing bind before a successful
     * check shows the already-bound message instead of sending a request.
     */
    private boolean canBind;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_bind_count;
    }

    @Override
    protected void initView() {
        setBarTitle("绑定已有账号");
        // Prefills the phone field from the s_phone argument.
        setViewText(R.id.et_register_account, readArguments("s_phone").get("s_phone"));
        // Ties the bind button to the account field at length 11 and the code field at length 4.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account), (TextView) findView(R.id.et_register_verify)}, new int[]{11, 4}, findView(R.id.btn_bind));

        ViewUtil.setRoundBackground(findView(R.id.btn_bind), getResColor(R.color.color_24c360), 4f);
        // Styles the verify button with the theme colour for one state and grey for the other,
        // matching the drawables set on the next statement.
        ViewUtil.setTextStyle((TextView) findView(R.id.btn_register_verify), getResColor(R.color.color_theme), 1, 1,
                getResColor(R.color.color_cccccc));
        ViewUtil.setStateDrawables(findView(R.id.btn_register_verify), ViewUtil.createShape(GradientDrawable.RECTANGLE, 10f, getResColor(R.color.color_theme), 1), null,
                null, ViewUtil.createShape(GradientDrawable.RECTANGLE, 10f, getResColor(R.color.color_cccccc), 1));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setOnClickListenerByIds(this, R.id.btn_register_verify, R.id.btn_bind, R.id.iv_register_account_close, R.id.tv_contact_service);

        ((EditText) findView(R.id.et_register_account)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the phone field has text, so it never offers to
                // clear an empty field.
                setViewVisibility(R.id.iv_register_account_close, s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account), (TextView) findView(R.id.et_register_verify)}, new int[]{11, 4}, findView(R.id.btn_bind));
        // The verify button depends only on the phone field reaching 11 characters, so a code can
        // be requested before any code is typed.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_account)}, new int[]{11}, findView(R.id.btn_register_verify));

        // Resumes a countdown left over from an earlier screen by comparing the saved send time
        // with now. For example, a code sent 45 seconds ago gives passedSeconds 45 and countdown
        // 15; at 60 or more seconds the button is left as is.
        long passedSeconds = (System.currentTimeMillis() - (long) readPreferences("ui_display", "l_verify_code_time_60").get("l_verify_code_time_60")) / 1000L;
        if (passedSeconds < 60L) {
            countdown = 60L - passedSeconds;
            startCountdown();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_verify:
                request(ApiUrls.buildUrl("getIsSalfPwd"),
                        new ParamMap(new String[]{"user_phone"}, new String[]{getViewText(R.id.et_register_account)}), 1);
                break;
            case R.id.btn_bind:
                // The bind request is sent only after the tag 1 check reported the phone as free
                // for this platform.
                if (!canBind) {
                    logMessage("该手机号码已被绑定");
                } else {
                    // Logs in with phone, typed code and the device union id; the tag 2 result
                    // continues the chain.
                    request(ApiUrls.buildUrl("phoneCaptchaLogin"),
                            new ParamMap(new String[]{"user_phone", "phone_captcha", "user_unionid"},
                                    new String[]{getViewText(R.id.et_register_account), getViewText(R.id.et_register_verify),
                                            DeviceUtil.getUnionId()}), 2);
                }
                break;
            case R.id.tv_contact_service:
                addFragment(new HelpFeedbackFragment(), true);
                break;
            case R.id.iv_register_account_close:
                ((EditText) findView(R.id.et_register_account)).getText().clear();
                break;
        }
    }

    @Override
    public void showFailure(String result, int requestTag, Object... objects) {
        super.showFailure(result, requestTag, objects);
        // For any failed request other than the tag 1 check, a server message saying the phone
        // already exists switches to DynamicLoginFragment with the current phone prefilled.
        if (requestTag != 1 && DataUtil.toStr(JsonUtil.toMap(result).get("msg")).contains("手机号码已经存在")) {
            addFragment(new DynamicLoginFragment().withArguments(new String[]{"s_phone"}, new Object[]{getViewText(R.id.et_register_account)}), true);
        }
    }

    @Override
    public void onResult(String result, int requestTag, Object... objects) {
        Map<String, Object> map;
        switch (requestTag) {
            case 1:
                map = JsonUtil.toMap(result);
                // In this response "msg" carries a map of bind flags, not text.
                Map objectMap = (Map) map.get("msg");
                String loginType = DataUtil.toStr(readArguments("s_login_type").get("s_login_type"));
                // Only "qq" selects the QQ check; any other login type, including a missing one,
                // is treated as WeChat.
                if (loginType.equals("qq")) {
                    // A flag of 0 means the phone has no QQ bound yet, so a login code is
                    // requested without a request tag and binding is allowed.
                    if (DataUtil.toInt(objectMap.get("is_bind_qq")) == 0) {
                        request(ApiUrls.buildUrl("phoneCaptcha"),
                                new ParamMap(new String[]{"user_phone", "type"},
                                        new String[]{getViewText(R.id.et_register_account), "captcha_login"}));
                        // canBind turns true as soon as the code request is sent, before its
                        // response arrives.
                        canBind = true;
                    } else {
                        canBind = false;
                        logMessage("该手机号已绑定其他QQ号码");
                    }
                } else {
                    if (DataUtil.toInt(objectMap.get("is_bind_weixin")) == 0) {
                        request(ApiUrls.buildUrl("phoneCaptcha"),
                                new ParamMap(new String[]{"user_phone", "type"},
                                        new String[]{getViewText(R.id.et_register_account), "captcha_login"}));
                        canBind = true;
                    } else {
                        canBind = false;
                        logMessage("该手机号已绑定其他微信号码");
                    }
                }
                break;
            case 2:
                Map<String, Object> loginResponse = JsonUtil.toMap(result);
                Map loginResult = (Map) loginResponse.get("result");
                // Saves the returned token in app_info under s_user_token, then requests user info
                // with getUserToken().
                writePreferences("app_info", new String[]{"s_user_token"}, new Object[]{loginResult.get("user_token")});
                request(ApiUrls.buildUrl("userInfo"),
                        new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 3);
                break;
            case 3:
                //向个人页面发送事件
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(),
                        74040));
                EventBus.getDefault().post(EventMessage.create("event_login_success", 800008));
                Map<String, Object> infoMap = JsonUtil.toMap(result);
                Map resultMap = (Map) infoMap.get("result");
                String classId = DataUtil.toStr(resultMap.get("class_id_str"));
                // Only the first id and first name are kept separately. For example, "12,15" with
                // "A,B" stores 12 and A, while the full id string is saved as s_class_id_str. An
                // empty string splits into one empty element, so index 0 still exists.
                String[] classId1 = classId.split(",");
                String className = DataUtil.toStr(resultMap.get("class_id_name_str"));
                String[] className1 = className.split(",");
                String class_id_str = DataUtil.toStr(resultMap.get("class_id_str"));
                writePreferences("app_info", new String[]{"s_user_id", "s_class_id", "s_class_name", "s_class_id_str", "s_user_grade", "s_company_state"},
                        new Object[]{resultMap.get("user_id"), classId1[0], className1[0], class_id_str, resultMap.get("group_id"),
                                resultMap.get("company_state")});
                //注册别名
                JPushInterface.setAlias(getContext(), 0, DataUtil.toStr(resultMap.get("user_id")));
                String loginType1 = DataUtil.toStr(readArguments("s_login_type").get("s_login_type"));
                // Rereads the login type with the same rule as tag 1: "qq" authorizes QQ, and
                // anything else authorizes WeChat.
                if (loginType1.equals("qq")) {
                    authorizeOtherLogin(SHARE_MEDIA.QQ);
                } else {
                    authorizeOtherLogin(SHARE_MEDIA.WEIXIN);
                }
                break;
            case 4:
                // Shows the server message, then handleLoginResult(-1) opens MainActivity.
                logMessage(DataUtil.toStr(JsonUtil.toMap(result).get("msg")));
                handleLoginResult(-1);
                break;
            case 5:
                // Reached after a failed or cancelled platform authorization: it clears the push
                // alias, logs out and finishes activities of ClassHolder.registeredClass.
                JPushInterface.deleteAlias(getContext(), 0);
                logout();
                AppManager.getInstance().finishActivities(new Class[]{ClassHolder.registeredClass});
                break;
            // Any tag not listed above lands here. It records the send time under
            // l_verify_code_time_60 so initData can resume the countdown later.
            default:
                logMessage("验证码已发送至您的手机");
                writePreferences("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
                countdown = 60L;
                // Removing the pending callback before restarting keeps two runnables from ticking
                // at once, which would make the countdown run twice as fast.
                removeCallbacks(this);
                startCountdown();
                break;
        }

    }

    /**
     * Despite the parameter name, any platform can be passed; it is forwarded unchanged to
     * getPlatformInfo.
     */
    private void authorizeOtherLogin(SHARE_MEDIA weixin) {
        //绑定友盟
        UMShareConfig config = new UMShareConfig();
        // Asks for authorization whenever platform info is fetched.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getContext()).setShareConfig(config);
        UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), weixin, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
                // Compares the platform's string form; only "QQ" and "WEIXIN" send a request, so
                // any other platform results in nothing being sent.
                String platType = DataUtil.toStr(media);
                if (platType.equals("QQ")) {
                    request(ApiUrls.buildUrl("addUserOtherLogin"),
                            new ParamMap(new String[]{"user_token", "access_token", "openid", "login"},
                                    new String[]{getUserToken(), DataUtil.toStr(map.get("accessToken")),
                                            DataUtil.toStr(map.get("openid")), "qq"}), 4);
                } else if (platType.equals("WEIXIN")) {
                    request(ApiUrls.buildUrl("addUserOtherLogin"),
                            new ParamMap(new String[]{"user_token", "access_token", "openid", "login"},
                                    new String[]{getUserToken(), DataUtil.toStr(map.get("accessToken")),
                                            DataUtil.toStr(map.get("openid")), "weixin"}), 4);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // Error and cancel both log out through tag 5, undoing the phone login made by tag
                // 2.
                logMessage("绑定失败");
                request(ApiUrls.buildUrl("loginOut"),
                        new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 5);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                logMessage("取消绑定");
                request(ApiUrls.buildUrl("loginOut"),
                        new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 5);
            }
        });
    }

    /**
     * -1 opens MainActivity; 1001 opens it with s_own set to "100"; any other code does nothing.
     */
    private void handleLoginResult(int resultCode) {
        switch (resultCode) {
            case -1:
                launchActivity(MainActivity.class, true);
                break;
            case 1001:
                launchActivity(MainActivity.class, new String[]{"s_own"}, new Object[]{"100"}, true);
                break;
        }
    }

    protected void startCountdown() {
        // The first tick runs one second later; the button stays disabled until run() sees
        // countdown at 0.
        postDelayed(BindAccountFragment.this, 1000);
        setViewEnabled(R.id.btn_register_verify, false);
        ViewUtil.setTextColor((TextView) findView(R.id.btn_register_verify), getResColor(R.color.color_24c360));
        ViewUtil.setStateDrawables(findView(R.id.btn_register_verify), ViewUtil.createShape(GradientDrawable.RECTANGLE, 10f, getResColor(R.color.color_theme), 1), null, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so run() does not update views after the fragment is destroyed.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Starting from 60, the button shows 60 down to 1 over sixty ticks; the next tick finds 0,
        // restores the label and re-enables the button.
        if (countdown <= 0) {
            removeCallbacks(BindAccountFragment.this);
            this.setViewText(R.id.btn_register_verify, "获取验证码");
            setViewEnabled(R.id.btn_register_verify, true);
            return;
        }
        setViewText(R.id.btn_register_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒", countdown));
        postDelayed(BindAccountFragment.this, 1000);
        countdown--;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the phone, code and password fields after an activity returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {//清空输入框
            setTexts(new int[]{R.id.et_register_account, R.id.et_register_verify, R.id.et_pwd}, new Object[]{"", "", ""});
        }
    }
}
