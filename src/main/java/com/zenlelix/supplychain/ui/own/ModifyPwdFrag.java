/*
 * Lets the user change their password and then signs them out. Three input fields are bound to the
 * submit button with a length of 6 each. The click handler checks that the two new entries match
 * before sending the change request. `onResult` then chains two replies. Any reply not tagged 1
 * shows the server's `msg` and sends a `loginOut` request tagged 1. The reply tagged 1 wipes the
 * `app_info` preferences and hands `ClassHolder.registeredClass` to `AppManager.finishActivities`.
 */
package com.zenlelix.supplychain.ui.own;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.loginAndRegister.ForgetPasswordFragment;

public class ModifyPwdFrag extends BaseRequestFragment implements View.OnClickListener{
    @Override
    protected int getLayoutId() {
        return R.layout.lay_modify_pwd;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EditText et_old = findView(R.id.et_modify_pwd_old);
        EditText et_new1 = findView(R.id.et_modify_pwd);
        EditText et_new2 = findView(R.id.et_modify_pwd_new);

        setBarTitle("修改密码");
        ViewUtil.setStateDrawables(findView(R.id.btn_modify_pwd),ViewUtil.createRoundDrawable(getResColor(R.color.color_theme),16),null,null,
                ViewUtil.createRoundDrawable(getResColor(R.color.color_eeeeee),16));
        // Passes the same three field ids read in `onClick`, each paired with 6, so the button
        // state follows the text length of every field.
        InputUtil.bindEnableByLength(new TextView[]{findView(R.id.et_modify_pwd_old),findView(R.id.et_modify_pwd),
                findView(R.id.et_modify_pwd_new)},new int[]{6,6,6},findView(R.id.btn_modify_pwd));
        // One listener covers both the submit button and the forgot-password link; `onClick` tells
        // them apart by view id.
        setOnClickListenerByIds(this,R.id.btn_modify_pwd,R.id.tv_modify_forget_pwd);
    }

    @Override
    public boolean onBackHandled() {
        return false;
    }

    @Override
    public void onResult(String result, int messageType, Object... params) {
        // The message type tells the two replies apart. `loginOut` is sent with tag 1, while the
        // password change is sent without an explicit tag.
        switch (messageType) {
            case 1:
                // Clears every key in the `app_info` preferences synchronously with `commit`,
                // before the activities are finished.
                getPreferenceEditor("app_info").clear().commit();
                AppManager.getInstance().finishActivities(new Class[]{ClassHolder.registeredClass});
                break;
            default:
                // No success flag is read from the reply. The server's `msg` is shown and the
                // logout request follows in every case that reaches here.
                showToast(DataUtil.toStr(JsonUtil.toMap(result).get("msg")));
                //退出
                request(ApiUrls.buildUrl("loginOut"), new ParamMap(new String[]{"user_token"},
                        new String[]{getUserToken()}), 1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify_pwd:
                // Only the two new-password fields are compared; the old password is checked by
                // the server, if at all.
                if (!getViewText(R.id.et_modify_pwd).equals(getViewText(R.id.et_modify_pwd_new))) {
                    showToast("您输入的密码不一致,请重新输入");
                    return;
                }
                // Sends both new entries as `user_password` and `user_com_passwd` alongside the
                // old one, so the server receives the confirmation too.
                request(ApiUrls.buildUrl("userChangePasswd"),
                        new ParamMap(new String[]{"user_token","old_user_password",
                                "user_password","user_com_passwd"}, new String[]{getUserToken(), getViewText(R.id.et_modify_pwd_old),
                                getViewText(R.id.et_modify_pwd),getViewText(R.id.et_modify_pwd_new)}));
                break;
            case R.id.tv_modify_forget_pwd:
                // Opens the forgot-password screen with `s_modify_pwd` set to "pwd" and `i_type`
                // set to 1. The `true` flag is passed through to `addFragment` as is.
                addFragment(new ForgetPasswordFragment().withArguments(
                        new String[]{"s_modify_pwd","i_type"},new Object[]{"pwd",1}), true);
                break;
            default:
                break;
        }
    }
}
