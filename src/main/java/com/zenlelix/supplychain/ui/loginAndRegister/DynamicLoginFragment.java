/*
 * Runs a phone-number and SMS-code login screen, with QQ and WEIXIN sign-in through the Umeng
 * social SDK as an alternative. Pressing the verify button first asks the server whether the
 * account's password is safe (request 4). Only a safe answer requests an SMS code and sets
 * captchaRequired, and the login button checks that flag before sending the code login (request
 * 1). Code login and a third-party login with state "200" (request 2) both store the returned
 * token and then fetch user info (request 3), which saves profile fields, sets the push alias and
 * opens the main screen. The fragment is itself the Runnable that ticks the resend countdown once
 * a second.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.own.OwnFrag;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

  /**
   * Serves as the click listener for its own views and as the countdown tick that is posted with
   * postDelayed and removed with removeCallbacks.
   */
  public class  DynamicLoginFragment extends BaseRequestFragment  implements View.OnClickListener, Runnable
     {
         /**
          * Starts false, so pressing login before a code was requested opens the reset-password
          * dialog instead of sending request 1. It becomes true only when request 4 reports a safe
          * password or event 800009 arrives, and false again when request 4 reports an unsafe one.
          */
         private boolean captchaRequired;
         /**
          * Seconds left before the verify button is re-enabled; run() shows the value and then
          * decrements it, and callers set it before startCountdown().
          */
         private long countdown;
         /**
          * 第三方openid
          */
         private String openId;
         /**
          * 头像
          */
         private String profileImageUrl;
         /**
          * 登陆Type
          */
         private String loginType;
         /**
          * 第三方授权token
          */
         private String accessToken;

         /**
          * Dispatches on the request code given to request(). The SMS-code request in case 4 is
          * sent without a code, so its success lands in the default branch, as does any code not
          * listed here.
          */
         @Override
         public void onResult(String result, int requestCode, Object... extras) {
             Map<String, Object> objectToMap;
             switch (requestCode) {
                 default://获取验证码

                     logMessage("验证码已发送至您的手机");
                     countdown = 60;
                     // Drops any tick still pending from an earlier countdown; two posted ticks
                     // would each decrement countdown and halve the displayed time.
                     removeCallbacks(this);
                     startCountdown();

                     break;
                 case 1://验证码登陆
                     objectToMap = JsonUtil.toMap(result);
                     // The code-login reply carries user_token inside "result". It is stored under
                     // s_user_token before the user-info request (code 3) is sent.
                     Map<String, Object> objectToMap1 = (Map<String, Object>) objectToMap.get("result");
                     writePreferences("app_info", new String[]{"s_user_token"}, new Object[]{objectToMap1.get("user_token")});
                     request(ApiUrls.buildUrl("userInfo"),new ParamMap(new String[]{"user_token"},new String[]{getUserToken()}),3);



                     break;

                 case 2://第三方登陆
                     objectToMap = JsonUtil.toMap(result);
                     Map<String, Object> objectToMap2 = (Map<String, Object>) objectToMap.get("result");
                     // "200" means the third-party account is already linked: store its token and
                     // load user info. "500" opens CompleteMaterialFragment with the profile kept
                     // from the last platform callback. "300" opens BindAccountFragment with the
                     // typed phone and login type. Any other state does nothing.
                     Object loginState = objectToMap2.get("login_state");
                     if (loginState.equals("200")){
                         Object user_token = objectToMap2.get("user_token");
                         writePreferences("app_info", new String[]{"s_user_token"}, new Object[]{user_token});
                         request(ApiUrls.buildUrl("userInfo"),new ParamMap(new String[]{"user_token"},new String[]{getUserToken()}), 3);
                     }else if (loginState.equals("500")){
                         // profileImageUrl, openId, loginType and accessToken are the values saved
                         // by loginByPlatformWithProfile's onComplete; the user name comes from
                         // this reply.
                         startFragmentForResult(new CompleteMaterialFragment().withArguments(
                                 new String[]{"s_user_name", "s_profile_image_url", "s_open_id", "s_login_type", "s_access_token"},
                                 new Object[]{objectToMap2.get("user_name"), profileImageUrl, openId, loginType, accessToken}), 1);

                     } else if (loginState.equals("300")){
                         launchActivity(ShoppingAct.class,
                                 new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone", "s_login_type"},
                                 new Object[]{"key_ultimate_frag_jump", BindAccountFragment.class, getViewText(R.id.et_dynamic_account), loginType}, false);
                     }

                     break;
                 case 3:

                     // Notifies OwnFrag with flag 74040 before the reply is parsed, so it is sent
                     // even if the profile turns out incomplete.
                     EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));

                     objectToMap = JsonUtil.toMap(result);
                     Map<String, Object> objectToMap3= (Map<String, Object>) objectToMap.get("result");
                     // class_id_str and class_id_name_str are parallel comma-separated lists, and
                     // only their first entries become the current class. For example "7,9" with
                     // "A,B" stores s_class_id "7" and s_class_name "A", and the full "7,9" is
                     // kept as s_class_id_str. A string with no comma splits into one element, so
                     // index 0 always exists.
                     String[] classIdStrs = DataUtil.toStr(objectToMap3.get("class_id_str")).split(",");
                     String[] classNameStrs = DataUtil.toStr(objectToMap3.get("class_id_name_str")).split(",");
                     String class_id_str = DataUtil.toStr(objectToMap3.get("class_id_str"));

                     // The server's group_id is stored as s_user_grade, and company_state is
                     // stored as it arrives.
                     writePreferences("app_info", new String[]{"s_user_id","s_class_id","s_class_name","s_class_id_str","s_user_grade","s_company_state"}, new Object[]{objectToMap3.get("user_id"), classIdStrs[0],classNameStrs[0],class_id_str,objectToMap3.get("group_id"),objectToMap3.get("company_state")});



                     //设置别名，之后便可按照别名推送
                     JPushInterface.setAlias(getContext(),0, DataUtil.toStr(objectToMap3.get("user_id")));

                     //资料不完整时跳转完善资料
                     if (EmptyCheck.isAnyEmpty(objectToMap3.get("company_name"))||EmptyCheck.isAnyEmpty(objectToMap3.get("company_contacts_user"))||EmptyCheck.isAnyEmpty(objectToMap3.get("region_value"))||EmptyCheck.isAnyEmpty(objectToMap3.get("company_contacts_list"))){
                         navigateAfterLogin(1001);

                     }else {
                         // The login-success event (800008) is posted only on the complete-profile
                         // path; the incomplete path instead opens the main screen with s_own
                         // "100" through result code 1001.
                         EventBus.getDefault().post(EventMessage.create("event_login_success", 800008));
                         navigateAfterLogin(Activity.RESULT_OK);

                     }

                     break;
                 case 4: //判断密码是否安全
                     objectToMap = JsonUtil.toMap(result);
                     // Unlike the other replies, this one carries its data under "msg" rather than
                     // "result".
                     Map<String, Object> objectToMap4= (Map<String, Object>) objectToMap.get("msg");

                     // 0 means unsafe, so no code is sent and the reset-password dialog opens. Any
                     // other value allows login and requests an SMS code of type captcha_login for
                     // the typed phone.
                     int isSalfPwd = DataUtil.toInt(objectToMap4.get("is_safe_pwd"));
                     if (isSalfPwd==0){//密码不安全
                         captchaRequired=false;
                         showDialog(2);

                     }else {
                         captchaRequired=true;
                         String text2 = getViewText(R.id.et_dynamic_account);
                         request(ApiUrls.buildUrl("phoneCaptcha"), new ParamMap(new String[]{"user_phone", "type"},
                                     new String[]{text2, "captcha_login"}));

                     }

                     break;
             }

         }

         /**
          * Handles failures only for code login (1) and the password-safety check (4); failures of
          * other requests get no handling here. Case 1 matches the server message exactly and case
          * 4 only checks that it contains the text, but both open the account-not-found dialog.
          */
         @Override
         public void showFailure(String error, int requestCode, Object... extras) {
             Map<String, Object> objectToMap;

             switch (requestCode) {
                 case 1://登陆
                     objectToMap = JsonUtil.toMap(error);

                     String msg = DataUtil.toStr(objectToMap.get("msg"));
                     if (msg.equals("该账户不存在！")) {
                         showDialog(1);
                     }
                     break;


                 case 4:
                     objectToMap = JsonUtil.toMap(error);

                     String msg4= DataUtil.toStr(objectToMap.get("msg"));
                     if (msg4.contains("手机号未注册")) {
                            showDialog(1);

                     }
                     break;


             }

         }



    @Override
    protected int getLayoutId() {
        return R.layout.lay_dynamic_login;
    }

    /**
     * The first tick is posted one second later, so the button keeps its old text for that second.
     * Callers must set countdown first, because run() reads it on every tick.
     */
    protected void startCountdown() {
        postDelayed(this, 1000);
        setViewEnabled(R.id.btn_dynamic_verify, false);
        ViewUtil.setTextColor((TextView) findView(R.id.btn_dynamic_verify), getResColor(R.color.color_24c360));
        ViewUtil.setBackground(findView(R.id.btn_dynamic_verify), ViewUtil.createShape(0, 10, getResColor(R.color.color_theme), 1), null, null, null);
    }

    @Override
    protected void initView() {
        setBarTitle("快速登录");

        // An optional s_phone argument, passed by screens that switch here, prefills the account
        // field.
        Map<String, Object> stringObjectMap = readArguments(new String[]{"s_phone"});
        String phone = (String) stringObjectMap.get("s_phone");

        if (!EmptyCheck.isAnyEmpty(phone)){
            setViewText(findView(R.id.et_dynamic_account) , phone);

        }
        // Ties the login button's enabled state to the account and code fields with lengths 11 and
        // 4.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_dynamic_account), (TextView) findView(R.id.et_dynamic_verify)}, new int[]{11, 4}, findView(R.id.btn_dynamic_login));
        ViewUtil.setBackground(findView(R.id.btn_dynamic_login),
                ViewUtil.createShape(getResColor(R.color.color_24c360), 96),
                null,
                null,
                ViewUtil.createShape(getResColor(R.color.color_cccccc), 96));
        // The verify button gets separate styling here, which startCountdown() overrides while the
        // countdown runs.
        ViewUtil.setTextStyle((TextView) findView(R.id.btn_dynamic_verify), getResColor(R.color.color_theme), 1, 1, getResColor(R.color.color_cccccc));
        ViewUtil.setBackground(findView(R.id.btn_dynamic_verify),
                ViewUtil.createShape(0, 10, getResColor(R.color.color_theme), 1),
                null,
                null,
                ViewUtil.createShape(0, 10, getResColor(R.color.color_cccccc), 1));
        // The verify button depends only on the account field, with length 11, so a code can be
        // requested before anything is typed in the code field.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_dynamic_account)}, new int[]{11}, findView(R.id.btn_dynamic_verify));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setOnClickListenerByIds(this, new int[]{R.id.btn_dynamic_login, R.id.tv_dynamic_login, R.id.btn_dynamic_verify   , R.id.lin_dynamic_we_chat, R.id.lin_dynamic_qq, R.id.iv_dynamic_account, R.id.iv_wechat, R.id.iv_qq});
        // Resumes a countdown that was still running when the screen was left, using the time
        // saved under l_verify_code_time_60. For example, if that time is 45 seconds ago, time is
        // 45 and countdown starts at 15. At 60 seconds or more the button stays as initView left
        // it.
        long verifyCodeTime = (Long) readPreferences("ui_display", new String[]{"l_verify_code_time_60"}).get("l_verify_code_time_60");
        long time = (System.currentTimeMillis() - verifyCodeTime) / 1000;
        if (time < 60) {
            countdown = 60 - time;
            startCountdown();
        }

        EditText et_Phone = findView(R.id.et_dynamic_account);
        et_Phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the account field has text.
                setViewVisibility(R.id.iv_dynamic_account, s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }


         @Override
         public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
             super.onCreateOptionsMenu(menu, inflater);
             // Adds a "register" item with id 1. onOptionsItemSelected sends every item except
             // home to the register screen, so this one needs no case of its own.
             menu.add(Menu.NONE, 1, Menu.NONE, "注册")
                     .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         }

         @Override
         public boolean onOptionsItemSelected(MenuItem item) {
             switch (item.getItemId()) {
                 case android.R.id.home:

                     return super.onOptionsItemSelected(item);
                 default:
                     launchActivity(ShoppingAct.class,
                             new String[]{"what_ultimate_key", "ultimate_jump_class"},
                             new Object[]{"key_ultimate_frag_jump", RegisterFrag.class}, false);

                     return true;
             }
         }

         /**
          * Opens MainActivity. Code 1001 passes s_own "100" for the incomplete-profile case,
          * RESULT_OK passes nothing, and any other code opens nothing.
          */
         private void navigateAfterLogin(int resultCode) {
             switch (resultCode) {
                 case 1001:
                     launchActivity(MainActivity.class, new String[]{"s_own"}, new Object[]{"100"}, true);
                     break;
                 case Activity.RESULT_OK:
                     launchActivity(MainActivity.class, true);
                     break;
             }
         }

         @Override
         public void onClick(View v) {
             switch (v.getId()) {

                 case R.id.btn_dynamic_login://验证码登陆
                     // captchaRequired is the gate set by the password-safety check. The login
                     // request carries the phone, the typed code and the device union id.
                     if (captchaRequired){
                         //需要验证登陆
                         request(ApiUrls.buildUrl("phoneCaptchaLogin"), new ParamMap(new String[]{"user_phone", "phone_captcha","user_unionid"},
                                 new String[]{getViewText(R.id.et_dynamic_account), getViewText(R.id.et_dynamic_verify), DeviceUtil.getUnionId()}), 1);


                     }else {
                         showDialog(2);

                     }


                     break;
                 case R.id.btn_dynamic_verify:

                     // The verify button does not ask for a code directly. It first sends the
                     // password-safety check (request 4), and only that check's success sends the
                     // SMS request.
                     request(ApiUrls.buildUrl("getIsSalfPwd"), new ParamMap(new String[]{"user_phone"}, new String[]{getViewText(R.id.et_dynamic_account)}),4);

                     break;
                 case R.id.tv_dynamic_login:
                     // Switches to LoginFragment and carries over whatever phone is typed.
                     launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone"},
                                 new Object[]{"key_ultimate_frag_jump", LoginFragment.class, getViewText(R.id.et_dynamic_account)}, false);

                     break;

                 case R.id.lin_dynamic_we_chat:
                     loginByPlatformWithProfile(SHARE_MEDIA.WEIXIN);
                     break;
                 case R.id.lin_dynamic_qq:
                     loginByPlatformWithProfile(SHARE_MEDIA.QQ);
                     break;
                 // The icon views start the same platform flows as the lin_ rows above.
                 case R.id.iv_wechat:
                     loginByPlatformWithProfile(SHARE_MEDIA.WEIXIN);
                     break;
                 case R.id.iv_qq:
                     loginByPlatformWithProfile(SHARE_MEDIA.QQ);
                     break;
                 case R.id.iv_dynamic_account:
                      // This clears the account field, which is the field the clear icon controls.
                      EditText etPassword= findView(R.id.et_dynamic_account);
                     etPassword.getText().clear();
                     break;
             }
         }


         /**
          * Runs the same authorization and otherLogin request as loginByPlatformWithProfile, but
          * it stores only profileImageUrl. It leaves openId, accessToken and loginType unchanged,
          * and those fields are what the "500" and "300" branches of case 2 read.
          */
         private void loginByPlatform(final SHARE_MEDIA platform) {
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(getContext()).setShareConfig(config);
                UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), platform, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                        String s = DataUtil.toStr(share_media);
                          profileImageUrl = DataUtil.toStr(map.get("profile_image_url"));
                        // The platform is identified by the string form of the SHARE_MEDIA value;
                        // platforms other than QQ and WEIXIN send no request.
                        if (s.equals("QQ")){
                            request(ApiUrls.buildUrl("otherLogin"),new ParamMap(new String[]{"access_token", "openid", "login", "user_unionid"},
                                    new String[]{DataUtil.toStr(map.get("accessToken")), DataUtil.toStr(map.get("openid")), "qq",DeviceUtil.getUnionId()}),2,new Object[0]);

                        }else if (s.equals("WEIXIN")){
                            request(ApiUrls.buildUrl("otherLogin"),new ParamMap(new String[]{"access_token", "openid", "login", "user_unionid"},
                                    new String[]{DataUtil.toStr(map.get("accessToken")), DataUtil.toStr(map.get("openid")), "weixin",DeviceUtil.getUnionId()}),2, new Object[0]);

                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                        logMessage("登陆失败!");

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int action) {
                        logMessage("取消登录!");

                    }
                });
            }

         /**
          * Each tick shows the current value, reposts itself and then decrements. Starting from 2,
          * it shows "2秒" and then "1秒", and on the third tick countdown is 0, so the label resets
          * and the button is re-enabled. Counting the delay from startCountdown, the reset comes
          * countdown+1 seconds after the start.
          */
         @Override
         public void run() {
             if (countdown <= 0) {
                 removeCallbacks(this);
                 setViewText(R.id.btn_dynamic_verify, "获取验证码");
                 setViewEnabled(R.id.btn_dynamic_verify, true);
                 return;
             }

             setViewText(R.id.btn_dynamic_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒", countdown));
             postDelayed(this, 1000);

             --countdown;
         }

         @Override
         public void onDestroy() {
             super.onDestroy();
             // Removes any pending tick so run() does not update views after the fragment is
             // destroyed.
             removeCallbacks(this);

         }
         @Override
         protected Dialog onCreateDialog(int requestCode, Bundle arguments, Object data) {
             // Every dialog code gets the same titled CommonDialog; its message and buttons are
             // set per code in onDialogShown.
             return new CommonDialog(getContext()).setTitle("提示");
         }

         @Override
         protected void onDialogShown(int requestCode, final Dialog dialog, Bundle arguments, Object data) {
             switch (requestCode) {
                 // Dialog 1 means the account does not exist. The negative button clears both
                 // input fields, and the positive button opens RegisterCompleteFragment with the
                 // phone under s_mobile rather than s_phone.
                 case 1:
                     CommonDialog commonDialog1 = (CommonDialog) dialog;

                     commonDialog1.setNegativeText("重新输入");
                     commonDialog1.setPositiveText("注册");
                     commonDialog1.setMessage("该账户不存在!");
                     commonDialog1.setPositiveColor(getResColor( R.color.color_666666));
                     commonDialog1.setNegativeColor(getResColor(R.color.color_fa5757));

                     commonDialog1.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                         @Override
                         public void onButtonClick(View v, Object data, int which) {
                             switch (v.getId()) {
                                 case R.id.btn_negative:
                                     EditText etPhone = findView(R.id.et_dynamic_account);
                                     EditText etPwd = findView(R.id.et_dynamic_verify);
                                     etPhone.getText().clear();
                                     etPwd.getText().clear();
                                     break;
                                 case R.id.btn_positive:
                                     launchActivity(ShoppingAct.class,
                                             new String[]{"what_ultimate_key", "ultimate_jump_class", "s_mobile"},
                                             new Object[]{"key_ultimate_frag_jump", RegisterCompleteFragment.class, getViewText(R.id.et_dynamic_account)}, false);

                                     break;
                             }
                         }
                     });

                     break;
                 // Dialog 2 has a single button, which opens ForgetPasswordFragment for the typed
                 // phone with i_type 2; it is reached from request 4 and from login while
                 // captchaRequired is false.
                 case 2:
                     CommonDialog commonDialog2 = (CommonDialog) dialog;
                     commonDialog2.setPositiveText("重置密码");
                     commonDialog2.setMessage("检测到您的帐号存在安全隐患,请重置您的密码!");
                     commonDialog2.setSingleButton(true);

                     commonDialog2.setNegativeColor(getResColor( R.color.color_fa5757));

                     commonDialog2.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                         @Override
                         public void onButtonClick(View v, Object data, int which) {
                             switch (v.getId()) {
                                 case R.id.btn_positive:
                                     launchActivity(ShoppingAct.class,
                                             new String[]{"what_ultimate_key","ultimate_jump_class", "s_phone","i_type"},
                                             new Object[]{ "key_ultimate_frag_jump", ForgetPasswordFragment.class,getViewText(R.id.et_dynamic_account),2 }, false);


                                     break;
                             }
                         }
                     });

                     break;
             }
         }

         /**
          * Stores the platform's openid, accessToken, profile image and login type in fields,
          * where the "500" and "300" replies to the otherLogin request (code 2) read them.
          */
         private void loginByPlatformWithProfile(final SHARE_MEDIA platform) {
             UMShareConfig config = new UMShareConfig();
             config.isNeedAuthOnGetUserInfo(true);
             UMShareAPI.get(getContext()).setShareConfig(config);
             UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), platform, new UMAuthListener() {
                 @Override
                 public void onStart(SHARE_MEDIA share_media) {

                 }

                 @Override
                 public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                     String s = DataUtil.toStr(share_media);
                      profileImageUrl = DataUtil.toStr(map.get("profile_image_url"));
                     openId = DataUtil.toStr(map.get("openid"));
                     accessToken = DataUtil.toStr(map.get("accessToken"));

                     // Writes the platform map's user_token entry under s_user_token before the
                     // server replies; a "200" reply in case 2 overwrites it with the server's
                     // token.
                     writePreferences("app_info", new String[]{"s_user_token"}, new Object[]{map.get("user_token")});


                     if (s.equals("QQ")){
                         // loginType is set to the same value sent as the login parameter, so a
                         // later bind or complete-profile screen receives "qq" or "weixin".
                         loginType="qq";
                         request(ApiUrls.buildUrl("otherLogin"),new ParamMap(new String[]{"access_token", "openid", "login", "user_unionid"},
                                 new String[]{DataUtil.toStr(map.get("accessToken")), DataUtil.toStr(map.get("openid")), "qq",DeviceUtil.getUnionId()}),2,new Object[0]);

                     }else if (s.equals("WEIXIN")){
                         loginType="weixin";
                         request(ApiUrls.buildUrl("otherLogin"),new ParamMap(new String[]{"access_token", "openid", "login", "user_unionid"},
                                 new String[]{DataUtil.toStr(map.get("accessToken")), DataUtil.toStr(map.get("openid")), "weixin",DeviceUtil.getUnionId()}), 2,new Object[0]);

                     }
                 }

                 @Override
                 public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                     logMessage("登陆失败!");

                 }

                 @Override
                 public void onCancel(SHARE_MEDIA share_media, int action) {
                     logMessage("取消登录!");

                 }
             });
         }
         @Override
         public void onReceivedEventMessageWithMain(EventMessage message) {
             super.onReceivedEventMessageWithMain(message);
             switch (message.getFlag()) {
                 // Flag 800009 turns on code login directly, without going through the
                 // password-safety check.
                 case 800009:
                        captchaRequired=true;
                     break;
               }
         }
     }
