/*
 * Final registration step: the user picks interest categories from a grid, and "done" registers
 * the account with the chosen category ids and an avatar upload. Replies chain through onResult by
 * tag: register (1) stores the account and logs in (3), and login stores the token and perfect
 * time, fires the login-log (14) and user-extend (13) requests whose replies are ignored, and
 * requests user info with no tag. That untagged reply lands in default, which stores profile and
 * category preferences, sets the push alias to the user id, opens MainActivity and broadcasts
 * login events. Selection state lives in InterestTagAdapter, which the grid click toggles and the
 * menu handler reads.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.UploadFiles;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.own.OwnFrag;
import com.zenlelix.supplychain.ui.util.IpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 感兴趣的品类
 */
public class InterestTagFragment extends BaseRequestFragment {

    //小分类
    private InterestTagAdapter tagAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_regist_interest_tag;
    }

    @Override
    public void onResult(String result, int tag, Object... extra) {
        // Tags 1, 2 and 3 and 13 and 14 are set by this class's requests; the user-info request
        // has none and is handled by default.
        switch (tag) {
            case 1:
                logMessage("注册成功！");
                // Logging in again reuses the phone and password from the fragment arguments, so
                // these must still be present after registration.
                Bundle args = this.getArguments();
                writePreferences("user_info", new String[]{"s_account"},
                        new Object[]{args.getString("s_mobile")});
                //登录
                request(ApiUrls.buildUrl("login"), new ParamMap(
                                new String[]{"user_phone", "user_password",
                                        "user_unionid"},
                                new String[]{args.getString("s_mobile"),
                                        args.getString("s_pwd"), DeviceUtil.getUnionId()}),
                        3);
                break;

            case 2:

                // The category list arrives under "result" and replaces the adapter's data; the
                // adapter also gets an "is_check" parameter set to "true" first.
                Map<String, Object> params = JsonUtil.parse(result);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) params
                        .get("result");

                Map<String, Object> temp = new HashMap<String, Object>();
                temp.put("is_check", "true");
                tagAdapter.setParams(temp);
                tagAdapter.setData(dataList, true);
                break;
            case 3: {
                Map<String, Object> responseMap = JsonUtil.parse(result);
                Map<String, Object> info = (Map) responseMap.get("result");
                // The token is written before the follow-up requests below, which send
                // getUserToken().
                writePreferences("app_info", new String[]{"s_user_token"},
                        new Object[]{info.get("user_token")});

                writePreferences("app_info", new String[]{"s_user_perfect_time"},
                        new Object[]{DataUtil.toStr(info.get("user_perfect_time"))});

                //记录注册IP
                String address;
                // A missing or empty stored region name falls back to a fixed placeholder text.
                if (EmptyCheck.isEmpty(this
                        .readPreferences("user_info", new String[]{
                                "s_region_name"}).get("s_region_name"))) {
                    address = "未知地址";
                } else
                    address = DataUtil.toStr(readPreferences("user_info"
                            , new String[]{"s_region_name"}).get("s_region_name"));

                // Device description sent to the server, made of the model and Android release
                // joined by a comma.
                String version = Build.MODEL + "," + Build.VERSION.RELEASE;

                request(ApiUrls.buildUrl("addUserLoginLog"), new ParamMap(
                                new String[]{"user_token", "register_type",
                                        "user_region", "user_os", "user_login_type", "login_ip"},
                                new String[]{getUserToken(), "android",
                                        address, version, "android", IpUtil.getIpAddress(getContext())}),
                        14);

                //新增用户拓展表
                request(ApiUrls.buildUrl("addUserExtend"), new ParamMap(
                                new String[]{"user_token", "register_type",
                                        "user_region", "user_os"},
                                new String[]{getUserToken(), "android",
                                        address, version}),
                        13);

                request(ApiUrls.buildUrl("userInfo"), new ParamMap(
                        new String[]{"user_token"}, new String[]{getUserToken()}));


                break;
            }
            // The login-log and extend replies are acknowledged with no action.
            case 13:
                break;
            case 14:
                break;
            default:// 写入用户有关配置到偏好,并跳转到主页面
                Map<String, Object> responseMap = JsonUtil.parse(result);
                Map<String, Object> info = (Map) responseMap.get("result");
                // Category ids and names come as comma lists, and only the first of each is stored
                // alone; for "12,15" classId[0] is "12". An empty string splits to one empty
                // element, so index 0 always exists.
                String[] classId = DataUtil.toStr(info.get("class_id_str")).split(",");
                String[] className = DataUtil.toStr(info.get("class_id_name_str")).split(",");
                String classIdString = DataUtil.toStr(info.get("class_id_str"));
                writePreferences(
                        "app_info",
                        new String[]{"s_user_id", "s_class_id",
                                "s_class_name", "s_class_id_str", "s_user_grade", "s_company_state"},
                        new Object[]{info.get("user_id"),
                                classId[0], className[0], classIdString, info.get("group_id"), info.get("company_state")});

                // The push alias is the user id, set with sequence 0.
                JPushInterface.setAlias(getContext(), 0, DataUtil.toStr(info.get("user_id")));
                // The true flag and the "s_own" value "100" go to the launch helper; the events
                // after it notify the own-page screen and login listeners.
                launchActivity(MainActivity.class,
                        new String[]{"s_own"}, new Object[]{"100" }, true);
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                EventBus.getDefault().post(EventMessage.create("event_login_success", 800008));
                break;
        }
    }

    @Override
    protected void initView() {
        setBarTitle("您感兴趣的品类");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        GridView grid = findView(R.id.gv);
        // The adapter is kept in a field because the click listener, loadData's reply and the done
        // menu all use it.
        grid.setAdapter(tagAdapter = new InterestTagAdapter(getContext()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking toggles: a selected position is deselected, anything else is selected.
                if (tagAdapter.getSelectedPositions().contains(position))
                    tagAdapter.deselect(position);
                else
                    tagAdapter.select(position);
            }
        });
    }

    @Override
    public void loadData() {
        // Top-level categories are requested with class_id 0 and status 1; the reply comes back as
        // tag 2.
        request(ApiUrls.buildUrl("oneClassAndClass"), new ParamMap(
                new String[]{"class_id", "class_status"},
                new String[]{"0", "1"}), 2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        menu.add("完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // Selected positions come from the adapter in its order; none selected only shows a prompt
        // and sends nothing.
        List<Integer> positions = tagAdapter.getSelectedPositions();
        if (!EmptyCheck.isEmpty(positions)) {
            StringBuilder builder = new StringBuilder();
            for (int position : positions) {
                builder.append(DataUtil.toStr(((Map<String, Object>) tagAdapter.getItem(position)).get("class_id"))).append(",");
            }
            // The last "," is dropped; selections whose class_ids are 5 and 9 build "5,9," and
            // send "5,9". The emptiness check above keeps this from running on an empty builder.
            builder.deleteCharAt(builder.length() - 1);

            // Every value is passed through DataUtil.toStr before sending, including optional
            // social-login fields.
            Map<String, Object> args = readArguments(new String[]{"s_mobile",
                    "s_pwd", "s_user_name", "s_user_avatar",
                    "s_open_id", "s_login_type", "s_access_token", "s_captcha"});

            // The password is sent as both password and confirmation, and the avatar path goes as
            // a file upload with the values 1000 and 1.
            request(ApiUrls.buildUrl("register"), new ParamMap(
                            new String[]{"user_phone", "user_password",
                                    "user_com_passwd", "class_id_str", "user_unionid", "user_name",
                                    "openid", "login", "access_token", "phone_captcha"},
                            new String[]{DataUtil.toStr(args.get("s_mobile")),
                                    DataUtil.toStr(args.get("s_pwd")),
                                    DataUtil.toStr(args.get("s_pwd")), DataUtil.toStr(builder),
                                    DeviceUtil.getUnionId(), DataUtil.toStr(args.get("s_user_name")),
                                    DataUtil.toStr(args.get("s_open_id")), DataUtil.toStr(args.get("s_login_type")),
                                    DataUtil.toStr(args.get("s_access_token")), DataUtil.toStr(args.get("s_captcha"))}),
                    new UploadFiles(new String[]{"user_avatar"},
                            new UploadFiles.RequestParam[]{new UploadFiles.RequestParam(DataUtil.toStr(args.get("s_user_avatar")),
                                    1000, 1)}), 1);

        } else {
            logMessage("请选择品类!");
        }

        return true;
    }

    /**
     * Grid adapter over raw category maps, using "class_icon" for the image and "class_name" for
     * the label.
     */
    private class InterestTagAdapter extends SimpleListAdapter<Map<String, Object>> {

        protected InterestTagAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int viewType) {
            return R.layout.lay_regist_interest_tag_grid_item;
        }

        @Override
        protected void bindView(Map<String, Object> item, ListViewHolder holder, int position, int viewType, boolean checked) {
            holder.loadImage(item.get("class_icon"), R.id.iv_item, ImageLoader2.ImageSource.HTTP);
            holder.setText(R.id.tv_item, item.get("class_name"));

            // A checked cell shows the tick icon and a green border of width 4, and an unchecked
            // one a grey border of width 2 on the same white fill, radius 8. INVISIBLE rather than
            // GONE keeps the icon's space, so cells don't shift when toggled.
            if (checked) {
                holder.setVisibility(R.id.iv_select, View.VISIBLE);
                ViewUtil.setStateDrawables(holder.getView(R.id.rl_icon), null, null, null, ViewUtil.createDrawable(0xFFFFFFFF, 8, getResColor(R.color.color_24c360), 4));
            } else {
                holder.setVisibility(R.id.iv_select, View.INVISIBLE);
                ViewUtil.setStateDrawables(holder.getView(R.id.rl_icon), null, null, null, ViewUtil.createDrawable(0xFFFFFFFF, 8, getResColor(R.color.color_eeeeee), 2));
            }
        }
    }
}
