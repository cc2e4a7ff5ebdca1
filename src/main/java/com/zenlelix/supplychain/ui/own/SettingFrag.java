/*
 * Settings screen: a push notification switch bound to the push service's stopped state, the image
 * cache size with a clear action, rows that open other screens, and a logout button. The logout
 * button shows dialog 1, whose positive button sends loginOut with request code 2. When that
 * answer arrives, the push alias is removed, a logout event is posted, every activity except
 * MainActivity is finished, its home tab is selected and the user is logged out.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingFrag extends BaseRequestFragment implements View.OnClickListener
{

    @Override
    protected int getLayoutId()
    {
        return R.layout.lay_own_setting;
    }

    @Override
    protected void initView()
    {
        setBarTitle("设置");
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);

        // Gives the logout button a red background with rounded corners.
        ViewUtil.setRoundBackground(findView(R.id.btn_setting_edit), getResColor(R.color.color_fa5757), 32f);

        SwitchCompat mSwitchCompat = findView(R.id.sw);
        // The initial state is set before the listener is attached, so opening the screen never
        // resumes or stops push by itself.
        mSwitchCompat.setChecked(!cn.jpush.android.api.JPushInterface.isPushStopped(getContext()));

        // The track uses the theme colour when checked; the empty state array matches every other
        // state and uses the light grey.
        mSwitchCompat.setTrackTintList(new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[0] }, new int[] { getResColor(R.color.color_theme), getResColor(R.color.color_eeeeee) }));
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each toggle resumes or stops push and sets the label to on ("开启") or off ("关闭").
                if (isChecked)
                {
                    cn.jpush.android.api.JPushInterface.resumePush(getContext());
                    setViewText(R.id.tv_own_setting_switch, "开启");
                }
                else
                {
                    cn.jpush.android.api.JPushInterface.stopPush(getContext());
                    setViewText(R.id.tv_own_setting_switch, "关闭");
                }
            }
        });
        // Shows the cached image size with the "Byte" unit shortened to "B".
        setViewText(R.id.tv_setting_clean, DataUtil.asString(ImageLoader2.getInstance().getCacheSize(getContext())).replace("Byte", "B"));

        setOnClickListeners(this, findView(R.id.rel_setting_clean), findView(R.id.rel_setting_change_password), findView(R.id.rel_setting_feedback), findView(R.id.rel_setting_own), findView(R.id.rel_setting_theme), findView(R.id.btn_setting_edit));
    }

    @Override
    public void onResult(String result, int requestCode, Object... extra)
    {
        Map<String, Object> map = null;

        switch (requestCode)
        {
        // Request code 2 is the loginOut answer from the confirm dialog.
        case 2:

            JPushInterface.deleteAlias(getContext(), 0);

            EventBus.getDefault().post(EventMessage.create("event_logout_success", 800008));
            // Finishes everything but MainActivity first, then fetches it to select the home tab.
            // The cast expects MainActivity to still be alive.
            AppManager.getInstance().finishAllExcept(new Class[] { MainActivity.class });
            ((MainActivity) AppManager.getInstance().getActivity(MainActivity.class)).selectHomeTab();

            logout();

            break;
        default:
            map = (Map<String, Object>) JsonUtil.parse(result).get("result");
        }
    }

    @Override
    public void loadData()
    {
        // Sent without a request code, so its answer goes to the default branch of onResult.
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[] { "user_token" }, new String[] { getUserToken() }));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.rel_setting_theme:
            launchActivity(ShoppingAct.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", ThemeSettingFrag.class }, false);
            break;
        case R.id.rel_setting_clean:
            ImageLoader2.getInstance().clearCache(getContext());
            // After clearing, the label is set to "0.0B" directly, without reading the cache size
            // again.
            setViewText(R.id.tv_setting_clean, "0.0B");
            logMessage("清除成功!");
            break;
        case R.id.rel_setting_change_password:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", ModifyPwdFrag.class }, false);

            break;
        case R.id.rel_setting_feedback:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", HelpFeedbackFragment.class }, false);

            break;
        case R.id.rel_setting_own:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", AboutUsFrag.class }, false);
            break;
        case R.id.btn_setting_edit:
            // Dialog 1 is created by onCreateDialog and filled in by onDialogShown.
            showDialog(1);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle savedInstanceState, Object extra)
    {
        // Every dialog id gets a CommonDialog. Only id 1 is shown, from the logout button.
        return new CommonDialog(getContext());
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle savedInstanceState, Object extra)
    {
        // Runs on every showing, so the title, message, colours and listener are applied each
        // time. The positive button sends loginOut with request code 2; the negative button does
        // nothing more.
        CommonDialog builder = (CommonDialog) dialog;
        CommonDialog.OnButtonClickListener listener = new CommonDialog.OnButtonClickListener()
        {
            @Override
            public void onButtonClick(View v, Object data, int position)
            {
                switch (v.getId())
                {
                case R.id.btn_positive:
                    request(ApiUrls.buildUrl("loginOut"), new ParamMap(new String[] { "user_token" }, new String[] { getUserToken() }), 2);
                    break;
                case R.id.btn_negative:
                    break;
                }
            }
        };
        builder.setTitle("确认");
        builder.setMessage("确定退出当前账号?");
        builder.setTitleColor(getResColor(R.color.color_666666));
        builder.setPositiveColor(getResColor(R.color.color_fa5757));
        builder.setOnButtonClickListener(listener);
    }
}
