/*
 * Runs a company verification form. loadData fetches the company record under result code 1, and
 * onResult locks or unlocks the form by company_state, then fetches the company type list under
 * result code 0 to label the chosen type. Each of the four image slots keeps its local file path
 * as a view tag keyed by the slot's own view id. A tap stores that id in pendingImageId, and the
 * camera or album path then writes the tag and previews it. The submit button posts the text
 * fields and the four tagged paths to authCompany under result code 2, and a reply with code 200
 * reloads the record.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.dialog.MenuDialog;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.net.Base64Map;
import com.quavitec.net.ParamMap;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.util.DataUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.weight.ImageSaver;
import com.zenlelix.supplychain.ui.weight.SimpleListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 认证专区
 */
@RuntimePermissions
public class CompanyVerifyFragment extends BaseRequestFragment implements View.OnClickListener, MenuDialog.OnMenuItemClickListener {

    /**
     * Latest result map from the companyInfo request. It stays null until the first response, and
     * the submit handler uses its emptiness to pick between the resubmission and first-time
     * branches.
     */
    private Map<String, Object> companyInfo;
    /**
     * company_state from the record as a string. onResult, attachPresenter and the submit handler
     * each branch on its values "1" to "4". It is only assigned when the record is non-empty.
     */
    private String companyState;
    /**
     * Type id sent as company_type_id on submit. States 1, 2 and 4 read it from the record, and
     * picking a row in dialog 2 overwrites it. The default result branch also matches the type
     * list against it.
     */
    private String companyTypeId;
    /**
     * View id of the image slot waiting for a photo. The same id is used both to find the view and
     * as the key of its path tag.
     */
    private int pendingImageId;
    /**
     * Rows from the companyTypeList request. The type picker dialog is built from them, and
     * onClick adds name and id keys to each row in place.
     */
    private List<Map<String, Object>> companyTypes;

    @Override
    public void onResult(String result, int resultCode, Object... otherParams) {
        // Result code 1 is the company record and 2 is the submit reply. Everything else,
        // including the 0 used for the type list, falls to the default branch.
        switch (resultCode) {
            case 1:
                //企业认证信息
                companyInfo = (Map) JsonUtil.parse(result).get("result");
                if (!EmptyCheck.isEmptyMap(companyInfo)) {
                    companyState = DataUtil.asString(companyInfo.get("company_state"));
                    // States "1", "2" and "4" fill the fields from the record and lock them. State
                    // "3" fills them but leaves them editable. Any other value skips straight to
                    // the preference check below.
                    if (companyState.equals("1")) {
                        setBarTitle("\u5df2\u8ba4\u8bc1");
                        // The type id has to be set before the type list request below returns,
                        // because the default branch looks up its display name by this id.
                        companyTypeId = DataUtil.asString(companyInfo.get("company_type_id"));
                        getFlexibleBar().setTitleTextColor(getResColor(R.color.color_theme));
                        // Menu item 0 is hidden here. Only state 4 makes it visible.
                        getFlexibleBar().getMenu().getItem(0).setVisible(false);
                        setViewEnabled(R.id.et_verified_firm_name, false);
                        setViewEnabled(R.id.et_verified_card_name, false);
                        setViewEnabled(R.id.et_verified_phone, false);
                        setViewEnabled(R.id.iv_verified_front_card, false);
                        setViewEnabled(R.id.iv_verified_back_card, false);
                        setViewEnabled(R.id.iv_verified_hand_card, false);
                        setViewEnabled(R.id.iv_verified_business, false);
                        setViewEnabled(R.id.lin_verified_vehicle_type, false);
                        // INVISIBLE rather than GONE keeps the button's space in the layout while
                        // the form is locked.
                        setViewVisibility(R.id.btn_verified, View.INVISIBLE);
                        // Both progress labels get the theme colour in this state. attachPresenter
                        // turns both back to the neutral colour when state 1 is unlocked.
                        setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_theme));
                        setViewTextColor(R.id.tv_verified_over, getResColor(R.color.color_theme));
                        setViewText(R.id.et_verified_firm_name, companyInfo.get("company_name"));
                        setViewText(R.id.et_verified_card_name, companyInfo.get("company_contacts_user"));
                        setViewText(R.id.et_verified_phone, companyInfo.get("company_contacts_phone"));
                        // The index 1 to 4 goes into the saved file name, so the four images
                        // fetched in the same millisecond still get distinct names.
                        saveAuthImage((ImageView) findView(R.id.iv_verified_front_card), DataUtil.asString(companyInfo.get("company_auth_image_1")), 1);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_back_card), DataUtil.asString(companyInfo.get("company_auth_image_2")), 2);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_hand_card), DataUtil.asString(companyInfo.get("company_auth_image_3")), 3);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_business), DataUtil.asString(companyInfo.get("company_auth_image_4")), 4);
                        setViewVisibility(R.id.iv_verified_img, View.VISIBLE);
                        ImageLoader2.getInstance().load(R.drawable.ic_verified_audited, ((ImageView) findView(R.id.iv_verified_img)), ImageLoader2.ImageSource.DRAWABLE);
                        // The type list is requested only after companyTypeId is set above, so the
                        // matching in the default branch can find the type name.
                        requestByType(ApiUrls.buildUrl("companyTypeList"), 0, null);
                    } else if (companyState.equals("2")) {
                        // Same locked layout as state 1, but only the wait label is highlighted
                        // and a different badge drawable is shown.
                        setBarTitle("\u5f85\u5ba1\u6838");
                        companyTypeId = DataUtil.asString(companyInfo.get("company_type_id"));
                        getFlexibleBar().setTitleTextColor(getResColor(R.color.color_theme));
                        getFlexibleBar().getMenu().getItem(0).setVisible(false);
                        setViewEnabled(R.id.et_verified_firm_name, false);
                        setViewEnabled(R.id.et_verified_card_name, false);
                        setViewEnabled(R.id.et_verified_phone, false);
                        setViewEnabled(R.id.iv_verified_front_card, false);
                        setViewEnabled(R.id.iv_verified_back_card, false);
                        setViewEnabled(R.id.iv_verified_hand_card, false);
                        setViewEnabled(R.id.iv_verified_business, false);
                        setViewEnabled(R.id.lin_verified_vehicle_type, false);
                        setViewVisibility(R.id.btn_verified, View.INVISIBLE);
                        setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_theme));
                        setViewText(R.id.et_verified_firm_name, companyInfo.get("company_name"));
                        setViewText(R.id.et_verified_card_name, companyInfo.get("company_contacts_user"));
                        setViewText(R.id.et_verified_phone, companyInfo.get("company_contacts_phone"));
                        saveAuthImage((ImageView) findView(R.id.iv_verified_front_card), DataUtil.asString(companyInfo.get("company_auth_image_1")), 1);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_back_card), DataUtil.asString(companyInfo.get("company_auth_image_2")), 2);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_hand_card), DataUtil.asString(companyInfo.get("company_auth_image_3")), 3);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_business), DataUtil.asString(companyInfo.get("company_auth_image_4")), 4);
                        setViewVisibility(R.id.iv_verified_img, View.VISIBLE);
                        ImageLoader2.getInstance().load(R.drawable.ic_verified_pending_review, ((ImageView) findView(R.id.iv_verified_img)), ImageLoader2.ImageSource.DRAWABLE);
                        requestByType(ApiUrls.buildUrl("companyTypeList"), 0, null);
                    } else if (companyState.equals("3")) {
                        // In state 3 the fields stay editable, companyTypeId is not read from the
                        // record, and the submit button's visibility is left as it is.
                        setBarTitle("\u8ba4\u8bc1\u4e13\u533a");
                        // The company name is compared with a fixed placeholder string. On a match
                        // the field is cleared instead of showing that text.
                        if (DataUtil.asString(companyInfo.get("company_name")).equals("\u5c1a\u672a\u8bbe\u7f6e\u516c\u53f8\u540d\u79f0")) {
                            setViewText(R.id.et_verified_firm_name, "");
                        } else {
                            setViewText(R.id.et_verified_firm_name, companyInfo.get("company_name"));
                        }
                        setViewText(R.id.et_verified_card_name, companyInfo.get("company_contacts_user"));
                        setViewText(R.id.et_verified_phone, companyInfo.get("company_contacts_phone"));
                        getFlexibleBar().getMenu().getItem(0).setVisible(false);
                        setViewEnabled(R.id.et_verified_firm_name, true);
                        setViewEnabled(R.id.et_verified_card_name, true);
                        setViewEnabled(R.id.et_verified_phone, true);
                        setViewEnabled(R.id.iv_verified_front_card, true);
                        setViewEnabled(R.id.iv_verified_back_card, true);
                        setViewEnabled(R.id.iv_verified_hand_card, true);
                        setViewEnabled(R.id.iv_verified_business, true);
                        setViewEnabled(R.id.lin_verified_vehicle_type, true);
                        requestByType(ApiUrls.buildUrl("companyTypeList"), 0, null);

                    } else if (companyState.equals("4")) {
                        // The failure state locks the form like states 1 and 2, but it shows menu
                        // item 0 so the user can start a new attempt.
                        setBarTitle("\u5ba1\u6838\u5931\u8d25");
                        companyTypeId = DataUtil.asString(companyInfo.get("company_type_id"));
                        getFlexibleBar().setTitleTextColor(getResColor(R.color.color_fa5757));
                        getFlexibleBar().getMenu().getItem(0).setVisible(true);
                        setViewEnabled(R.id.et_verified_firm_name, false);
                        setViewEnabled(R.id.et_verified_card_name, false);
                        setViewEnabled(R.id.et_verified_phone, false);
                        setViewEnabled(R.id.iv_verified_front_card, false);
                        setViewEnabled(R.id.iv_verified_back_card, false);
                        setViewEnabled(R.id.iv_verified_hand_card, false);
                        setViewEnabled(R.id.iv_verified_business, false);
                        setViewEnabled(R.id.lin_verified_vehicle_type, false);
                        setViewVisibility(R.id.btn_verified, View.INVISIBLE);
                        setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_theme));
                        // The over label gets replacement text and the red colour here.
                        // attachPresenter later resets only its colour.
                        setViewText(R.id.tv_verified_over, "\u5ba1\u6838\u5931\u8d25");
                        setViewTextColor(R.id.tv_verified_over, getResColor(R.color.color_fa5757));
                        setViewText(R.id.et_verified_firm_name, companyInfo.get("company_name"));
                        setViewText(R.id.et_verified_card_name, companyInfo.get("company_contacts_user"));
                        setViewText(R.id.et_verified_phone, companyInfo.get("company_contacts_phone"));
                        saveAuthImage((ImageView) findView(R.id.iv_verified_front_card), DataUtil.asString(companyInfo.get("company_auth_image_1")), 1);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_back_card), DataUtil.asString(companyInfo.get("company_auth_image_2")), 2);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_hand_card), DataUtil.asString(companyInfo.get("company_auth_image_3")), 3);
                        saveAuthImage((ImageView) findView(R.id.iv_verified_business), DataUtil.asString(companyInfo.get("company_auth_image_4")), 4);
                        setViewVisibility(R.id.iv_verified_img, View.VISIBLE);
                        ImageLoader2.getInstance().load(R.drawable.ic_verified_audit_failure, ((ImageView) findView(R.id.iv_verified_img)), ImageLoader2.ImageSource.DRAWABLE);
                        requestByType(ApiUrls.buildUrl("companyTypeList"), 0, null);
                    }
                    //读取本地存储的账户名等信息
                    if (!EmptyCheck.isEmpty(readPreferences("s_company_name").get("s_company_name"))) {
                        attachPresenter();
                        setViewText(R.id.et_verified_firm_name, readPreferences("s_company_name").get("s_company_name"));
                        setViewText(R.id.et_verified_card_name, readPreferences("s_company_user").get("s_company_user"));
                        setViewText(R.id.et_verified_phone, readPreferences("s_company_phone").get("s_company_phone"));
                    }
                } else {
                    // With no record, the form is opened for a first submission. No images are
                    // loaded, and companyTypeId stays unset until the user picks a type.
                    setBarTitle("\u8ba4\u8bc1\u4e13\u533a");
                    getFlexibleBar().getMenu().getItem(0).setVisible(false);
                    setViewEnabled(R.id.et_verified_firm_name, true);
                    setViewEnabled(R.id.et_verified_card_name, true);
                    setViewEnabled(R.id.et_verified_phone, true);
                    setViewEnabled(R.id.iv_verified_front_card, true);
                    setViewEnabled(R.id.iv_verified_back_card, true);
                    setViewEnabled(R.id.iv_verified_hand_card, true);
                    setViewEnabled(R.id.iv_verified_business, true);

                    setViewEnabled(R.id.lin_verified_vehicle_type, true);
                    //车辆类别id - 认证详情 - 车辆类别 - 请求可选择车辆类别列表
                    requestByType(ApiUrls
                            .buildUrl("companyTypeList"), 0, null);

                }
                break;
            case 2:
                // The reply is parsed once for the check and again for the message. Only code
                // "200" shows the message and reloads the record, and any other code is ignored
                // here.
                if (DataUtil.asString(JsonUtil.parse(result).get("code")).equals("200")) {
                    logMessage(DataUtil.asString(JsonUtil.parse(result).get("msg")));
                    loadData();
                }
                break;
            default://可选择车辆类别列表
                // If there is no record, this only stores the list, because the name lookup below
                // needs companyState to be set.
                companyTypes = (List) JsonUtil.parse(result).get("result");
                if (!EmptyCheck.isEmpty(companyState)) {
                    // Every row whose id equals companyTypeId writes the label, so with duplicate
                    // ids the last match is what the user sees.
                    for (Map<String, Object> companyType : companyTypes) {
                        if (DataUtil.asString(companyType.get("company_type_id")).equals(companyTypeId)) {
                            setViewText(R.id.tv_verified_vehicle_type, companyType.get("company_type_name"));
                        }
                    }
                }
        }
    }

    private void saveAuthImage(ImageView imageView, String url, int index) {
        // The file name is the current time in milliseconds followed by the index. For example,
        // 1000 ms with index 3 gives "10003.png".
        new ImageSaver(getContext(), imageView).loadImage(String.valueOf(System.currentTimeMillis()) + index + ".png", url);
    }

    @Override
    protected void initView() {
        // The same title that onResult and attachPresenter restore for editable states.
        setBarTitle("\u8ba4\u8bc1\u4e13\u533a");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // This fragment handles clicks for the four image slots, the submit button and the type
        // row. Disabling those views in onResult is what blocks these clicks in locked states.
        setOnClickListenerByIds(this, R.id.iv_verified_front_card, R.id.iv_verified_back_card,
                R.id.iv_verified_hand_card, R.id.iv_verified_business, R.id.btn_verified, R.id.lin_verified_vehicle_type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_verified_header;
    }

    @Override
    protected boolean shouldShowLoading(int resultCode) {
        // The loading indicator is shown for every request, whatever its result code.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the re-verify action with id 1 and always shows it in the bar. onResult then hides
        // or shows it by state.
        menu.add(0, 1, 0, "\u91cd\u65b0\u8ba4\u8bc1").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than the home button unlocks the form, and the click is consumed. Home
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            attachPresenter();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Unlocks every input, shows the submit button, hides the status badge and restores the
     * neutral title. It is used by the menu action and by the preference check in onResult.
     */
    private void attachPresenter() {
        //重新认证
        setViewEnabled(R.id.et_verified_firm_name, true);
        setViewEnabled(R.id.et_verified_card_name, true);
        setViewEnabled(R.id.et_verified_phone, true);
        setViewEnabled(R.id.iv_verified_front_card, true);
        setViewEnabled(R.id.iv_verified_back_card, true);
        setViewEnabled(R.id.iv_verified_hand_card, true);
        setViewEnabled(R.id.iv_verified_business, true);

        setViewEnabled(R.id.lin_verified_vehicle_type, true);
        setViewVisibility(R.id.btn_verified, View.VISIBLE);
        setViewVisibility(R.id.iv_verified_img, View.GONE);
        setBarTitle("\u8ba4\u8bc1\u4e13\u533a");
        getFlexibleBar().setTitleTextColor(getResColor(R.color.color_333333));
        getFlexibleBar().getMenu().getItem(0).setVisible(false);
        // reset the progress labels that the previous state highlighted
        switch (companyState) {
            // States 1 and 4 highlighted both labels, so both are reset here.
            case "1":
                setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_333333));
                setViewTextColor(R.id.tv_verified_over, getResColor(R.color.color_333333));
                break;
            case "2":
                setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_333333));
                break;
            // State 3 highlighted neither label, so nothing needs resetting.
            case "3":
                break;
            case "4":
                setViewTextColor(R.id.tv_verified_wait, getResColor(R.color.color_333333));
                setViewTextColor(R.id.tv_verified_over, getResColor(R.color.color_333333));
                break;
        }
    }

    /**
     * Requests the company record with the user token under result code 1. A successful submit and
     * the button of success dialog 1 both call this again to refresh the screen.
     */
    @Override
    public void loadData() {
        //企业认证信息
        request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_verified_front_card:
            case R.id.iv_verified_back_card:
            case R.id.iv_verified_hand_card:
            case R.id.iv_verified_business:
                // The tapped slot is remembered before the menu opens, because the camera and
                // album callbacks arrive later and need to know which slot to fill.
                pendingImageId = v.getId();
                MenuDialog.showMenu(getContext(), this);
                break;
            //车辆类别
            case R.id.lin_verified_vehicle_type:
                // Mutable list handed to the dialog. It holds the same row maps as companyTypes,
                // not copies.
                List companyType = new ArrayList<>();
                if (!EmptyCheck.isEmptyList(companyTypes)) {
                    for (Map<String, Object> company : companyTypes) {
                        // Copies the type name and id under the name and id keys that the dialog 2
                        // item click handler reads.
                        company.put("name", company.get("company_type_name"));
                        company.put("id", company.get("company_type_id"));
                        companyType.add(company);
                    }
                    // Nothing opens if the type list has not arrived or is empty.
                    showDialog(2, null, companyType);
                }
                break;
            //立即认证
            case R.id.btn_verified:
                //再次认证 - 完善认证资料 - 立即提交
                if (!EmptyCheck.isEmpty(companyInfo)) {
                    // When a record exists, state 3 and every other state run the same check that
                    // all four image tags are set, and then send the same request. Without a
                    // record, the else branch sends the tags without checking them.
                    if (companyState.equals("3")) {
                        String front = DataUtil.asString(findView(R.id.iv_verified_front_card).getTag(R.id.iv_verified_front_card));
                        String reverse = DataUtil.asString(findView(R.id.iv_verified_back_card).getTag(R.id.iv_verified_back_card));
                        String handheld = DataUtil.asString(findView(R.id.iv_verified_hand_card).getTag(R.id.iv_verified_hand_card));
                        String fellowshipLicense = DataUtil.asString(findView(R.id.iv_verified_business).getTag(R.id.iv_verified_business));
                        // All four slots must have a stored path. If any one is missing, a message
                        // is shown and nothing is sent.
                        if (!EmptyCheck.isEmpty(front) && !EmptyCheck.isEmpty(reverse) && !EmptyCheck.isEmpty(handheld) && !EmptyCheck.isEmpty(fellowshipLicense)) {
                            // The text fields and companyTypeId go as plain parameters. The four
                            // image paths go through Base64Map under company_auth_image_1 to 4,
                            // and the reply comes back under result code 2.
                            request(ApiUrls.buildUrl("authCompany"), new
                                            ParamMap(new String[]{"user_token", "company_name", "company_contacts_user", "company_contacts_phone", "company_type_id"},
                                            new String[]{getUserToken(), getViewText(R.id.et_verified_firm_name), getViewText(R.id.et_verified_card_name), getViewText(R.id.et_verified_phone), companyTypeId}),
                                    new Base64Map(new String[]{"company_auth_image_1", "company_auth_image_2", "company_auth_image_3", "company_auth_image_4"},
                                            new Base64Map.RequestParam[]{new Base64Map.RequestParam(front, 1000, 1), new Base64Map.RequestParam(reverse, 1000, 1),
                                                    new Base64Map.RequestParam(handheld, 1000, 1), new Base64Map.RequestParam(fellowshipLicense, 1000, 1)}),
                                    2);
                        } else {
                            logMessage("\u56fe\u7247\u4e0d\u80fd\u4e3a\u7a7a!");
                        }
                    } else {
                        String front = DataUtil.asString(findView(R.id.iv_verified_front_card).getTag(R.id.iv_verified_front_card));
                        String reverse = DataUtil.asString(findView(R.id.iv_verified_back_card).getTag(R.id.iv_verified_back_card));
                        String handheld = DataUtil.asString(findView(R.id.iv_verified_hand_card).getTag(R.id.iv_verified_hand_card));
                        String fellowshipLicense = DataUtil.asString(findView(R.id.iv_verified_business).getTag(R.id.iv_verified_business));
                        if (!EmptyCheck.isEmpty(front) && !EmptyCheck.isEmpty(reverse) && !EmptyCheck.isEmpty(handheld) && !EmptyCheck.isEmpty(fellowshipLicense)) {
                            request(ApiUrls.buildUrl("authCompany"), new
                                            ParamMap(new String[]{"user_token", "company_name", "company_contacts_user", "company_contacts_phone", "company_type_id"},
                                            new String[]{getUserToken(), getViewText(R.id.et_verified_firm_name), getViewText(R.id.et_verified_card_name), getViewText(R.id.et_verified_phone), companyTypeId}),
                                    new Base64Map(new String[]{"company_auth_image_1", "company_auth_image_2", "company_auth_image_3", "company_auth_image_4"},
                                            new Base64Map.RequestParam[]{new Base64Map.RequestParam(front, 1000, 1), new Base64Map.RequestParam(reverse, 1000, 1),
                                                    new Base64Map.RequestParam(handheld, 1000, 1), new Base64Map.RequestParam(fellowshipLicense, 1000, 1)}),
                                    2);
                        } else {
                            logMessage("\u56fe\u7247\u4e0d\u80fd\u4e3a\u7a7a!");
                        }
                    }
                } else {
                    //初次认证
                    request(ApiUrls.buildUrl("authCompany"), new
                                    ParamMap(new String[]{"user_token", "company_name", "company_contacts_user", "company_contacts_phone", "company_type_id"},
                                    new String[]{getUserToken(), getViewText(R.id.et_verified_firm_name), getViewText(R.id.et_verified_card_name), getViewText(R.id.et_verified_phone), companyTypeId}),
                            new Base64Map(new String[]{"company_auth_image_1", "company_auth_image_2", "company_auth_image_3", "company_auth_image_4"},
                                    new Base64Map.RequestParam[]{new Base64Map.RequestParam(DataUtil.asString(findView(R.id.iv_verified_front_card).getTag(R.id.iv_verified_front_card)), 1000, 1),
                                            new Base64Map.RequestParam(DataUtil.asString(findView(R.id.iv_verified_back_card).getTag(R.id.iv_verified_back_card)), 1000, 1),
                                            new Base64Map.RequestParam(DataUtil.asString(findView(R.id.iv_verified_hand_card).getTag(R.id.iv_verified_hand_card)), 1000, 1),
                                            new Base64Map.RequestParam(DataUtil.asString(findView(R.id.iv_verified_business).getTag(R.id.iv_verified_business)), 1000, 1)}),
                            2);
                }
                break;
        }
    }

    @Override
    public void onMenuItemClick(MenuDialog selectImage, MenuDialog.MenuItem option, TextView v, int sourcePos, Object item) {
        // Menu position 0 starts the camera path behind the runtime permission check, and position
        // 1 opens the album.
        switch (sourcePos) {
            case 0:
                CameraPermissionHelper.requestCameraPermission(this);
                break;
            case 1:
                Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                // Asks the album for a single selection. The result is read back from the
                // pickImage extra.
                intent.putExtra("b_isSingle", true);
                // Request code 563 has to match the case in onActivityResult that stores the
                // picked path.
                startActivityForResult(intent, 563);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results do nothing, and the slot keeps its previous preview.
        if (Activity.RESULT_OK == resultCode) {
            // 18: photo taken with the camera, path already stored as tag; 563: picked from the album
            switch (requestCode) {
                // The camera path already set the tag in takePhoto, so this only breaks out to the
                // preview load below.
                case ManifestMeta.REQUEST_TAKE_PHOTO:
                    break;
                case 563:
                    ArrayList<String> pickImages = data.getStringArrayListExtra("pickImage");
                    // Only the first picked path is used, and it is stored as the tag of the slot
                    // that was tapped.
                    findView(pendingImageId).setTag(pendingImageId, pickImages.get(0));//传值！
                    break;
                default:
                    // Other request codes return before the preview load, so they never touch the
                    // pending slot.
                    return;
            }
            // Both accepted cases end here, loading the stored path from storage into the same
            // slot.
            ImageLoader2.getInstance().load(findView(pendingImageId).getTag(pendingImageId), ((ImageView) findView(pendingImageId)), ImageLoader2.ImageSource.STORAGE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args, Object item) {
        switch (dialogId) {
            case 1:
                // Dialog 1 is a success notice with the theme-coloured success icon. Its message
                // and button are set in onDialogShown.
                return new CommonDialog(getContext()).setIconText(getString(R.string.text_ic_success)).setIconColor(getResColor(R.color.color_theme)).setIconSize(140);
            case 2:
                final SimpleListDialog simpleListDialog = new SimpleListDialog(getContext());
                // Picking a row shows its name and makes its id the companyTypeId sent on the next
                // submit.
                simpleListDialog.setItemClickListener(new RecyclerBaseAdapter.ItemBinder() {
                    @Override
                    public void onItemClick(Object item, View view, int position, long rowId, int why) {
                        Map<String, Object> map = (Map<String, Object>) item;
                        setViewText(R.id.tv_verified_vehicle_type, map.get("name"));
                        // The id is read from the id key that onClick copied in from
                        // company_type_id.
                        companyTypeId = (String) map.get("id");
                        simpleListDialog.dismiss();
                    }
                });
                return simpleListDialog;
        }
        return null;
    }

    @Override
    protected void onDialogShown(int dialogId, Dialog dialog, Bundle args, Object info) {
        switch (dialogId) {
            case 1:
                CommonDialog tipDialog = (CommonDialog) dialog;
                // Configures the success notice each time it is shown: one button whose click
                // reloads the record.
                tipDialog.setMessage("\u63d0\u4ea4\u6210\u529f");
                tipDialog.setPositiveText("\u786e\u5b9a");
                tipDialog.setSingleButton(true);
                tipDialog.setPositiveColor(getResColor(R.color.color_fa5757));
                tipDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View clickedView, Object info, int whichPosition) {
                        loadData();
                    }
                });
                break;
            // The list passed to showDialog for dialog 2 becomes the dialog's rows each time it is
            // shown.
            case 2:
                ((SimpleListDialog) dialog).setItems((List) info);
                break;
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back, an event is posted with OwnFrag's simple class name as the target, and the
            // back press is still passed on to the superclass below.
            EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on so that the annotated camera methods below can run.
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Runs once the camera permission is granted, in line with the PermissionsDispatcher
     * annotations on this class.
     */
    @NeedsPermission("android.permission.CAMERA")
    void takePhoto() {
        Log.i("123456", "requestedPhoto:111111111 ");
        // A time-named file is created first, and its path is stored as the pending slot's tag
        // before the camera opens. That stored path is what onActivityResult previews on success.
        String t = FileUtil.createFile(System.currentTimeMillis() + ".png", true);
        findView(pendingImageId).setTag(pendingImageId, t);
        ManifestMeta.takePhoto(this, t);
    }

    /**
     * Runs when the camera permission is denied. It shows the formatted denial message.
     */
    @OnPermissionDenied("android.permission.CAMERA")
    void initBase() {//相机
        logMessage(getString(R.string.BZText_format_permission_denied, "\u76f8\u673a"));
    }

    /**
     * Runs when the user has chosen never to be asked again. It shows the formatted forbidden
     * message instead of asking again.
     */
    @OnNeverAskAgain("android.permission.CAMERA")
    void updateAppBar() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "\u76f8\u673a"));
    }
}
