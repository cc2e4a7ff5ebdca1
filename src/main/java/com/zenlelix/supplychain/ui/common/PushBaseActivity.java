/*
 * Base activity that reads a push payload from its launching intent, opens a matching fragment,
 * then applies the light status bar style. It later shows a message dialog when event flag 800005
 * arrives. handleIntent parses the bundle under "push_data": type "1" opens a web page fragment
 * titled with the alert text, and type "2" instantiates a class named in the payload and passes
 * its JSON parameters as arguments. The event handler stores two extras in fields that
 * onCreateDialog reads to build the dialog, so they are set before the dialog is created.
 */
package com.zenlelix.supplychain.ui.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.BZPresentActivity;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.push.PushWebBrowseFrag;
import com.zenlelix.supplychain.ui.weight.LeaveMsgDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 推送处理页面
 */

public abstract class PushBaseActivity extends BZPresentActivity {

    /**
     * Set by the event handler and read by onCreateDialog; both stay null until that event
     * arrives.
     */
    private String title;
    private String message;

    /**
     * 布局
     *
     * @return 布局资源id
     */
    @Override
    protected int getContentLayout() {
        // Returns 0 rather than a layout id; content here is brought in through fragments.
        return 0;
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
    }

    /**
     * 是否是21以上，针对state bar
     */
    @Override
    protected boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 处理Intent携带的数据
     *
     * @param savedInstanceState 实例化参数
     */
    @Override
    protected void handleIntent(Bundle savedInstanceState) {
        Intent comeIntent = getIntent();
        Bundle bundle = comeIntent.getBundleExtra("push_data");
        // Payload handling is skipped when no push bundle is present, but the status bar styling
        // at the end still runs.
        if (!EmptyCheck.hasEmpty(new Object[]{bundle})) {
            // The push extra is itself a JSON string, and its push_type field picks the branch
            // below; any other value opens nothing.
            Map<String, Object> datas = JsonUtil.toMap(DataUtil.asString(bundle.get("cn.jpush.android.EXTRA")));
            switch (DataUtil.asString(datas.get("push_type"))) {
                case "1":  //这是网页推送
                    // The web fragment gets type "1", the push alert as its title, the send id,
                    // and false for b_web_close.
                    BaseFragment webBrowseFrag = new PushWebBrowseFrag()
                            .withArguments(new String[]{
                                            "s_type",
                                            "s_flex_title",
                                            "s_send_id",
                                            "b_web_close",},
                                    new Object[]{
                                            "1",
                                            bundle.get("cn.jpush.android.ALERT"),
                                            datas.get("send_id"),
                                            false,});
                    startFragment(webBrowseFrag);
                    break;
                case "2":  //这是跳转推送
                    try {
                        // The class name is the package name, a dot and function_name; with
                        // package name p and function_name "ui.home.X", the class loaded is
                        // "p.ui.home.X".
                        Object newFxc = Class.forName(DataUtil.asString(new StringBuilder().append(getPackageName())
                                .append(".").append(DataUtil.asString(datas.get("function_name"))))).newInstance();
                        // A loaded class that is not a fragment is instantiated but then ignored.
                        if (newFxc instanceof BaseFragment) {
                            BaseFragment fr = (BaseFragment) newFxc;
                            Map<String, Object> parms = JsonUtil.toMap(DataUtil.asString(datas.get("parameter_json")));
                            List<String> keys = new ArrayList<>();
                            List<Object> values = new ArrayList<>();
                            // Each entry of parameter_json becomes a fragment argument, with keys
                            // and values kept at matching positions in the map's iteration order.
                            Iterator iterator = parms.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                keys.add((String) entry.getKey());
                                values.add(entry.getValue());
                            }
                            startFragment(fr.withArguments(
                                    keys.toArray(new String[]{}),
                                    values.toArray(new Object[]{})));
                        }
                    } catch (Exception e) {
                        // Any failure to load, instantiate or parse is printed, and the push is
                        // dropped without opening anything.
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Reached on every path, including when no push data is present.
        registerEventBus();
    }

    protected void registerEventBus() {
        StatusBarUtils.lightMode(this);
    }

    /**
     * 接收事件消息
     *
     * @param event 可以根据flag值来进行分别处理
     */
    @Override
    public void onReceivedEventMessageWithMain(EventMessage event) {
        super.onReceivedEventMessageWithMain(event);
        switch (event.getFlag()) {
            case 800005:
                // The event must carry at least two extras: the first becomes the title and the
                // second the message.
                title = DataUtil.asString(event.getExtras()[0]);
                message = DataUtil.asString(event.getExtras()[1]);
                // Removing the dialog first makes onCreateDialog run again, so a repeated event
                // shows the new values instead of a cached dialog.
                removeDialog(11);
                showDialog(11);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 11:
                // The title is passed as the dialog type and the message as the post id.
                return new LeaveMsgDialog(this).setType(title).setPostId(message);
            default:
                return super.onCreateDialog(id);
        }
    }
}
