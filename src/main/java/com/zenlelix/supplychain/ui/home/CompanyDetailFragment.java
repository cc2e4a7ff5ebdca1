/*
 * Shows one company's profile screen and lets the user follow or unfollow it, call its contact,
 * share it, or open its supply and purchase lists. loadData fires the requests, and onResult
 * routes each reply by its request code. A company-info reply (1) leads to the detail fetch, and
 * the level-list reply (4) can lead to the level-detail fetch (5), which reads the stored list.
 * The detail reply fills tel, followState, followId, companyId, companyName, companyLogo and
 * companyInfo, which the click handlers, the call dialog and the share map read later. Sharing
 * goes through CompanySharePermissionHelper, which calls back into showShareDialog or one of the
 * two denial methods.
 */
package com.zenlelix.supplychain.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.share.ShareHelper;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.own.OwnFrag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 企业详情
 */
@RuntimePermissions
public class CompanyDetailFragment extends BaseRequestFragment implements View.OnClickListener {
    /**
     * Contact phone from the detail reply. It stays null until that reply arrives, and the call
     * click checks for this before opening the dialog.
     */
    private String tel;
    /**
     * Follow-record id, set from the detail reply and replaced by the add-follow reply. It is sent
     * as follow_id_str when unfollowing.
     */
    private String followId;
    /**
     * "1" means followed and any other value means not followed. It is null until the detail reply
     * arrives, so the follow click shows a wait message instead of sending a request.
     */
    private String followState;
    /**
     * Set only from the detail reply and used for follow, the share link and the supply/purchase
     * screens, so it is null before that reply arrives.
     */
    private String companyId;
    /**
     * Level tiers from request 4, each holding integral_num_start, integral_num_end and
     * group_name. The level-detail handler (5) reads it, and request 5 is only sent after this
     * list is stored.
     */
    private List<Map<String, Object>> userGroupList;
    /**
     * Name, logo and introduction are kept from the detail reply to build the share map.
     */
    private String companyName;
    private String companyLogo;
    private String companyInfo;

    /**
     * Back navigation is enabled only on Android 6.0 (API 23) and later.
     */
    @Override
    protected boolean isBackEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void initView() {
        // 当前页不要ToolBar
        getFlexibleBar().setVisibility(View.GONE);
    }

    /**
     * Without an s_company_id argument, the page loads the company tied to the user token (see
     * loadData) and hides the action menu. The click listeners are registered in both cases.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // 未传入公司ID时隐藏菜单
        if (EmptyCheck.isEmpty(readArguments("s_company_id").get("s_company_id"))) {
            setViewVisibility(R.id.lin_company_detail_menu, View.GONE);
        }
        // 设置监听事件
        setOnClickListenerByIds(this,
                R.id.lin_company_detail_evaluation,
                R.id.iv_back, R.id.lin_company_detail_call,
                R.id.lin_company_detail_leave,
                R.id.lin_company_detail_supply,
                R.id.lin_company_detail_demand);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_commpany_detail;
    }

    /**
     * Only the follow (2) and unfollow (3) requests show a loading indicator; the page and level
     * loads run without one.
     */
    @Override
    public boolean shouldShowLoading(int requestCode) {
        return requestCode == 2 || requestCode == 3;
    }

    /**
     * Starts two independent chains. One is the company detail, fetched directly by the passed id
     * or through companyInfo (code 1) to learn the id first. The other is the level list (code 4).
     * The showCompany request passes no code, and its reply is rendered by the default branch of
     * onResult.
     */
    @Override
    public void loadData() {
        // 传入了公司ID时直接查询明细
        if (!EmptyCheck.isEmpty(readArguments("s_company_id").get("s_company_id"))) {
            // 明细
            request(ApiUrls.buildUrl("showCompany"), new ParamMap(new String[]{"user_token", "company_id"}, new String[]{getUserToken(), DataUtil.asString(readArguments("s_company_id").get("s_company_id"))}));
        } else {
            // 公司信息
            request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 1);
        }
        // 用户等级集合
        request(ApiUrls.buildUrl("userGroupList"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 4);
    }

    /**
     * Dispatches on the request code. Code 1 chains to the detail fetch, 2 and 3 apply follow and
     * unfollow locally, 4 stores the level list and may chain to 5, and 5 draws the level bar. Any
     * other code is treated as the company detail. Every branch except 3 reads the reply's result
     * object; 3 reads only msg.
     */
    @Override
    public void onResult(String jsonStr, int what, Object... extras) {
        Map extraMap = null;
        switch (what) {
            // The company id comes from companyInfo's result and is passed on to showCompany,
            // whose reply lands in the default branch.
            case 1:
                // 公司信息
                extraMap = (Map) JsonUtil.toMap(jsonStr).get("result");
                // 公司明细
                request(ApiUrls.buildUrl("showCompany"), new ParamMap(new String[]{"user_token", "company_id"}, new String[]{getUserToken(), DataUtil.asString(extraMap.get("company_id"))}));
                break;
            // After a follow succeeds, the count and button are updated locally rather than by
            // reloading the detail. The new follow_id is kept so an immediate unfollow targets
            // this record.
            case 2:
                // 添加关注
                extraMap = (Map) JsonUtil.toMap(jsonStr).get("result");
                // 关注记录ID
                followId = DataUtil.asString(extraMap.get("follow_id"));
                logMessage(DataUtil.asString(JsonUtil.toMap(jsonStr).get("msg")));
                // 发送消息 改变数量
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                // 改变 关注按钮 和 关注数量
                int follow = DataUtil.asInt(getViewText(R.id.tv_company_detail_leave)) + 1;
                // The count is read back from the displayed text and incremented, e.g. "12"
                // becomes "13". The selected marker is then shown, the label reads 取消关注
                // (unfollow), and the plain follow view is hidden.
                setViewText(findView(R.id.tv_company_detail_leave), follow + "");
                setViewVisibility(findView(R.id.tv_company_detail_evaluation_selected), View.VISIBLE);
                setViewText(findView(R.id.tv_evaluation), "取消关注");
                setViewVisibility(findView(R.id.tv_company_detail_evaluation), View.GONE);
                // 标记已关注
                followState = "1";
                break;
            // Unfollow reply: only msg is read, then the UI changes made in case 2 are reverted.
            case 3:
                // 取消关注
                logMessage(DataUtil.asString(JsonUtil.toMap(jsonStr).get("msg")));
                // 发送消息 改变数量
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                // 改变 关注按钮 和 关注数量
                int lin = DataUtil.asInt(getViewText(R.id.tv_company_detail_leave)) - 1;
                // Decrements the displayed count, e.g. "13" becomes "12", and restores the 关注
                // (follow) label and the plain follow view.
                setViewText(findView(R.id.tv_company_detail_leave), lin + "");
                setViewVisibility(findView(R.id.tv_company_detail_evaluation_selected), View.GONE);
                setViewText(findView(R.id.tv_evaluation), "关注");
                setViewVisibility(findView(R.id.tv_company_detail_evaluation), View.VISIBLE);
                // 标记未关注
                followState = "0";
                break;
            // The tier list is stored before request 5 is sent so that case 5 can read it. The
            // level detail is requested only when an s_user_id argument was passed, so without one
            // the level bar is never filled.
            case 4:
                // 用户等级集合
                extraMap = (Map) JsonUtil.toMap(jsonStr).get("result");
                userGroupList = (List<Map<String, Object>>) extraMap.get("user_group_list");
                // 传入了用户ID时查询等级明细
                if (!EmptyCheck.isEmpty(readArguments("s_user_id").get("s_user_id"))) {
                    // 等级明细
                    request(ApiUrls.buildUrl("showUserGroup"), new ParamMap(new String[]{"user_id"}, new String[]{DataUtil.asString(readArguments("s_user_id").get("s_user_id"))}), 5);
                }
                break;
            // Draws the level bar from the user's integral_num. It finds each tier whose inclusive
            // start..end range contains the points, sets the bar max to that tier's end, and sets
            // the progress to the points minus the tier's start.
            case 5:
                // 获取当前等级明细
                extraMap = (Map) JsonUtil.toMap(jsonStr).get("result");
                // 判断不为空
                if (!EmptyCheck.isEmptyMap(extraMap)) {
                    // 当前等级名称
                    String rank_name = DataUtil.asString(extraMap.get("group_name"));
                    // 设置当前等级
                    setViewText(R.id.tv_company_detail_min, ("V" + rank_name));
                    // 判断用户等级集合 不为空
                    ProgressBar bar = findView(R.id.company_detail_progressBar);
                    // Example: with tiers 0–99, 100–299 and 300–999, a user with 150 points
                    // matches the second tier. The max becomes 299, the progress 50, and the right
                    // label shows V plus the third tier's group_name.
                    if (!EmptyCheck.isEmpty(userGroupList)) {
                        for (int i = 0; i < userGroupList.size(); i++) {
                            Map<String, Object> map = userGroupList.get(i);
                            if (DataUtil.asInt(extraMap.get("integral_num")) >= DataUtil.asInt(map.get("integral_num_start"))
                                    && DataUtil.asInt(extraMap.get("integral_num")) <= DataUtil.asInt(map.get("integral_num_end"))) {
                                // 设置最大值
                                bar.setMax(DataUtil.asInt(map.get("integral_num_end")));
                                // For the last tier there is no next level. The right label shows
                                // the current rank, the left label is hidden, and the progress
                                // ends at the tier's end so the bar reads full.
                                if (userGroupList.size() == (i + 1)) {
                                    setViewText(R.id.tv_company_detail_max, ("V" + rank_name));
                                    setViewVisibility(R.id.tv_company_detail_min, View.GONE);
                                    // 设置当前位置
                                    bar.setProgress(DataUtil.asInt(extraMap.get("integral_num")) - DataUtil.asInt(map.get("integral_num_start")));
                                    // 最高等级 进度设为满
                                    bar.setProgress(DataUtil.asInt(map.get("integral_num_end")));
                                } else {
                                    // Otherwise the right label names the tier at i + 1, which
                                    // exists because i is not the last index.
                                    setViewText(R.id.tv_company_detail_max,
                                            ("V" + DataUtil.asString(userGroupList.get(i + 1).get("group_name"))));
                                    // 设置当前位置
                                    bar.setProgress(DataUtil.asInt(extraMap.get("integral_num")) - DataUtil.asInt(map.get("integral_num_start")));
                                    // 设置最大值
                                    bar.setMax(DataUtil.asInt(map.get("integral_num_end")));
                                }

                            }
                        }
                    }
                }
                break;
            // Renders the showCompany detail. It also records the phone, follow state, follow id,
            // company id, name, logo and introduction that the clicks, dialog and share use later.
            default:
                // 公司明细
                extraMap = (Map) JsonUtil.toMap(jsonStr).get("result");
                // 头像
                ImageLoader2.getInstance().display(extraMap.get("company_logo"), (ImageView) findView(R.id.iv_company_detail_img),
                        ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()),
                        R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
                // The logo URL is kept as the share image.
                companyLogo = DataUtil.asString(extraMap.get("company_logo"));
                // 公司名称
                if (EmptyCheck.isEmpty(extraMap.get("company_name"))) {
                    setViewText(findView(R.id.tv_company_detail_firm_name), "未设置公司名称");
                    companyName = "未设置公司名称";
                } else {
                    setViewText(findView(R.id.tv_company_detail_firm_name), extraMap.get("company_name"));
                    companyName = DataUtil.asString(extraMap.get("company_name"));
                }
                // 联系人
                if (DataUtil.asString(extraMap.get("company_contacts_user")).length() > 16) {
                    setViewText(findView(R.id.tv_company_detail_contact_name), (DataUtil.asString(extraMap.get("company_contacts_user")).substring(0, 16) + "..."));
                } else {
                    setViewText(findView(R.id.tv_company_detail_contact_name), extraMap.get("company_contacts_user"));
                }
                // 联系人电话
                setViewText(findView(R.id.tv_company_detail_contact_phone), extraMap.get("company_contacts_phone"));
                // Kept as the call dialog's message and as the number passed to the dial action.
                tel = DataUtil.asString(extraMap.get("company_contacts_phone"));
                // 公司地址
                if (DataUtil.asString(extraMap.get("region_value")).length() > 16) {
                    setViewText(findView(R.id.tv_company_detail_address), (DataUtil.asString(extraMap.get("region_value")).substring(0, 16) + "..."));
                } else {
                    setViewText(findView(R.id.tv_company_detail_address), extraMap.get("region_value"));
                }
                // 注册时间
                setViewText(findView(R.id.tv_company_detail_reg_date),
                        DateUtil.format(DataUtil.asLong(extraMap.get("reg_time")), "yyyy-MM-dd"));
                // 公司介绍
                setViewText(findView(R.id.tv_company_datail_info), extraMap.get("company_info"));
                // Kept as the share description.
                companyInfo = DataUtil.asString(extraMap.get("company_info"));
                // 供应数量
                setViewText(findView(R.id.tv_company_detail_supply), extraMap.get("supply_num"));
                // 采购数量
                setViewText(findView(R.id.tv_company_detail_demand), extraMap.get("buy_num"));
                // 访问数
                setViewText(findView(R.id.tv_company_detail_access), extraMap.get("company_click_num"));
                // 关注数
                setViewText(findView(R.id.tv_company_detail_leave), extraMap.get("follow_num"));
                // 是否关注
                followState = DataUtil.asString(extraMap.get("follow_state"));
                // 关注记录ID
                followId = DataUtil.asString(extraMap.get("follow_id"));
                // 公司ID
                companyId = DataUtil.asString(extraMap.get("company_id"));
                // Only the followed state changes the follow views here; when not followed they
                // are left as they are.
                if (followState.equals("1")) {
                    setViewVisibility(findView(R.id.tv_company_detail_evaluation_selected), View.VISIBLE);
                    setViewText(findView(R.id.tv_evaluation), "取消关注");
                    setViewVisibility(findView(R.id.tv_company_detail_evaluation), View.GONE);
                }
                // 企业认证 company_state 1 ：已认证
                if (DataUtil.asString(extraMap.get("company_state")).equals("1")) {
                    setViewVisibility(findView(R.id.iv_verified), View.VISIBLE);
                } else {
                    setViewVisibility(findView(R.id.iv_verified), View.GONE);
                }
                // 公司等级
                RatingBar indicator = findView(R.id.rb_evaluation_indicator);
                // company_star is read as an integer, so the rating bar shows whole stars.
                indicator.setRating(DataUtil.asInt(extraMap.get("company_star")));
                break;
        }
    }

    /**
     * Handles the taps registered in initData. Follow and call wait until the detail reply has
     * arrived; share, supply and purchase use companyId as it currently stands.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                navigateBack(true);
                break;
            // 关注
            case R.id.lin_company_detail_evaluation:
                // 判断状态
                if (null == followState) {
                    logMessage("加载数据请稍后");
                    return;
                }
                // A followState of "1" sends an unfollow with the stored followId (code 3). Any
                // other value sends a follow with companyId (code 2). The replies update the UI in
                // onResult.
                if (followState.equals("1")) {
                    request(ApiUrls.buildUrl("delUserCompanyFollow"), new ParamMap(new String[]{"user_token", "follow_id_str"}, new String[]{getUserToken(), followId}), 3);
                } else {
                    // 加入关注
                    request(ApiUrls.buildUrl("addCompanyFollow"), new ParamMap(new String[]{"company_id", "user_token"}, new String[]{companyId, getUserToken()}), 2);
                }
                break;
            // 分享
            case R.id.lin_company_detail_leave:
                // The share map holds a web link built from companyId and the s_user_id argument,
                // a title with the app name appended, the introduction and the logo.
                // CompanySharePermissionHelper opens the share sheet once storage permission is
                // held.
                Map<String, Object> map = new HashMap<>();
                map.put("show_html", ApiUrls.baseUrl + "/mobile/own/companyDetail?company_id=" + companyId + "&user_id=" + DataUtil.asString(readArguments("s_user_id").get("s_user_id")));
                map.put("show_name", companyName + "-" + "来自于示例商城APP");
                map.put("show_description", companyInfo);
                map.put("show_image", companyLogo);
                CompanySharePermissionHelper.shareWithPermission(this, map);
                break;
            // 打电话
            case R.id.lin_company_detail_call:
                // The call dialog needs the phone number from the detail reply.
                if (null == tel) {
                    logMessage("加载数据请稍后");
                    return;
                }
                // Dialog id 1 is built by onCreateDialog and configured by onDialogShown below.
                showDialog(1);
                break;
            // 供应
            case R.id.lin_company_detail_supply:
                // Opens ShoppingAct hosting the supply list fragment, filtered by this company's
                // id.
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"},
                        new Object[]{"key_ultimate_frag_jump", SupplyListFragment2.class, companyId}, false);
                break;
            // 采购
            case R.id.lin_company_detail_demand:
                // Same as the supply case, but hosting the purchase list fragment.
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"},
                        new Object[]{"key_ultimate_frag_jump", DemandListFrag.class, companyId}, false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the call confirmation with the phone number as its message. The id is not checked, so
     * every dialog this fragment shows is this one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object object) {
        return new CommonDialog(getContext())
                .setTitle("是否拨打电话")
                .setMessageColor(getResColor(R.color.color_333333))
                .setMessage(tel);
    }

    /**
     * Sets up the 取消 (cancel) and 拨打 (dial) buttons each time the dialog is shown. Cancel
     * dismisses the dialog, and dial passes tel to ManifestMeta.dial.
     */
    @Override
    protected void onDialogShown(int id, final Dialog dialog, Bundle args, Object object) {
        ((CommonDialog) dialog).setNegativeText("取消");
        ((CommonDialog) dialog).setPositiveText("拨打");
        ((CommonDialog) dialog).setPositiveColor(getResColor(R.color.color_666666));
        ((CommonDialog) dialog).setNegativeColor(getResColor(R.color.color_fa5757));
        ((CommonDialog) dialog).setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, Object object, int id) {
                switch (view.getId()) {
                    case R.id.btn_negative:
                        dialog.dismiss();
                        break;
                    case R.id.btn_positive:
                        ManifestMeta.dial(getContext(), tel);
                        break;
                }
            }
        });
    }

    /**
     * Forwards the result to CompanySharePermissionHelper, which completes a share that is waiting
     * for storage permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CompanySharePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Offers the same link, title, description and image on four platforms: QQ, Qzone, WeChat and
     * WeChat Moments.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showShareDialog(Map<String, Object> map) {
        // 分享
        ShareHelper.share(getActivity(),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QQ,
                        DataUtil.asString(map.get("show_html")), DataUtil.asString(map.get("show_name")),
                        DataUtil.asString(map.get("show_description")), DataUtil.asString(map.get("show_image"))),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QZONE,
                        DataUtil.asString(map.get("show_html")), DataUtil.asString(map.get("show_name")),
                        DataUtil.asString(map.get("show_description")), DataUtil.asString(map.get("show_image"))),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT,
                        DataUtil.asString(map.get("show_html")), DataUtil.asString(map.get("show_name")),
                        DataUtil.asString(map.get("show_description")), DataUtil.asString(map.get("show_image"))),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT_MOMENTS,
                        DataUtil.asString(map.get("show_html")), DataUtil.asString(map.get("show_name")),
                        DataUtil.asString(map.get("show_description")), DataUtil.asString(map.get("show_image"))));
    }

    /**
     * Called when storage permission is refused but can still be asked again. The message names
     * the memory card (内存卡).
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStoragePermissionDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    /**
     * Called when storage permission is refused with don't-ask-again; it shows the forbidden
     * message for the memory card.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void initBase() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }
}
