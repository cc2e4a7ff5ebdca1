/*
 * Runs the form for publishing a new supply post or editing an existing one. initData picks the
 * mode from the s_data argument: edit mode fills the views from it and fetches the post's images,
 * new mode fetches company details. Every network reply comes back through onResult under a
 * request code, which updates the views, imageList and the image grid adapter. Picked or captured
 * photos appear at once as local tiles, are uploaded, and get a record in imageList only when the
 * upload succeeds, so a grid position and an imageList index refer to the same image. submitPost
 * checks price and amount by unit and sends postSupply, and a successful reply opens
 * ReleaseSuccessFragment.
 */
package com.zenlelix.supplychain.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.dialog.MenuDialog;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.net.ParamMap;
import com.quavitec.net.UploadFiles;
import com.quavitec.net.UploadFiles.RequestParam;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.own.CompanyInformationFrag;
import com.zenlelix.supplychain.ui.own.ContactsFrag;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ReleaseSupplyFragment extends BaseRequestFragment implements View.OnClickListener, MenuDialog.OnMenuItemClickListener {

    /**
     * Unit id sent as post_unit_id. initData sets "2" for a new post and the post's own
     * post_unit_id when editing, and UnitAdapter overwrites it with the selected row; submitPost
     * builds a request only for "1" or "2".
     */
    private String unitId;

    /**
     * Stays empty unless edit mode reads post_id, so a new-post submission sends an empty post_id.
     */
    private String postId = "";

    /**
     * Contact id sent as contacts_id; whichever came last wins among the company's default_phone
     * record, the edited post, and an event_modify_contact message.
     */
    private String contactsId;

    /**
     * Fixed unit label assigned in initData together with the default unit id "2".
     */
    private String defaultText;

    /**
     * Category and region ids for the submission, taken from the edited post or the picker
     * dialogs; regionId can also come from the code-8 company reply or saved preferences.
     */
    private String classId, regionId;

    /**
     * Built once in initTimePicker and shown over timeView when the date row is tapped.
     */
    private TimePickerView timePicker;

    private TextView timeView;

    /**
     * Holds the unit list from the code-1 reply; its selected row sets unitId.
     */
    private UnitAdapter unitAdapter;

    /**
     * Raw s_data argument; a non-empty value means edit mode, and initData, submitPost and onClick
     * all branch on it.
     */
    private Object savedData;

    /**
     * Camera output path, set in openCamera before the capture starts and read back in
     * onActivityResult, so it must keep its value until the result arrives.
     */
    private String photoPath;

    private RadioGroup muslimGroup, originGroup;

    /**
     * Radio selections captured right after edit-mode prefill; isFormChanged compares the current
     * selections against them.
     */
    private int muslimCheckedId, originCheckedId;

    /**
     * Server records of the post's images (image_id, post_thumbnail_image) in grid order: index i
     * matches grid tile i, and the trailing add tile has no record.
     */
    private List<Map<String, Object>> imageList = new ArrayList<>();

    /**
     * Backs the photo grid; its items are thumbnail URLs or local paths followed by the "addIcon"
     * entry.
     */
    private ImageAdapter imageAdapter;

    private String remark;

    /**
     * Snapshot of view texts after edit-mode prefill. In new mode they stay empty strings, so any
     * view with text, such as the preset date, counts as a change.
     */
    private String originalCategory = "", originalPrice = "", originalTitle = "", originalAmount = "", originalRegion = "",
            originalTime = "", originalDescription = "";

    /**
     * submitReady gates the submit and contact buttons, which otherwise show dialog 1; it turns
     * true in edit mode or when the company reply carries a real name. dataChanged is raised on
     * image and contact changes.
     */
    private boolean submitReady, dataChanged;

    /**
     * Both pickers are built on first use from fetched data and then reused; onDestroy dismisses
     * and clears them.
     */
    private CategoryDialog categoryDialog;

    private AddressPickerDialog regionDialog;

    /**
     * Parsed with Gson from the code-2 and code-3 replies and read only when the matching dialog
     * is built.
     */
    private CategoryBean categoryBean;
    private AddressBean addressBean;

    /**
     * Reacts to messages from the contact and company screens. For event_modify_contact the first
     * extra is JSON holding company_name, company_contacts_user, company_contacts_phone and id;
     * for event_modify_company the company is refetched under code 8, which reruns the region and
     * submitReady logic in onResult.
     */
    @Override
    public void onReceivedEventMessageWithMain(EventMessage message) {
        if (message.getName().equals("event_modify_contact")) {
            Map<String, Object> map = JsonUtil.parseMap(DataUtil.asString(message.getExtras()[0]));
            // dataChanged is raised only when all three shown values differ from the message; if
            // any one matches, the flag keeps its value, though all three views are still
            // overwritten below.
            if (!getViewText(R.id.tv_release_supply_company).equals(map.get("company_name")) && !getViewText(R.id.tv_release_supply_username).equals(map.get("company_contacts_user")) && !getViewText(R.id.tv_release_supply_company_phone).equals(map.get("company_contacts_phone"))) {
                dataChanged = true;
            }
            setViewText(findView(R.id.tv_release_supply_company), map.get("company_name"));
            setViewText(findView(R.id.tv_release_supply_username), map.get("company_contacts_user"));
            setViewText(findView(R.id.tv_release_supply_company_phone), map.get("company_contacts_phone"));
            // The new contact id replaces the earlier one, so the next submission sends it.
            contactsId = DataUtil.asString(map.get("id"));
        } else if (message.getName().equals("event_modify_company")) {
            //重新刷新公司数据
            request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 8, new Object[0]);
        }
    }

    /**
     * Fills in the dialogs made by onCreateDialog each time one is shown. Id 1 is a single-button
     * prompt to complete the company profile, id 2 asks whether to leave the page.
     */
    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object extras) {
        switch (id) {
            case 1:
                final CommonDialog confirmDialog = (CommonDialog) dialog;
                confirmDialog.setPositiveText("确认");
                confirmDialog.setMessage("请您完善公司资料");
                confirmDialog.setSingleButton(true);
                confirmDialog.setPositiveColor(getResColor(R.color.color_666666));
                confirmDialog.setNegativeColor(getResColor(R.color.color_fa5757));
                confirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object tag, int direction) {
                        // Only the positive button acts; the company screen is started through the
                        // parent fragment with request code 1200.
                        if (v.getId() == R.id.btn_positive) {
                            ((BaseFragment) getParentFragment()).startFragmentForResult(new CompanyInformationFrag(), 1200);
                        }
                    }
                });
                break;
            case 2:
                final CommonDialog exitDialog = (CommonDialog) dialog;
                exitDialog.setNegativeText("取消");
                exitDialog.setPositiveText("确认");
                exitDialog.setMessage("确定退出发布页面");
                exitDialog.setPositiveColor(getResColor(R.color.color_666666));
                exitDialog.setNegativeColor(getResColor(R.color.color_fa5757));
                exitDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object tag, int direction) {
                        if (v.getId() == R.id.btn_positive) {
                            // Confirming leaves the page; nothing typed into the form is saved or
                            // sent.
                            navigateBack(true);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Ids 1 and 2 each get a CommonDialog with the same title, and their message and buttons are
     * set later in onDialogShown; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle extras, Object data) {
        switch (id) {
            case 1:
                return new CommonDialog(getContext()).setTitle("提示");
            case 2:
                return new CommonDialog(getContext()).setTitle("提示");
        }
        return null;
    }

    @Override
    public void showFailure(String result, int what, Object... args) {
        super.showFailure(result, what, args);
        // Photos whose upload failed have no server record, so they leave the grid, which keeps
        // it aligned with imageList.
        if (what == 9 || what == 10) {
            // Worked example: imageList holds 2 records and the grid shows [a, b, c, d, addIcon];
            // subList(2, 4) removes c and d, leaving [a, b, addIcon]. The last index is excluded,
            // so the add tile stays.
            List<String> tiles = imageAdapter.getItems();
            tiles.subList(imageList.size(), tiles.size() - 1).clear();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches each reply by request code: 1 units, 2 categories, 3 regions, 8 company info, 10
     * and 9 camera and album uploads, 11 image deletion, 13 the edited post's images, 12 and 14
     * ignored. Any other code is treated as a successful post submission.
     */
    @Override
    public void onResult(final String result, int what, Object... args) {
        switch (what) {
            case 1:
                List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.parseMap(result).get("result");
                unitAdapter.setData(list, true);
                break;
            case 10:
                // The tile was already added when the photo was taken, so only the server record
                // is appended here, landing at the index of that tile; the placeholder image is
                // then swapped for the grid.
                dataChanged = true;
                Map<String, Object> map = JsonUtil.parseMap(result);
                Map<String, Object> uploadedImage = (Map<String, Object>) map.get("result");
                imageList.add(uploadedImage);
                setViewVisibility(R.id.iv_license, View.GONE);
                setViewVisibility(R.id.gv_release_supply_img, View.VISIBLE);
                break;
            case 9:
                dataChanged = true;
                Map<String, Object> uploadResponse = JsonUtil.parseMap(result);
                // Records are appended in reply order while the grid tiles were added in pick
                // order, and the index pairing between them relies on these two orders matching.
                imageList.addAll((List<Map<String, Object>>) uploadResponse.get("result"));
                setViewVisibility(R.id.iv_license, View.GONE);
                setViewVisibility(R.id.gv_release_supply_img, View.VISIBLE);
                break;
            case 11:
                dataChanged = true;
                Map<String, Object> deleteResponse = JsonUtil.parseMap(result);
                logMessage(DataUtil.asString(deleteResponse.get("msg")));
                // args[0] is the tile position passed with the delete request. Removing at that
                // index from both lists keeps them paired, and every later tile shifts down by one
                // in both.
                int pos = (int) args[0];
                imageList.remove(pos);
                imageAdapter.remove(pos);
                break;
            case 8:
                // An empty company result takes the else branch, which falls back to preference
                // region fields and keeps submitting blocked.
                Map<String, Object> company = (Map<String, Object>) JsonUtil.parseMap(result).get("result");
                if (!EmptyCheck.isEmptyMap(company)) {
                    setViewText(findView(R.id.tv_release_supply_company), company.get("company_name"));
                    setViewText(findView(R.id.tv_release_supply_username), company.get("company_contacts_user"));
                    setViewText(findView(R.id.tv_release_supply_company_phone), company.get("company_contacts_phone"));
                    Map<String, Object> contacts = (Map<String, Object>) company.get("default_phone");
                    // Region precedence: first the s_region_id2 and s_region_value pair that
                    // submitPost saves, then the company's own region, then the s_region_name and
                    // s_region_id preferences. Each of the first two needs both its id and its
                    // text non-empty.
                    if (!EmptyCheck.isEmpty(DataUtil.asString(readPreferences("user_info", new String[]{"s_region_id2"}).get("s_region_id2"))) && !EmptyCheck.isEmpty(DataUtil.asString(readPreferences("user_info", new String[]{"s_region_value"}).get("s_region_value")))) {
                        regionId = DataUtil.asString(readPreferences("user_info", new String[]{"s_region_id2"}).get("s_region_id2"));
                        setViewText(R.id.tv_address_supply, DataUtil.asString(readPreferences("user_info", new String[]{"s_region_value"}).get("s_region_value")));
                    } else if (!EmptyCheck.isEmpty(DataUtil.asString(company.get("region_id"))) && !EmptyCheck.isEmpty(DataUtil.asString(company.get("region_value")))) {
                        setViewText(R.id.tv_address_supply, company.get("region_value"));
                        regionId = DataUtil.asString(company.get("region_id"));
                    } else {
                        setViewText(R.id.tv_address_supply, readPreferences("user_info", new String[]{"s_region_name"}).get("s_region_name"));
                        regionId = DataUtil.asString(readPreferences("user_info", new String[]{"s_region_id"}).get("s_region_id"));
                    }
                    // default_phone is read as a map whose id becomes the contact id for
                    // submissions.
                    contactsId = DataUtil.asString(contacts.get("id"));
                    // Submitting is allowed unless company_name equals the fixed text compared
                    // here, in which case the confirm button shows dialog 1 instead.
                    if (!DataUtil.asString(company.get("company_name")).equals("尚未设置公司名称")) {
                        submitReady = true;
                    } else {
                        submitReady = false;
                    }
                } else {
                    setViewText(R.id.tv_address_supply, readPreferences("user_info", new String[]{"s_region_name"}).get("s_region_name"));
                    regionId = DataUtil.asString(readPreferences("user_info", new String[]{"s_region_id"}).get("s_region_id"));
                    submitReady = false;
                }
                break;
            case 12:
            // Replies to codes 12 and 14 need no handling; 14 answers the delPostSupplyImage call
            // made at the end of initData.
            case 14:
                break;
            case 13://编辑时获取图片
                // Edit mode only. Records go into imageList and thumbnail URLs, built as baseUrl
                // followed by post_thumbnail_image, go into the grid in the same order. The add
                // tile is removed before the URLs are appended and added back after them, so it
                // stays last.
                Map<String, Object> urlMap = JsonUtil.parseMap(result);
                List<Map<String, Object>> urls = (List<Map<String, Object>>) urlMap.get("result");
                List<String> imageUrls = new ArrayList<>();
                GridView gv = findView(R.id.gv_release_supply_img);
                if (!EmptyCheck.isEmptyList(urls)) {
                    imageList.addAll(urls);
                    for (Map<String, Object> image : urls) {
                        imageUrls.add(String.format("%s%s", ApiUrls.baseUrl, DataUtil.asString(image.get("post_thumbnail_image"))));
                    }
                    // Example: grid [addIcon] with two records becomes [url1, url2, addIcon], and
                    // imageList becomes [rec1, rec2], so tile 0 pairs with record 0.
                    List<String> mList = ((BaseListAdapter<String>) gv.getAdapter()).getItems();
                    mList.remove((mList.size() - 1));
                    imageUrls.add("addIcon");
                    ((BaseListAdapter<String>) gv.getAdapter()).addAll(imageUrls);
                    setViewVisibility(R.id.iv_license, View.GONE);
                    setViewVisibility(R.id.gv_release_supply_img, View.VISIBLE);
                }
                break;
            case 2://获取产品分类
                // The first category tap triggers this fetch; showCategoryDialog keeps the dialog,
                // so later taps skip the request.
                categoryBean = new Gson().fromJson(result, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3://获取地址
                // Same pattern as categories: the first region tap fetches, and the dialog built
                // here is reused afterwards.
                addressBean = new Gson().fromJson(result, AddressBean.class);
                showRegionDialog();
                break;
            default:
                // Posts event_modify_home, then opens ReleaseSuccessFragment with the class id,
                // post type "2", the muslim flag ("2" when the not-muslim button is checked, else
                // "1"), the region text with its "、" separators turned back into spaces, and the
                // post_id from the reply.
                EventBus.getDefault().post(EventMessage.create("event_modify_home", 74041));
                Map<String, Object> mp = JsonUtil.parseMap(result);
                String addressName = getViewText(R.id.tv_address_supply).replaceAll("、", " ");
                Map<String, Object> post = (Map<String, Object>) mp.get("result");
                ((BaseFragment) getParentFragment()).addFragment(new ReleaseSuccessFragment().withArguments(new String[]{"s_class_id", "s_post_type", "s_islamic_state", "s_region_value", "s_post_id"},
                        new Object[]{classId, "2", ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() ==
                                R.id.rbtn_release_supply_not_muslim ? "2" : "1", addressName, DataUtil.asString(post.get("post_id"))}), false);
                break;
        }
    }


    @Override
    public void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_release_supply;
    }

    /**
     * The parent's toolbar arrow always asks for confirmation through dialog 2, whereas
     * onBackHandled asks only when the form has changed and is complete.
     */
    @Override
    protected void initView() {
        ((BaseFragment) getParentFragment()).getFlexibleBar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading(int what) {
        return true;
    }


    /**
     * Sets up the form and picks the mode. The date defaults to five days from today, and the grid
     * starts with only the add tile, which must stay last because ImageAdapter and the item click
     * listener both treat the last position as the add button.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        timeView = findView(R.id.tv_release_supply_time);
        timeView.setText(DateUtil.format(DateUtil.addDays(new Date(), 5), "yyyy-MM-dd"));
        initTimePicker();

        GridView gv = findView(R.id.gv_release_supply_img);
        imageAdapter = new ImageAdapter(getContext());
        imageAdapter.add("addIcon");
        gv.setAdapter(imageAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last tile, the add tile, opens the camera or album menu; photo tiles
                // react through their close button instead.
                if (position == parent.getCount() - 1) {
                    MenuDialog.showMenu(getContext(), ReleaseSupplyFragment.this);
                }
            }
        });

        // Defaults for a new post; edit mode replaces unitId with post_unit_id below.
        unitId = "2";
        defaultText = "吨";
        muslimGroup = findView(R.id.rg_release_supply_muslim);
        originGroup = findView(R.id.rg_release_supply_origin);

        savedData = readArguments(new String[]{"s_data"}).get("s_data");

        // Edit mode: the back button becomes publish-as-new and the confirm button becomes save.
        if (!EmptyCheck.isEmpty(savedData)) {//编辑进入

            setViewText(R.id.btn_supply_back, "以新品发布");
            setViewText(R.id.btn_supply_confirm, "保存");
            Map<String, Object> data = JsonUtil.parseMap(DataUtil.asString(savedData));
            // These ids come from the stored post and are sent back unchanged unless the pickers
            // replace them.
            postId = DataUtil.asString(data.get("post_id"));
            classId = DataUtil.asString(data.get("class_id"));
            regionId = DataUtil.asString(data.get("region_id"));

            // Paths separate levels with spaces, but the form shows "、", so "A B C" is displayed
            // as "A、B、C". The same swap is undone for the region in submitPost.
            setViewText(R.id.tv_cate_supply, DataUtil.asString(data.get("class_path_name_str")).replaceAll(" ","、"));
            setViewTextColor(R.id.tv_cate_supply,ContextCompat.getColor(getContext(),R.color.color_333333));
            // A trailing .00 is dropped so whole prices show as integers: "12.00" becomes "12",
            // while "12.50" is kept.
            if (DataUtil.asString(data.get("supply_price")).endsWith(".00")) {
                setViewText(R.id.et_release_supply_post_price, DataUtil.asString(data.get("supply_price")).replace(".00", ""));
            } else {
                setViewText(R.id.et_release_supply_post_price, data.get("supply_price"));
            }

            setViewText(R.id.tv_release_supply_post_title, data.get("post_title"));
            setViewText(R.id.et_release_supply_amout, data.get("post_num"));
            unitId = DataUtil.asString(data.get("post_unit_id"));

            setViewText(R.id.tv_address_supply, DataUtil.asString(data.get("region_value")).replaceAll(" ", "、"));
            setViewText(R.id.tv_release_supply_company, data.get("company_name"));

            // Post-level contact fields take priority; the company's defaults fill in only when
            // those are empty.
            if (!EmptyCheck.isEmpty(data.get("contacts_user"))) {
                setViewText(R.id.tv_release_supply_username, data.get("contacts_user"));
            } else {
                setViewText(R.id.tv_release_supply_username, data.get("company_contacts_user"));
            }

            if (!EmptyCheck.isEmpty(data.get("contacts_phone"))) {
                setViewText(R.id.tv_release_supply_company_phone, data.get("contacts_phone"));
            } else {
                setViewText(R.id.tv_release_supply_company_phone, data.get("default_phone"));
            }
            // The post's own contact id is kept, so saving without picking a contact sends the
            // same one.
            contactsId = DataUtil.asString(data.get("contacts_id"));

            // islamic_state "1" checks the muslim button, and anything else checks the other;
            // supply_area "1" likewise checks origin, otherwise foreign.
            if (DataUtil.asString(data.get("islamic_state")).equals("1")) {
                muslimGroup.check(R.id.rbtn_release_supply_muslim);
            } else {
                muslimGroup.check(R.id.rbtn_release_supply_not_muslim);
            }

            if (DataUtil.asString(data.get("supply_area")).equals("1")) {
                originGroup.check(R.id.rbtn_release_supply_origin);
            } else {
                originGroup.check(R.id.rbtn_release_supply_foreign);
            }

            // supply_date is a timestamp, shown in the same yyyy-MM-dd form the picker writes.
            setViewText(R.id.tv_release_supply_time, DateUtil.formatTimestamp(DataUtil.toLong(data.get("supply_date")), "yyyy-MM-dd"));
            setViewText(R.id.et_release_supply_description, data.get("supply_info"));

            // The baseline is read back from the views after prefill, so formatting applied above
            // (separators, trimmed .00) does not count as a change.
            originalCategory = getViewText(R.id.tv_cate_supply);
            originalTitle = getViewText(R.id.tv_release_supply_post_title);
            originalPrice = getViewText(R.id.et_release_supply_post_price);
            originalAmount = getViewText(R.id.et_release_supply_amout);
            originalRegion = getViewText(R.id.tv_address_supply);
            originalTime = getViewText(R.id.tv_release_supply_time);
            originalDescription = getViewText(R.id.et_release_supply_description);
            muslimCheckedId = muslimGroup.getCheckedRadioButtonId();
            originCheckedId = originGroup.getCheckedRadioButtonId();
            // A post being edited is taken as having a company, so submitting is allowed without
            // the company-info request.
            submitReady = true;

            setViewVisibility(R.id.iv_license, View.GONE);
            setViewVisibility(R.id.gv_release_supply_img, View.VISIBLE);
            // Fetches the post's images; the code-13 reply fills imageList and the grid.
            request(ApiUrls.buildUrl("listPostImage"), new ParamMap(new String[]{"user_token", "post_id"}, new String[]{getUserToken(), postId}), 13, new Object[0]);
        } else {
            // New post: the muslim choice defaults to the one the last submission saved in
            // preferences.
            if (DataUtil.asString(readPreferences("user_info", new String[]{"s_is_muslim"}).get("s_is_muslim")).equals("1")) {
                muslimGroup.check(R.id.rbtn_release_supply_muslim);
            } else {
                muslimGroup.check(R.id.rbtn_release_supply_not_muslim);
            }
            setViewText(R.id.btn_supply_back, "取消发布");
            setViewText(R.id.btn_supply_confirm, "确认发布");
            // The code-8 reply fills in company, contact and region and sets submitReady; until it
            // arrives, submitReady is false and the confirm button shows dialog 1.
            request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 8, new Object[0]);

            // With no photos yet, the large placeholder image stands in for the grid; the first
            // upload reply swaps them.
            setViewVisibility(R.id.iv_license, View.VISIBLE);
            setViewVisibility(R.id.gv_release_supply_img, View.GONE);
        }

        // Registers one click handler for every interactive view; onClick switches on the view id.
        setOnClickListenerByIds(this, new int[]{R.id.btn_supply_confirm, R.id.btn_supply_back, R.id.et_release_supply_post_price, R.id.tv_release_supply_time, R.id.tv_release_contacts, R.id.rel_release_supply_more, R.id.tv_cate_supply, R.id.tv_address_supply, R.id.iv_license, R.id.rl_select_picture, R.id.ll_rootview});
        // Sent in both modes under code 14, whose reply onResult ignores.
        request(ApiUrls.buildUrl("delPostSupplyImage"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 14, new Object[0]);
    }

    /**
     * Compares seven view texts and both radio selections with the edit-mode snapshot; images are
     * not part of the check. In new mode the snapshot is empty strings and zero ids, so any filled
     * view, including the preset date, reads as changed.
     */
    private boolean isFormChanged() {
        String s1 = getViewText(R.id.tv_cate_supply);
        String s2 = getViewText(R.id.tv_release_supply_post_title);
        String s3 = getViewText(R.id.et_release_supply_post_price);
        String s4 = getViewText(R.id.et_release_supply_amout);
        String s5 = getViewText(R.id.tv_address_supply);
        String s6 = getViewText(R.id.tv_release_supply_time);
        String s7 = getViewText(R.id.et_release_supply_description);
        int muslim = muslimGroup.getCheckedRadioButtonId();
        int origin = originGroup.getCheckedRadioButtonId();
        return !originalCategory.equals(s1) || !originalTitle.equals(s2) || !originalPrice.equals(s3) || !originalAmount.equals(s4) || !originalRegion.equals(s5) || !originalTime.equals(s6) || !originalDescription.equals(s7) || muslimCheckedId != muslim || originCheckedId != origin;
    }

    /**
     * True if any of these five views is empty; only onBackHandled calls it.
     */
    private boolean hasEmptyRequiredField() {
        return EmptyCheck.isAnyEmpty(getViewText(R.id.tv_cate_supply), getViewText(R.id.tv_release_supply_post_title), getViewText(R.id.et_release_supply_post_price), getViewText(R.id.et_release_supply_post_weight), getViewText(R.id.et_release_supply_description));
    }

    /**
     * 调用发布供应或者编辑Post接口
     *
     * @param post_id     帖子id
     * @param new_product 以新品发布时为"1"
     */
    private void submitPost(String post_id, String new_product) {
        // getCount includes the add tile, so more than 1 means at least one photo tile; otherwise
        // a message asks for a photo and nothing is sent.
        if ((imageAdapter.getCount() > 1)) {
            if (TextUtils.isEmpty(getViewText(R.id.et_release_supply_description))) {
                // An empty description is replaced with a fixed default remark.
                remark = "联系我时，请说明是在【鲜链平台】上看到的消息。";
            } else {
                remark = getViewText(R.id.et_release_supply_description);
            }

            // region_value is sent with spaces, turning the form's "、" separators back.
            String supplyAddress = getViewText(R.id.tv_address_supply).replaceAll("、", " ");

            String muslim = ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1";
            // Saved before any validation, so even a rejected submission updates the remembered
            // muslim choice and region that the next new post and the code-8 reply read back.
            writePreferences("user_info", new String[]{"s_is_muslim", "s_region_id2", "s_region_value"}, new Object[]{muslim, regionId, getViewText(R.id.tv_address_supply)});

            // A unitId other than "1" or "2" matches no branch below, so nothing is sent and no
            // message shows.
            if (!EmptyCheck.isEmpty(unitId)) {
                // Edit mode: both classId branches build the same request with new_product and the
                // current post_id; new_product is "1" when republishing as new and empty for a
                // plain save.
                if (!EmptyCheck.isEmpty(savedData)) {
                    if (!EmptyCheck.isEmpty(classId)) {
                        if (unitId.equals("1")) {
                            // Unit "1": post_num is the amount times the weight field, e.g. amount
                            // 3 and weight 50 send 150.
                            int weight = DataUtil.toInt(getViewText(R.id.et_release_supply_amout)) * DataUtil.toInt(getViewText(R.id.et_release_supply_post_weight));
                            // The price is truncated before the 400 to 120000 check: "399.9" gives
                            // 399 and is rejected, "400.5" gives 400 and passes. supply_price
                            // still sends the field text as typed.
                            int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                            if (price >= 400 && price <= 120000) {
                                // For unit "1" the amount must lie from 1 to 99999; the unit "2"
                                // branches cap it at 9999.
                                if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 99999) {
                                    // Keys and values are parallel arrays, so a new field has to
                                    // go into both at the same index. Every postSupply request
                                    // here sends default_image_id empty.
                                    request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                            "user_token",
                                            "new_product",
                                            "class_id",
                                            "post_title",
                                            "supply_price",
                                            "post_unit_id",
                                            "post_num",
                                            "islamic_state",
                                            "region_id",
                                            "region_value",
                                            "contacts_id",
                                            "supply_area",
                                            "supply_date",
                                            "supply_info",
                                            "default_image_id",
                                            "post_id"
                                    }, new String[]{
                                            getUserToken(),
                                            new_product,
                                            classId,
                                            getViewText(R.id.tv_release_supply_post_title),
                                            getViewText(R.id.et_release_supply_post_price),
                                            unitId,
                                            DataUtil.asString(weight),
                                            ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                            regionId,
                                            supplyAddress,
                                            contactsId,
                                            ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                            getViewText(R.id.tv_release_supply_time),
                                            remark,
                                            "",
                                            post_id}), new Object[0]);
                                } else {
                                    logMessage("数量输入出错!");
                                }
                            } else {
                                logMessage("价格输入出错!");
                            }
                        } else if (unitId.equals("2")) {
                            int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                            if (price >= 400 && price <= 120000) {
                                if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 9999) {
                                    request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                            "user_token",
                                            "new_product",
                                            "class_id",
                                            "post_title",
                                            "supply_price",
                                            "post_unit_id",
                                            "post_num",
                                            "islamic_state",
                                            "region_id",
                                            "region_value",
                                            "contacts_id",
                                            "supply_area",
                                            "supply_date",
                                            "supply_info",
                                            "default_image_id",
                                            "post_id"
                                    }, new String[]{
                                            getUserToken(),
                                            new_product,
                                            classId,
                                            getViewText(R.id.tv_release_supply_post_title),
                                            getViewText(R.id.et_release_supply_post_price),
                                            unitId,
                                            getViewText(R.id.et_release_supply_amout),
                                            ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                            regionId,
                                            supplyAddress,
                                            contactsId,
                                            ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                            getViewText(R.id.tv_release_supply_time),
                                            remark,
                                            "",
                                            post_id}), new Object[0]);

                                } else {
                                    logMessage("数量输入有误!");
                                }
                            } else {
                                logMessage("请输入合理价格!");
                            }
                        }
                    } else { //无分类更新改变
                        // Same checks and fields as the branch above; classId is empty here and
                        // class_id is sent that way.
                        if (unitId.equals("1")) {
                            int weight = DataUtil.toInt(getViewText(R.id.et_release_supply_amout)) * DataUtil.toInt(getViewText(R.id.et_release_supply_post_weight));
                            int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                            // Without a class id the unit "1" price range here is 400 to 120000.
                            if (price >= 400 && price <= 120000) {
                                if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 99999) {
                                    request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                            "user_token",
                                            "new_product",
                                            "class_id",
                                            "post_title",
                                            "supply_price",
                                            "post_unit_id",
                                            "post_num",
                                            "islamic_state",
                                            "region_id",
                                            "region_value",
                                            "contacts_id",
                                            "supply_area",
                                            "supply_date",
                                            "supply_info",
                                            "default_image_id",
                                            "post_id"
                                    }, new String[]{
                                            getUserToken(),
                                            new_product,
                                            classId,
                                            getViewText(R.id.tv_release_supply_post_title),
                                            getViewText(R.id.et_release_supply_post_price),
                                            unitId,
                                            DataUtil.asString(weight),
                                            ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                            regionId,
                                            supplyAddress,
                                            contactsId,
                                            ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                            getViewText(R.id.tv_release_supply_time),
                                            remark,
                                            "",
                                            post_id}), new Object[0]);
                                } else {
                                    logMessage("数量输入出错!");
                                }
                            } else {
                                logMessage("请输入合理价格!");
                            }
                        } else if (unitId.equals("2")) {
                            int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                            if (price >= 400 && price <= 120000) {
                                if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 9999) {
                                    request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                            "user_token",
                                            "new_product",
                                            "class_id",
                                            "post_title",
                                            "supply_price",
                                            "post_unit_id",
                                            "post_num",
                                            "islamic_state",
                                            "region_id",
                                            "region_value",
                                            "contacts_id",
                                            "supply_area",
                                            "supply_date",
                                            "supply_info",
                                            "default_image_id",
                                            "post_id"
                                    }, new String[]{
                                            getUserToken(),
                                            new_product,
                                            classId,
                                            getViewText(R.id.tv_release_supply_post_title),
                                            getViewText(R.id.et_release_supply_post_price),
                                            unitId,
                                            getViewText(R.id.et_release_supply_amout),
                                            ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                            regionId,
                                            supplyAddress,
                                            contactsId,
                                            ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                            getViewText(R.id.tv_release_supply_time),
                                            remark,
                                            "",
                                            post_id}), new Object[0]);
                                } else {
                                    logMessage("数量输入有误!");
                                }
                            } else {
                                logMessage("请输入合理价格!");
                            }
                        }
                    }
                } else {
                    // New post: no new_product key, and post_id is the empty postId.
                    if (unitId.equals("1")) {
                        int weight = DataUtil.toInt(getViewText(R.id.et_release_supply_amout)) * DataUtil.toInt(getViewText(R.id.et_release_supply_post_weight));
                        int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                        if (price >= 400 && price <= 120000) {
                            if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 99999) {
                                request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                        "user_token",
                                        "class_id",
                                        "post_title",
                                        "supply_price",
                                        "post_unit_id",
                                        "post_num",
                                        "islamic_state",
                                        "region_id",
                                        "region_value",
                                        "contacts_id",
                                        "supply_area",
                                        "supply_date",
                                        "supply_info",
                                        "default_image_id",
                                        "post_id"
                                }, new String[]{
                                        getUserToken(),
                                        classId,
                                        getViewText(R.id.tv_release_supply_post_title),
                                        getViewText(R.id.et_release_supply_post_price),
                                        unitId,
                                        DataUtil.asString(weight),
                                        ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                        regionId,
                                        supplyAddress,
                                        contactsId,
                                        ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                        getViewText(R.id.tv_release_supply_time),
                                        remark,
                                        "",
                                        post_id}), new Object[0]);
                            } else {
                                logMessage("数量输入出错!");
                            }
                        } else {
                            logMessage("请输入合理价格!");
                        }

                    } else if (unitId.equals("2")) {
                        // Unit "2" for a new post, with the same 400 to 120000 price and 1 to 9999
                        // amount limits.
                        int price = (int) DataUtil.toDouble(getViewText(R.id.et_release_supply_post_price));
                        if (price >= 400 && price <= 120000) {
                            if (DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) > 0 && DataUtil.toInt(((EditText) findView(R.id.et_release_supply_amout)).getText()) <= 9999) {
                                request(ApiUrls.buildUrl("postSupply"), new ParamMap(new String[]{
                                        "user_token",
                                        "class_id",
                                        "post_title",
                                        "supply_price",
                                        "post_unit_id",
                                        "post_num",
                                        "islamic_state",
                                        "region_id",
                                        "region_value",
                                        "contacts_id",
                                        "supply_area",
                                        "supply_date",
                                        "supply_info",
                                        "default_image_id",
                                        "post_id"
                                }, new String[]{
                                        getUserToken(),
                                        classId,
                                        getViewText(R.id.tv_release_supply_post_title),
                                        getViewText(R.id.et_release_supply_post_price),
                                        unitId,
                                        getViewText(R.id.et_release_supply_amout),
                                        ((RadioGroup) findView(R.id.rg_release_supply_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_not_muslim ? "2" : "1",
                                        regionId,
                                        supplyAddress,
                                        contactsId,
                                        ((RadioGroup) findView(R.id.rg_release_supply_origin)).getCheckedRadioButtonId() == R.id.rbtn_release_supply_origin ? "1" : "2",
                                        getViewText(R.id.tv_release_supply_time),
                                        remark,
                                        "",
                                        post_id}), new Object[0]);
                            } else {
                                logMessage("数量输入有误!");
                            }
                        } else {
                            logMessage("请输入合理价格!");
                        }
                    }
                }
            }
        } else {
            logMessage("请添加产品有关图片");
        }
    }

    /**
     * Handles every id registered at the end of initData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_supply_back:
                // In edit mode this button republishes the post as new (new_product "1"), allowed
                // only when isFormChanged sees an edit; otherwise a message refuses. In new mode
                // it leaves the page with no confirmation dialog.
                if (!EmptyCheck.isEmpty(savedData)) {
                    if (isFormChanged())
                    submitPost(postId, "1");
                    else
                        logMessage("您的帖子没有任何编辑,不允许以新品发布");
                } else {
                    navigateBack(true);
                }
                break;
            case R.id.ll_rootview:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.et_release_supply_post_price:
                // Forces focus onto the price field and opens the keyboard for it on tap.
                EditText editText = (EditText) v;
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();
                InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, 0);
                break;
            case R.id.tv_release_supply_time:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                timePicker.show(timeView);
                break;
            case R.id.tv_release_contacts:
            case R.id.rel_release_supply_more:
                // Picking a contact needs a company first; without one, dialog 1 leads to the
                // company screen. The contacts screen starts with request code 1000.
                if (submitReady) {
                    ((BaseFragment) getParentFragment()).startFragmentForResult(new ContactsFrag(), 1000);
                } else {
                    showDialog(1);
                }
                break;
            case R.id.btn_supply_confirm:
                // Both modes call submitPost with an empty new_product; postId is empty for a new
                // post and holds the post id when editing.
                if (submitReady) {
                    if (!EmptyCheck.isEmpty(savedData)) {
                        submitPost(postId, "");
                    } else {
                        submitPost(postId, "");
                    }
                } else
                    showDialog(1);
                break;
            case R.id.iv_license:
            case R.id.rl_select_picture:
                // Opens the same camera or album menu as the add tile; onMenuItemClick receives
                // the choice.
                MenuDialog.showMenu(getContext(), ReleaseSupplyFragment.this);
                break;
            case R.id.tv_cate_supply:
                // The dialog exists only after a first successful class request (code 2); later
                // taps reuse it.
                if (categoryDialog!=null){
                    categoryDialog.show();
                }else {
                    request(ApiUrls.buildUrl("class"), null, 2, new Object[0]);
                }
                break;
            case R.id.tv_address_supply:
                // Same lazy pattern for regions, fetched under code 3.
                if (regionDialog!=null){
                    regionDialog.show();
                }else {
                    request(ApiUrls.buildUrl("region"), null, 3, new Object[0]);
                }
                break;
        }
    }

    /**
     * Builds a year-month-day picker once. It opens on the date five days before today and allows
     * dates from ten years back to today, and the choice is written as yyyy-MM-dd into the view
     * passed to show, which here is always timeView.
     */
    private void initTimePicker() {
        Calendar initialDate = Calendar.getInstance();
        initialDate.add(Calendar.DATE, -5);
        Calendar rangeStart = Calendar.getInstance();
        rangeStart.add(Calendar.YEAR, -10);
        Calendar rangeEnd = Calendar.getInstance();
        timePicker = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView) v).setText(formatDate(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setTextColorCenter(getResColor(R.color.color_333333))
                .setSubmitColor(getResColor(R.color.color_theme)).setDate(initialDate).setRangDate(rangeStart, rangeEnd)
                .setDecorView(null).build();
    }

    /**
     * Uses the same yyyy-MM-dd pattern as the initial date text, so picked and preset dates look
     * alike.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * Asks for confirmation only when the form differs from its baseline and every required field
     * is filled; an unchanged or incomplete form leaves at once. Returns true in every case.
     */
    @Override
    protected boolean onBackHandled() {
        if (isFormChanged() && !hasEmptyRequiredField()) {
            showDialog(2);
        } else {
            navigateBack(true);
        }
        return true;
    }

    @Override
    public void onMenuItemClick(MenuDialog mDialog, MenuDialog.MenuItem info, TextView textView, int position, Object extras) {
        switch (position) {
            case 0:
                ReleaseSuccessPermissions.requestCameraPermission(this);
                break;
            case 1:
                ReleaseSuccessPermissions.requestStoragePermission(this);
                break;
        }
    }

    /**
     * Lists units from the code-1 reply. Binding a selected row both colours it and copies its
     * unit_id into the fragment's unitId, so the chosen unit is recorded while the row is drawn.
     */
    private class UnitAdapter extends SimpleListAdapter<Map<String, Object>> {

        ReleaseSupplyFragment fragment;

        @Override
        protected int getLayoutRes(int itemType) {
            return R.layout.lay_release_num_text;
        }

        @Override
        protected void bindView(Map<String, Object> map, ListViewHolder h, int pos, boolean selected) {
            h.setText(R.id.tv_release_num, map.get("unit_name"));
            if (selected) {
                h.setTextColor(R.id.tv_release_num, fragment.getResColor(R.color.color_24c360));
                fragment.unitId = (String) map.get("unit_id");
            } else {
                h.setTextColor(R.id.tv_release_num, fragment.getResColor(R.color.color_333333));
            }
        }

        protected UnitAdapter() {
            super(null);
        }
    }

    /**
     * After the base class handles the result, it is forwarded to ReleaseSuccessPermissions along
     * with this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ReleaseSuccessPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The album's selection limit is 8 minus the grid item count, which includes the add tile: 7
     * with only the add tile, 5 with two photos. The result returns under request code 563.
     */
    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    void openAlbum() {
        Intent i = new Intent(getContext(), PhotoAlbumActivity.class);
        i.putExtra("i_max_select", 8 - ((BaseListAdapter<String>) ((GridView) findView(R.id.gv_release_supply_img)).getAdapter()).getItems().size());
        startActivityForResult(i, 563);
    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    void onStorageDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    void onStorageNeverAskAgain() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    /**
     * Creates a timestamp-named .png file and keeps its path in photoPath before starting the
     * capture, because onActivityResult reads the path from that field and not from the result
     * intent.
     */
    @NeedsPermission("android.permission.CAMERA")
    void openCamera() {
        photoPath = FileUtil.createFile(System.currentTimeMillis() + ".png", true);
        ManifestMeta.takePhoto(this, photoPath);
    }

    @OnPermissionDenied("android.permission.CAMERA")
    void onCameraPermissionDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "相机"));
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    void onCameraPermissionForbidden() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "相机"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ManifestMeta.REQUEST_TAKE_PHOTO) {
                // Camera: the add tile is removed, the photo path and a fresh add tile are
                // appended, then the file is uploaded under field postimage with reply code 10.
                // Until then the tile loads from storage.
                List<String> paths = new ArrayList<>();
                paths.add(photoPath);
                GridView gv = findView(R.id.gv_release_supply_img);
                List<String> mList = ((BaseListAdapter<String>) gv.getAdapter()).getItems();
                mList.remove((mList.size() - 1));
                paths.add("addIcon");
                ((BaseListAdapter<String>) gv.getAdapter()).addAll(paths);
                request(ApiUrls.buildUrl("uploadPostImage"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), new UploadFiles(new String[]{"postimage"}, new RequestParam[]{
                        new RequestParam(photoPath, 1000, 1),
                }), 10, new Object[0]);
            } else if (requestCode == 563) {
                // Album: paths come from the pickImage extra, and each one is uploaded under
                // postimage[], with reply code 9.
                List<String> paths = data.getStringArrayListExtra("pickImage");
                String[] pictures = new String[paths.size()];
                RequestParam[] requestParams = new RequestParam[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    pictures[i] = new String("postimage[]");
                    requestParams[i] = new RequestParam(paths.get(i), 1000, 1);
                }

                GridView gv = findView(R.id.gv_release_supply_img);
                List<String> mList = ((BaseListAdapter<String>) gv.getAdapter()).getItems();
                mList.remove((mList.size() - 1));
                // addIcon is appended to paths only after the upload arrays were filled, so the
                // add tile reaches the grid but never the upload.
                paths.add("addIcon");
                ((BaseListAdapter<String>) gv.getAdapter()).addAll(paths);
                request(ApiUrls.buildUrl("moreUploadPostImage"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), new UploadFiles(pictures, requestParams), 9, new Object[0]);
            }
        }
    }

    /**
     * Grid adapter for the post images plus the trailing add tile.
     */
    private class ImageAdapter extends BaseListAdapter<String> {
        protected ImageAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int itemType) {
            return R.layout.lay_add_img;
        }

        @Override
        protected void bindView(final String s, ListViewHolder h, final int pos, int itemType) {
            // The last position always shows the add drawable with no close button, whatever its
            // string. Strings starting with http are the edit-mode thumbnails and load from the
            // network; any other string is a local file path.
            if (pos == this.getCount() - 1) {
                h.loadImage(R.drawable.ic_license, R.id.iv_license, ImageLoader2.ImageSource.DRAWABLE);
                setViewVisibility(h.getView(R.id.iv_add_close), View.GONE);
            } else if (s.startsWith("http")) {
                h.loadImage(s, R.id.iv_license, ImageLoader2.ImageSource.HTTP);
                setViewVisibility(h.getView(R.id.iv_add_close), View.VISIBLE);
            } else {
                h.loadImage(s, R.id.iv_license, ImageLoader2.ImageSource.STORAGE);
                setViewVisibility(h.getView(R.id.iv_add_close), View.VISIBLE);
            }

            h.setOnClickListener(R.id.iv_add_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image id is looked up in imageList by adapter position. The response
                    // arrives under code 11 with that position. A photo still uploading has no
                    // record yet.
                    if (pos < imageList.size())
                        request(ApiUrls.buildUrl("delPostImage"), new ParamMap(new String[]{"user_token", "image_id"}, new String[]{getUserToken(), (String) ((Map<String, Object>) imageList.get(pos)).get("image_id")}), 11, new Object[]{pos});
                }
            });
        }
    }

    /**
     * Builds the category dialog from the code-2 reply and keeps it for reuse. A selection shows
     * the path names, recolours the text and stores the id in the fragment's classId, which the
     * listener parameter shadows here.
     */
    private void showCategoryDialog() {
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryBean.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .setShowButtons(false).build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> pathIds, String pathNames, String classId) {
                setViewText(R.id.tv_cate_supply,pathNames);
                setViewTextColor(R.id.tv_cate_supply,ContextCompat.getColor(getContext(),R.color.c_343434));
                // The qualified name is needed because the listener's own classId parameter hides
                // the field.
                ReleaseSupplyFragment.this.classId = classId;
            }

            @Override
            public void onReset() {
            }
        });
    }

    /**
     * Same pattern for regions from the code-3 reply. The picked text is shown with "、"
     * separators, which submitPost and the success screen turn back into spaces, and its id
     * becomes regionId.
     */
    private void showRegionDialog() {
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择发货地址")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .setShowActions(false).build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> ids, String selectedText, String id) {
                setViewText(R.id.tv_address_supply,selectedText.replaceAll(" ","、"));
                setViewTextColor(R.id.tv_address_supply,ContextCompat.getColor(getContext(),R.color.color_333333));
                regionId = id;
            }

            @Override
            public void onReset() {
            }
        });
    }

    /**
     * Dismisses any picker still showing and drops both references, so a later tap rebuilds them
     * after a fresh request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryDialog!=null){
            if (categoryDialog.isShowing()){
                categoryDialog.dismiss();
            }
            categoryDialog = null;
        }
        if (regionDialog !=null){
            if (regionDialog.isShowing()){
                regionDialog.dismiss();
            }
            regionDialog = null;
        }
    }
}
