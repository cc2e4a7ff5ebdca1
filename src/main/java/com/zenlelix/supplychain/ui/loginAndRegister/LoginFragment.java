/*
 * Logs in by phone and password in two chained requests: the login response's token is saved to
 * the app_info preferences, then a userInfo request with that token returns the profile. The
 * profile is saved, used as the push alias and announced on EventBus before MainActivity opens.
 * Request codes 1 and 2 route the two responses through onResult. The other links open ShoppingAct
 * with the target fragment class and the typed phone.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.own.OwnFrag;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码登录:手机号和密码登录,另可转到验证码登录、注册和找回密码
 */
public class LoginFragment extends BaseRequestFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.lay_login;
    }

    @Override
    protected void initView() {
        setBarTitle("登录");
        // A phone passed in by another screen is prefilled only when it is non-empty.
        String phone = DataUtil.toStr(readArguments("s_phone").get("s_phone"));
        if (!EmptyCheck.isEmpty(phone)) {
            setViewText(findView(R.id.et_login_account), phone);
        }
        // The login button is tied to the account and password fields with the lengths 11 and 6,
        // in that order.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_login_account), (TextView) findView(R.id.et_login_pwd)},
                new int[]{11, 6}, findView(R.id.btn_login));
        ViewUtil.setBackground(findView(R.id.btn_login), ViewUtil.createShape(getResColor(R.color.color_24c360), 96),
                null, null, ViewUtil.createShape(getResColor(R.color.color_cccccc), 96));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setOnClickListenerByIds(this, R.id.btn_login, R.id.tv_login_dynamic, R.id.tv_login_register, R.id.tv_login_forget);
    }

    @Override
    public void onClick(View v) {
        // The phone is read once before the switch, so every branch forwards it as typed, even
        // when it is empty.
        String phone = getViewText(R.id.et_login_account);
        switch (v.getId()) {
            case R.id.btn_login:
                // Code 1 routes the response to the login branch of onResult.
                request(ApiUrls.buildUrl("login"), new ParamMap(new String[]{"user_phone", "user_password", "user_unionid"},
                        new String[]{phone, getViewText(R.id.et_login_pwd), DeviceUtil.getUnionId()}), 1);
                break;
            case R.id.tv_login_dynamic:
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone"},
                        new Object[]{"key_ultimate_frag_jump", DynamicLoginFragment.class, phone}, false);
                break;
            case R.id.tv_login_register:
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone"},
                        new Object[]{"key_ultimate_frag_jump", RegisterFrag.class, phone}, false);
                break;
            case R.id.tv_login_forget:
                // Unlike the other two links, this one also passes i_type 0 to
                // ForgetPasswordFragment.
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_phone", "i_type"},
                        new Object[]{"key_ultimate_frag_jump", ForgetPasswordFragment.class, phone, 0}, false);
                break;
        }
    }

    @Override
    public void onResult(String result, int requestCode, Object... extras) {
        // Both responses are parsed the same way: the JSON object under result, cast unchecked to
        // a map.
        Map<String, Object> info = (Map<String, Object>) JsonUtil.toMap(result).get("result");
        switch (requestCode) {
            case 1://登录
                // The token is stored before the userInfo request, which sends getUserToken().
                writePreferences("app_info", new String[]{"s_user_token"}, new Object[]{info.get("user_token")});
                request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 2);
                break;
            case 2://用户信息,与验证码登录相同
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                String classIdStr = DataUtil.toStr(info.get("class_id_str"));
                // class_id_str is comma-separated: its first entry becomes s_class_id and the full
                // string s_class_id_str, e.g. "12,34" gives "12" and "12,34"; class_id_name_str
                // yields its first name the same way. group_id is stored as s_user_grade, and the
                // six keys and values pair by index.
                writePreferences("app_info", new String[]{"s_user_id", "s_class_id", "s_class_name", "s_class_id_str", "s_user_grade", "s_company_state"},
                        new Object[]{info.get("user_id"), classIdStr.split(",")[0], DataUtil.toStr(info.get("class_id_name_str")).split(",")[0],
                                classIdStr, info.get("group_id"), info.get("company_state")});
                // The push alias is the user id, with 0 as the sequence argument.
                JPushInterface.setAlias(getContext(), 0, DataUtil.toStr(info.get("user_id")));
                //资料不完整时跳转完善资料
                if (EmptyCheck.isEmpty(info.get("company_name"), info.get("company_contacts_user"), info.get("region_value"), info.get("company_contacts_list"))) {
                    // For an incomplete profile, MainActivity opens with s_own "100" and no
                    // login-success event is posted.
                    launchActivity(MainActivity.class, new String[]{"s_own"}, new Object[]{"100"}, true);
                } else {
                    // The success event is posted only for a complete profile, before MainActivity
                    // opens.
                    EventBus.getDefault().post(EventMessage.create("event_login_success", 800008));
                    launchActivity(MainActivity.class, true);
                }
                break;
        }
    }
}
