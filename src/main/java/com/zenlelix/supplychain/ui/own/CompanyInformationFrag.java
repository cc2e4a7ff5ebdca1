/*
 * Shows and edits a company profile. loadData sends a userInfo request and a companyInfo request,
 * and onResult routes each JSON reply by request type to fill the fields, the region text and the
 * logo. The companyInfo reply (type 2) decides whether the screen opens editable and adds the
 * options-menu item whose checked state switches between edit and save. Saving checks the required
 * fields, uses company_state to decide whether a changed name may be sent, and posts a userSave
 * request; its type-1 reply returns a result to the target fragment or navigates back. The logo
 * image comes from the camera or album behind runtime permission checks, the address comes from a
 * picker dialog, and text edits, address picks and new images set dataChanged, which loads and
 * saves clear.
 */
package com.zenlelix.supplychain.ui.own;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.dialog.MenuDialog;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.net.UploadFiles;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class CompanyInformationFrag extends BaseRequestFragment implements View.OnClickListener
        , MenuDialog.OnMenuItemClickListener {
    /**
     * Local path of the chosen image. openCamera sets it before the camera starts and the album
     * result replaces it; save uploads it as both user_avatar and company_logo.
     */
    private String avatarPath;
    /**
     * Region tree parsed from the type-3 reply; its getMsg() items fill the address picker.
     */
    private AddressBean addressBean;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText contactEdit;
    private EditText introEdit;
    /**
     * Built on the first region reply and reused by later address taps, so regions are fetched
     * once per screen; onDestroy dismisses and drops it.
     */
    private AddressPickerDialog addressDialog;
    /**
     * company_state from the type-2 reply: "1" keeps the name read-only in edit mode, and "1" and
     * "2" block saving a renamed company.
     */
    private String companyState;
    /**
     * Company name as loaded, compared with the name field on save to detect a rename; the type-2
     * reply and the default branch both overwrite it.
     */
    private String companyName;
    /**
     * Captured in onCreateOptionsMenu; the type-2 reply adds its item here, so the menu has to
     * exist before that reply arrives.
     */
    private Menu optionsMenu;
    /**
     * Sent as region_id; starts as the server's region_id and becomes the leaf id picked in the
     * address dialog.
     */
    private String regionId;
    private List<Map<String, Object>> contactsList;
    /**
     * Result map of the companyInfo reply; when empty or missing, save skips the company_state
     * checks and sends directly.
     */
    private Map<String, Object> companyDetail;
    /**
     * True while the fields accept input; onClick ignores avatar and address taps unless it is
     * set.
     */
    private boolean editing;
    /**
     * Set by any text change, address pick or image result, and cleared after a profile load or a
     * successful save.
     */
    private boolean dataChanged = false;

    /**
     * Shared by the name, contact and introduction fields, so a keystroke in any of them marks the
     * form changed.
     */
    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dataChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Delays the phone length check so the filter is applied once typing pauses, not on every
     * keystroke.
     */
    private Handler handler = new Handler();
    /**
     * 把号码长度限制放到handler里面执行
     */
    private Runnable phoneLengthRunnable = new Runnable() {
        @Override
        public void run() {
            String phone = getViewText(R.id.et_company_info_edit_first);
            boolean isMobileNumber = isMobileNumber(phone);
            boolean isLandlineNumber = isLandlineNumber(phone);
            if (isMobileNumber) {
                ((EditText) findView(R.id.et_company_info_edit_first))
                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else if (isLandlineNumber) {
                ((EditText) findView(R.id.et_company_info_edit_first))
                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.lay_company_information;
    }

    @Override
    protected void initView() {
        setBarTitle("公司资料");
    }

    /**
     * Binds the four fields and the click targets. The phone field gets its own watcher because it
     * also schedules the length check.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        phoneEdit = findView(R.id.et_company_info_edit_first);
        nameEdit = findView(R.id.et_company_info_name);
        contactEdit = findView(R.id.et_company_info_contact_person);
        introEdit = findView(R.id.et_company_info_introduction);
        this.setOnClickListenerByIds(this, R.id.tv_company_info_avatar,
                R.id.iv_company_info_img, R.id.tv_company_info_address);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneLengthRunnable != null) {
                    // Cancels the pending check so only the last change, 200 ms after typing
                    // stops, sets the filter.
                    handler.removeCallbacks(phoneLengthRunnable);
                }
                handler.postDelayed(phoneLengthRunnable, 200);
            }
        });
        nameEdit.addTextChangedListener(contentWatcher);
        contactEdit.addTextChangedListener(contentWatcher);
        introEdit.addTextChangedListener(contentWatcher);
    }

    /**
     * 判断手机格式是否正确
     *
     * @param mobile 电话号码
     * @return true:是 false:否
     */
    public static boolean isMobileNumber(String mobile) {
        Object[] objects = new Object[]{mobile};
        if (EmptyCheck.isEmpty(objects)) return false;
        String telRegex = "[1][345789]\\d{9}";//"[1]"代表第1位为数字1，"[345789]"代表第二位可以为3、4、5、7、8、9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches() must cover the whole string, so exactly 11 digits pass: 13912345678 passes,
        // 12912345678 fails on its second digit, and a 12-digit number fails on length.
        return mobile.matches(telRegex);
    }

    /**
     * 判断电话号码格式是否正确
     *
     * @param phone 电话号码
     * @return true:是 false:否
     */
    public static boolean isLandlineNumber(String phone) {
        Object[] objects = new Object[]{phone};
        if (EmptyCheck.isEmpty(objects)) return false;
        String telRegex = "^(0[0-9]{2})\\d{8}$|^(0[0-9]{3}(\\d{7,8}))$";//"^(0[0-9]{2})\\d{8}$"代表验证区号是3位的号码,"^(0[0-9]{3}(\\d{7,8}))$"代表验证区号是4位的号码
        // Accepts 11 characters (3-character area code plus 8 digits, or 4-character code plus 7
        // digits) or 12 (4-character code plus 8 digits); e.g. 075512345678 passes only the second
        // form.
        return phone.matches(telRegex);
    }

    /**
     * Receives each reply with the type it was requested under: 1 is save, 2 is company details, 3
     * is the region list, and every other type is read as profile data.
     */
    @Override
    public void onResult(String result, int requestType, Object... objs) {
        switch (requestType) {
            // Save reply: shows the server message, clears focus on all fields and resets the
            // changed flag.
            case 1:
                Map<String, Object> data = JsonUtil.parseMap(result);
                logMessage(DataUtil.asString(data.get("msg")));
                nameEdit.clearFocus();
                contactEdit.clearFocus();
                phoneEdit.clearFocus();
                introEdit.clearFocus();
                dataChanged = false;
                // With no target fragment it posts an event to OwnFrag and goes back; otherwise it
                // hands the whole reply, as a JSON string in the "data" extra, to the caller and
                // also broadcasts it as event_modify_company.
                if (getTargetFragment() == null) {
                    EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                    navigateBack(true);
                    return;
                }
                Intent intent = new Intent();
                JSONObject jsonObject = new JSONObject(data);
                intent.putExtra("data", jsonObject.toString());
                returnResult(Activity.RESULT_OK, intent);
                EventBus.getDefault().post(EventMessage.create("event_modify_company", 74041, jsonObject.toString()));
                break;
            case 2:
                companyDetail = (Map<String, Object>) JsonUtil.parseMap(result).get("result");
                companyState = DataUtil.asString(companyDetail.get("company_state"));
                companyName = DataUtil.asString(companyDetail.get("company_name"));
                setViewText(R.id.tv_company_info_address,
                        companyDetail.get("region_value"));
                regionId = DataUtil.asString(companyDetail.get("region_id"));
                ImageLoader2.getInstance()
                        .load(companyDetail.get("company_logo"),
                                (ImageView) findView(R.id.iv_company_info_img),
                                ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()));
                // If company name, region, contact user or contact phone is missing, the item
                // reads "保存" (save), is unchecked, and the fields open editable with focus on the
                // name; otherwise it reads "编辑" (edit), is checked, and the fields stay read-only.
                if (EmptyCheck.isEmpty(companyDetail.get("company_name"))
                        || EmptyCheck.isEmpty(companyDetail.get("region_value"))
                        || EmptyCheck.isEmpty(companyDetail.get("company_contacts_user"))
                        || EmptyCheck.isEmpty(companyDetail.get("company_contacts_phone"))) {
                    optionsMenu.add(0, 1, 0, "保存")
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    optionsMenu.getItem(0).setChecked(false);
                    editing = true;
                    setTextEditable(phoneEdit, editing, false);
                    setTextEditable(nameEdit, editing, true);
                    setTextEditable(contactEdit, editing, false);
                    setTextEditable(introEdit, editing, false);
                } else {
                    optionsMenu.add(0, 1, 0, "编辑")
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    optionsMenu.getItem(0).setChecked(true);
                    editing = false;
                    setTextEditable(phoneEdit, editing, false);
                    setTextEditable(nameEdit, editing, false);
                    setTextEditable(contactEdit, editing, false);
                    setTextEditable(introEdit, editing, false);
                }
                break;

            case 3:
                // Region list arrives only after an address tap, so the dialog is built and shown
                // right away.
                addressBean = new Gson().fromJson(result, AddressBean.class);
                showAddressDialog();
                break;
            // Types other than 1, 2 and 3 fall here; of this class's requests, only the userInfo
            // call in loadData is sent without an explicit type.
            default:
                Map<String, Object> map = (Map<String, Object>) JsonUtil.parseMap(result).get("result");
                if (!EmptyCheck.isEmptyMap(map)) {
                    companyName = DataUtil.asString(map.get("company_name"));
                    // The server's "not yet set" placeholder name is shown as an empty field so
                    // the user types a real name.
                    if (companyName.equals("尚未设置公司名称")) {
                        setViewText(R.id.et_company_info_name, "");
                    } else {
                        setViewText(R.id.et_company_info_name, companyName);
                    }

                    setViewText(R.id.et_company_info_contact_person, map.get("company_contacts_user"));
                    setViewText(R.id.et_company_info_introduction, map.get("company_info"));
                    contactsList = (List<Map<String, Object>>) map.get("company_contacts_list");
                    // Phone comes from the first company contact, falling back to the account's
                    // user_phone when the list is empty.
                    if (!EmptyCheck.isEmpty(contactsList)) {
                        Map<String, Object> children = contactsList.get(0);
                        setViewText(phoneEdit, children.get("phone"));
                    } else {
                        setViewText(phoneEdit, map.get("user_phone"));
                    }
                    // With no company contact user, the account's user_name fills the contact
                    // field.
                    if (EmptyCheck.isEmpty(
                            DataUtil.asString(map.get("company_contacts_user")))) {
                        setViewText(R.id.et_company_info_contact_person, map.get("user_name"));
                    }
                    // Cleared after the fields are filled so the freshly loaded profile counts as
                    // unchanged.
                    dataChanged = false;
                }
        }
    }

    /**
     * Switches a field between read-only and editable through focusability, keeping its text
     * either way; focus is requested only when enabling with isGetFocus set.
     */
    private void setTextEditable(EditText edit, boolean isEditable, boolean isGetFocus) {
        if (isEditable) {
            edit.setFocusableInTouchMode(true);
            edit.setFocusable(true);
            if (isGetFocus) {
                edit.requestFocus();
            }
        } else {
            edit.setFocusable(false);
            edit.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
    }

    /**
     * The item's checked state holds the mode. Checked means read-only, so a tap unchecks it,
     * retitles it "保存" and opens the fields. Unchecked means save: it checks name, contact, phone
     * and address in that order, shows the first missing one's message, and otherwise submits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            if (item.isChecked()) {
                item.setChecked(!item.isChecked());
                item.setTitle("保存");
                editing = true;
                setTextEditable(phoneEdit, editing, false);
                // State "1" keeps the company name read-only while the other fields open.
                if (companyState.equals("1")) {
                    setTextEditable(nameEdit, false, false);
                } else {
                    setTextEditable(nameEdit, editing, false);
                }
                setTextEditable(contactEdit, editing, false);
                setTextEditable(introEdit, editing, false);
            } else if (TextUtils.isEmpty(getViewText(R.id.et_company_info_name))) {
                logMessage("请填写公司名称");
            } else if (TextUtils.isEmpty(getViewText(R.id.et_company_info_contact_person))) {
                logMessage("请填写联系人");
            } else if (TextUtils.isEmpty(getViewText(R.id.et_company_info_edit_first))) {
                logMessage("请填写联系方式");
            } else if (TextUtils.isEmpty(getViewText(R.id.tv_company_info_address))) {
                logMessage("请选择联系地址");
            } else {
                // Each save request sends the contact person twice (company_contacts_user and
                // contacts_user[]) with the phone as company_contacts_phone[], plus avatarPath
                // under both upload keys.
                if (!EmptyCheck.isEmpty(companyDetail)) {
                    switch (companyState) {
                        // State "1": an unchanged name is saved; a renamed one opens dialog 1
                        // instead.
                        case "1":
                            if (getViewText(R.id.et_company_info_name).equals(companyName)) {
                                request(ApiUrls.buildUrl("userSave"),
                                        new ParamMap(
                                                new String[]{"user_token", "company_name", "company_contacts_user", "region_id", "region_value", "company_info", "contacts_user[]", "company_contacts_phone[]"},
                                                new String[]{
                                                        getUserToken(),
                                                        getViewText(R.id.et_company_info_name),
                                                        getViewText(R.id.et_company_info_contact_person),
                                                        regionId,
                                                        getViewText(R.id.tv_company_info_address),
                                                        getViewText(R.id.et_company_info_introduction),
                                                        getViewText(R.id.et_company_info_contact_person),
                                                        getViewText(phoneEdit)
                                                }),
                                        new UploadFiles(new String[]{"user_avatar", "company_logo"},
                                                new UploadFiles.RequestParam[]{
                                                        new UploadFiles.RequestParam(avatarPath, 1000),
                                                        new UploadFiles.RequestParam(avatarPath, 1000)
                                                }),
                                        1);
                            } else {
                                showDialog(1);
                            }
                            break;
                        // State "2": an unchanged name is saved; a renamed one only shows the
                        // "under review, name cannot change" message.
                        case "2":
                            if (getViewText(R.id.et_company_info_name).equals(companyName)) {
                                request(ApiUrls.buildUrl("userSave"),
                                        new ParamMap(
                                                new String[]{"user_token", "company_name", "company_contacts_user", "region_id", "region_value", "company_info", "contacts_user[]", "company_contacts_phone[]"},
                                                new String[]{
                                                        getUserToken(),
                                                        getViewText(R.id.et_company_info_name),
                                                        getViewText(R.id.et_company_info_contact_person),
                                                        regionId,
                                                        getViewText(R.id.tv_company_info_address),
                                                        getViewText(R.id.et_company_info_introduction),
                                                        getViewText(R.id.et_company_info_contact_person),
                                                        getViewText(phoneEdit)
                                                }),
                                        new UploadFiles(new String[]{"user_avatar", "company_logo"},
                                                new UploadFiles.RequestParam[]{
                                                        new UploadFiles.RequestParam(avatarPath, 1000),
                                                        new UploadFiles.RequestParam(avatarPath, 1000)
                                                }),
                                        1);
                            } else {
                                logMessage("审核中，公司名称不可修改");
                            }
                            break;
                        // States "3" and "4" save whatever name was typed; any other state value
                        // sends nothing.
                        case "3":
                            request(ApiUrls.buildUrl("userSave"),
                                    new ParamMap(
                                            new String[]{"user_token", "company_name", "company_contacts_user", "region_id", "region_value", "company_info", "contacts_user[]", "company_contacts_phone[]"},
                                            new String[]{
                                                    getUserToken(),
                                                    getViewText(R.id.et_company_info_name),
                                                    getViewText(R.id.et_company_info_contact_person),
                                                    regionId,
                                                    getViewText(R.id.tv_company_info_address),
                                                    getViewText(R.id.et_company_info_introduction),
                                                    getViewText(R.id.et_company_info_contact_person),
                                                    getViewText(phoneEdit)
                                            }),
                                    new UploadFiles(new String[]{"user_avatar", "company_logo"},
                                            new UploadFiles.RequestParam[]{
                                                    new UploadFiles.RequestParam(avatarPath, 1000),
                                                    new UploadFiles.RequestParam(avatarPath, 1000)
                                            }),
                                    1);
                            break;
                        case "4":
                            request(ApiUrls.buildUrl("userSave"),
                                    new ParamMap(
                                            new String[]{"user_token", "company_name", "company_contacts_user", "region_id", "region_value", "company_info", "contacts_user[]", "company_contacts_phone[]"},
                                            new String[]{
                                                    getUserToken(),
                                                    getViewText(R.id.et_company_info_name),
                                                    getViewText(R.id.et_company_info_contact_person),
                                                    regionId,
                                                    getViewText(R.id.tv_company_info_address),
                                                    getViewText(R.id.et_company_info_introduction),
                                                    getViewText(R.id.et_company_info_contact_person),
                                                    getViewText(phoneEdit)
                                            }),
                                    new UploadFiles(new String[]{"user_avatar", "company_logo"},
                                            new UploadFiles.RequestParam[]{
                                                    new UploadFiles.RequestParam(avatarPath, 1000),
                                                    new UploadFiles.RequestParam(avatarPath, 1000)
                                            }),
                                    1);
                            break;
                    }
                    // Consumes the menu event once company details were present, without calling
                    // the superclass.
                    return true;
                } else {
                    // No company details loaded, so the form is sent without state checks.
                    request(ApiUrls.buildUrl("userSave"),
                            new ParamMap(
                                    new String[]{"user_token", "company_name", "company_contacts_user", "region_id", "region_value", "company_info", "contacts_user[]", "company_contacts_phone[]"},
                                    new String[]{
                                            getUserToken(),
                                            getViewText(R.id.et_company_info_name),
                                            getViewText(R.id.et_company_info_contact_person),
                                            regionId,
                                            getViewText(R.id.tv_company_info_address),
                                            getViewText(R.id.et_company_info_introduction),
                                            getViewText(R.id.et_company_info_contact_person),
                                            getViewText(phoneEdit)
                                    }),
                            new UploadFiles(new String[]{"user_avatar", "company_logo"},
                                    new UploadFiles.RequestParam[]{
                                            new UploadFiles.RequestParam(avatarPath, 1000),
                                            new UploadFiles.RequestParam(avatarPath, 1000)
                                    }),
                            1);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two requests: userInfo with no type, handled by onResult's default branch, and companyInfo
     * as type 2.
     */
    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("userInfo"),
                new ParamMap(new String[]{"user_token"},
                        new String[]{getUserToken()}));
        request(ApiUrls.buildUrl("companyInfo"),
                new ParamMap(new String[]{"user_token"},
                        new String[]{getUserToken()}),
                2);
    }

    /**
     * No loading indicator for any request type.
     */
    @Override
    public boolean shouldShowLoading(int requestType) {
        return false;
    }

    /**
     * Menu index 0 is the camera and 1 the album; each first goes through CompanyInfoPermissions
     * for the matching permission.
     */
    @Override
    public void onMenuItemClick(MenuDialog imagePicker, MenuDialog.MenuItem pickerOption,
                                      TextView textView, int i, Object o) {
        switch (i) {
            case 0:
                CompanyInfoPermissions.checkCameraPermission(this);
                break;
            case 1:
                CompanyInfoPermissions.checkStoragePermission(this);
                break;
        }
    }

    /**
     * Only RESULT_OK counts. The camera result reuses the path that openCamera set, and the album
     * result (code 563 from openAlbum) takes the first path in "pickImage". Other codes return
     * before the preview loads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            dataChanged = true;
            switch (requestCode) {
                case ManifestMeta.REQUEST_TAKE_PHOTO:
                    // avatarPath already holds the file written by the camera
                    break;
                case 563:
                    avatarPath = data.getStringArrayListExtra("pickImage").get(0);
                    break;
                default:
                    return;
            }
            // Shows the picked local file in the logo view as a preview before upload.
            ImageLoader2.getInstance()
                    .load(avatarPath,
                            (ImageView) findView(R.id.iv_company_info_img),
                            ImageLoader2.ImageSource.STORAGE,
                            new ImageConfig(getContext()));
        }
    }

    /**
     * Taps act only in edit mode. The address tap reuses a built dialog or requests regions as
     * type 3, whose reply builds and shows it.
     */
    @Override
    public void onClick(View v) {
        if (editing) {
            switch (v.getId()) {
                case R.id.tv_company_info_avatar:
                case R.id.iv_company_info_img:
                    MenuDialog.showMenu(getContext(), this);
                    break;
                case R.id.tv_company_info_address:
                    if (addressDialog != null) {
                        addressDialog.show();
                    } else {
                        request(ApiUrls.buildUrl("region"), null, 3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every dialog id gets the same CommonDialog titled "提示" (notice); onDialogShown fills in the
     * message.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        return new CommonDialog(getContext()).setTitle("提示");
    }

    /**
     * Fills dialog 1, opened when a certified company is renamed, with one confirm button and the
     * message that a certified name cannot change; the id is not checked.
     */
    @Override
    protected void onDialogShown(int id, final Dialog dialog, Bundle args, Object data) {
        CommonDialog dialog1 = (CommonDialog) dialog;
        dialog1.setPositiveText("确认");
        dialog1.setMessage("认证成功，公司名称不允许修改");
        dialog1.setPositiveColor(getResColor(R.color.color_666666));
        dialog1.setNegativeColor(getResColor(R.color.color_fa5757));
        dialog1.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, Object data, int which) {
                view.getId();
            }
        });
    }

    /**
     * 显示地址dialog
     */
    private void showAddressDialog() {
        // Uses the region items from addressBean, which must already be parsed, and anchors the
        // dialog at the bottom; the listener is attached just after show.
        addressDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择公司地址")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1)
                .setGravity(Gravity.BOTTOM)
                .build();
        addressDialog.show();
        addressDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> selectedItemIdArray,
                                   String selectedItemNameArray, String leafItemId) {
                // The picked names replace the address text in a darker colour, and the leaf id
                // becomes the region_id sent on save.
                setViewText(R.id.tv_company_info_address, selectedItemNameArray);
                setViewTextColor(R.id.tv_company_info_address,
                        ContextCompat.getColor(getContext(), R.color.color_333333));
                regionId = leafItemId;
                dataChanged = true;
            }

            @Override
            public void onReset() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A showing dialog is dismissed so it is not left attached to a destroyed screen.
        if (addressDialog != null) {
            if (addressDialog.isShowing()) {
                addressDialog.dismiss();
            }
            addressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to CompanyInfoPermissions, which pairs them with the
        // permission-annotated methods below.
        CompanyInfoPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openAlbum() {
        Intent intent= new Intent(getContext(), PhotoAlbumActivity.class);
        intent.putExtra("b_isSingle", true);
        startActivityForResult(intent,563);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        // Storage refused this time; the message names the storage card ("内存卡").
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        // Storage permanently refused; the message names the storage card.
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void openCamera() {
        avatarPath = FileUtil.createFile(System.currentTimeMillis() + ".png", true);
        ManifestMeta.takePhoto(this, avatarPath);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        // Camera refused this time; the message names the camera ("相机").
        logMessage(getString(R.string.BZText_format_permission_denied, "相机"));
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // Camera permanently refused; the message names the camera.
        logMessage(getString(R.string.BZText_format_permission_forbidden, "相机"));
    }
}
