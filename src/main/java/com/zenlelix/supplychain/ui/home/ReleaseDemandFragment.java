/*
 * Form for posting a buy demand, or for editing one passed in as JSON under s_data. For an edit,
 * initData fills the form from that JSON and snapshots every input for later change checks. For a
 * new post, it preselects the muslim choice from preferences and requests company info. Replies
 * arrive in onResult keyed by a code: 1 unit list, 2 category tree, 3 region tree, 4 company info,
 * anything else the postBuy result, which leads on to ReleaseSuccessFragment. submit writes the
 * region and muslim choice back to preferences, where the next new form reads them.
 */
package com.zenlelix.supplychain.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.own.CompanyInformationFrag;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.RegionFilterDialog;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReleaseDemandFragment extends BaseRequestFragment implements View.OnClickListener {
    /**
     * Checked radio ids captured after an edit is loaded. They stay 0 for a new post, which never
     * equals a real checked id, so updateAppBar always reports a change there.
     */
    private int savedMuslimId;
    private int savedOriginId;

    /**
     * Gates the confirm button. It is true when editing, is set from the company-info reply, and
     * is switched on by the event_modify_company message.
     */
    private boolean companyInfoSet;
    private CategoryBean category;
    /**
     * Empty for a new post and the edited post's id when editing; submit sends whatever id it is
     * handed as post_id.
     */
    private String postId = "";
    /**
     * Comes from the edited post or from the category picker, and is sent as class_id.
     */
    private String classId;

    private String description;
    private UnitAdapter unitAdapter;
    /**
     * Comes from preferences, company info, the edited post or the address picker, whichever set
     * it last.
     */
    private String regionId;
    /**
     * A non-empty value means edit mode, which changes the button texts, the back-button action
     * and the change check.
     */
    private Object savedData;

    /**
     * These start as empty strings so that updateAppBar can compare them without null checks when
     * nothing was loaded.
     */
    private String savedCategoryText = "";
    private String savedMinPrice = "";
    private String savedTitle = "";
    private String savedNum = "";
    private String savedAddress = "";
    private String savedDescription = "";

    private RadioGroup muslimGroup;
    private RadioGroup originGroup;
    /**
     * Set to "2" in initData and replaced by post_unit_id when editing; submit sends nothing while
     * it is empty.
     */
    private String unitId;

    @Override
    public void onResult(String result, int what, Object... in) {
        switch (what) {
            case 1:
                Map<String, Object> unitResult = JsonUtil.parseMap( result);
                // The unit rows sit under the "result" key of the reply.
                List<Map<String, Object>> units = (List<Map<String, Object>>) unitResult.get("result");
                unitAdapter.setData(units, true);
                break;

            case 2:
                // The category tree is parsed and the picker is built at once, so the first tap on
                // the category field opens it as soon as the data arrives.
                category = new Gson().fromJson(result, CategoryBean.class);
                showCategoryDialog();
                break;

            case 3:
                // Same pattern for regions: parse, then build and show the address picker.
                address = new Gson().fromJson(result, AddressBean.class);
                initBase();
                break;

            case 4:
                Map<String, Object> accountResult = JsonUtil.parseMap(result);
                Map<String,Object> data = (Map<String, Object>) accountResult.get("result");
                if (!EmptyCheck.allEmpty(data)) {
                    // Region priority: the region saved by the last submit (s_region_id2 /
                    // s_region_value) comes first, then the company's region, then the user's own
                    // s_region_name / s_region_id. The previous-submit region is used only when
                    // both of its keys are non-empty, and the company region only when both
                    // region_id and region_value are present.
                    if (EmptyCheck.isEmpty(new Object[]{DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_id2"}).get("s_region_id2"))}) || EmptyCheck.isEmpty(new Object[]{DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_value"}).get("s_region_value"))})) {
                        if (EmptyCheck.isEmpty(new Object[]{DataUtil.toStr(data.get("region_id"))}) || EmptyCheck.isEmpty(new Object[]{DataUtil.toStr(data.get("region_value"))})) {
                            setViewText(R.id.tv_address_demand, readPreferences("user_info", new String[]{"s_region_name"}).get("s_region_name"));
                            regionId = DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_id"}).get("s_region_id"));
                        } else {
                            setViewText(R.id.tv_address_demand, data.get("region_value"));
                            regionId = DataUtil.toStr(data.get("region_id"));
                        }
                    } else {
                        regionId = DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_id2"}).get("s_region_id2"));
                        setViewText(R.id.tv_address_demand, DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_value"}).get("s_region_value")));
                    }

                    // The server's placeholder company name counts as no company info, so confirm
                    // will show dialog 1 instead of submitting.
                    if(DataUtil.toStr(data.get("company_name")).equals("尚未设置公司名称")){
                        companyInfoSet=false;
                    }else{
                        companyInfoSet=true;
                    }
                } else {
                    setViewText(R.id.tv_address_demand, readPreferences("user_info", new String[]{"s_region_name"}).get("s_region_name"));
                    regionId = DataUtil.toStr(readPreferences("user_info", new String[]{"s_region_id"}).get("s_region_id"));
                    companyInfoSet = false;
                }

                break;

            default:
                // Subscribers are notified with event_modify_home before the form is replaced.
                EventBus.getDefault().post(EventMessage.create("event_modify_home", 74041));
                Map<String, Object> map = JsonUtil.parseMap(result);
                // The form shows regions joined by "、"; they are turned back into spaces, the
                // separator used when region_value is sent.
                String addressToStr = getViewText(R.id.tv_address_demand).replaceAll("、", " ");
                // The new post_id from the reply is forwarded, with islamic state "2" when the
                // not-muslim button is checked and "1" otherwise; the post type is fixed at "1".
                // Passing false to addFragment is a choice of the base class.
                Map model = (Map<String, Object>) map.get("result");
                ((BaseFragment) getParentFragment()).addFragment(new ReleaseSuccessFragment().withArguments(new String[]{"s_class_id", "s_post_type", "s_islamic_state", "s_region_value", "s_post_id", "s_price_min", "s_price_max"}, new Object[]{classId, "1", (((RadioGroup) findView(R.id.rg_release_demand_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_demand_not_muslim) ? "2" : "1", addressToStr, DataUtil.toStr(model.get("post_id")), getViewText(R.id.et_release_demand_min_price), getViewText(R.id.et_release_demand_min_price)}), false);
                return;
        }
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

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
    protected int getLayoutId() {
        return R.layout.lay_release_demand;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The base setup runs first so that the layout's views exist for the findView calls below.
        super.initData(savedInstanceState);

        this.unitId="2";
        muslimGroup = findView(R.id.rg_release_demand_muslim);
        originGroup = findView(R.id.rb_release_demand_origin);
        savedData = readArguments(new String[]{"s_data"}).get("s_data");
        if (!EmptyCheck.isEmpty(new Object[]{savedData})) {
            setViewText(R.id.btn_demand_back, "以新品发布");
            setViewText(R.id.btn_demand_confirm, "保存");
            // The edited post arrives as a JSON string, not a map, so it is parsed before any
            // field is read.
            Map<String, Object> objectMap = JsonUtil.parseMap(DataUtil.toStr(savedData));
            postId = DataUtil.toStr(objectMap.get("post_id"));
            classId = DataUtil.toStr(objectMap.get("class_id"));
            regionId = DataUtil.toStr(objectMap.get("region_id"));
            // Category paths and regions are stored space-separated and shown with "、", matching
            // the picker callbacks.
            setViewText(R.id.tv_cate_demand, DataUtil.toStr(objectMap.get("class_path_name_str")).replaceAll(" ", "、"));
            setViewTextColor(R.id.tv_cate_demand, ContextCompat.getColor(getContext(), R.color.color_333333));
            setViewText(R.id.tv_release_demand_class, objectMap.get("post_title"));
            unitId=DataUtil.toStr(objectMap.get("post_unit_id"));
            setViewText(R.id.tv_address_demand, DataUtil.toStr(objectMap.get("region_value")).replaceAll(" ", "、"));
            // A whole price is shown without its decimals: "12.00" becomes "12", while "12.50" is
            // kept as it is.
            if (DataUtil.toStr(objectMap.get("buy_min_price")).endsWith(".00")) {
                setViewText(R.id.et_release_demand_min_price, DataUtil.toStr(objectMap.get("buy_min_price")).replace(".00", ""));
            } else {
                setViewText(R.id.et_release_demand_min_price, objectMap.get("buy_min_price"));
            }
            setViewText(R.id.et_release_demand_num, objectMap.get("post_num"));

            // Only "1" selects muslim; any other value, including an empty one, selects
            // not-muslim. The origin choice follows the same rule below.
            if (DataUtil.toStr(objectMap.get("islamic_state")).equals("1")) {
                muslimGroup.check(R.id.rbtn_release_demand_muslim);
            } else {
                muslimGroup.check(R.id.rbtn_release_demand_not_muslim);
            }

            if (DataUtil.toStr(objectMap.get("buy_area")).equals("1")) {
                originGroup.check(R.id.rbtn_release_demand_origin);
            } else {
                originGroup.check(R.id.rbtn_release_demand_foreign);
            }
            setViewText(R.id.et_release_demand_description, objectMap.get("buy_info"));

            // The snapshot is read back from the views after they are filled, so it holds the
            // displayed forms (for example "12" rather than "12.00") that updateAppBar will
            // compare against.
            savedCategoryText = getViewText(R.id.tv_cate_demand);
            savedTitle = getViewText(R.id.tv_release_demand_class);
            savedMinPrice = getViewText(R.id.et_release_demand_min_price);
            savedNum = getViewText(R.id.et_release_demand_num);
            savedAddress = getViewText(R.id.tv_address_demand);
            savedDescription = getViewText(R.id.et_release_demand_description);
            savedMuslimId = muslimGroup.getCheckedRadioButtonId();
            savedOriginId = originGroup.getCheckedRadioButtonId();
            // An edited post skips the company-info gate.
            companyInfoSet = true;
        } else {
            // The muslim choice is restored from the s_is_muslim value that submit writes.
            if (DataUtil.toStr(readPreferences("user_info", new String[]{"s_is_muslim"}).get("s_is_muslim")).equals("1")) {
                muslimGroup.check(R.id.rbtn_release_demand_muslim);
            } else {
                muslimGroup.check(R.id.rbtn_release_demand_not_muslim);
            }
            setViewText(R.id.btn_demand_back, "取消发布");
            setViewText(R.id.btn_demand_confirm, "确认发布");
            // The reply comes back as code 4, which fills in the default address and
            // companyInfoSet.
            request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), Integer.valueOf(4), new Object[0]);
        }


        // A tap on the root layout is routed here so that it can hide the keyboard.
        setOnClickListenerByIds(this, new int[]{R.id.btn_demand_confirm, R.id.btn_demand_back, R.id.tv_cate_demand, R.id.tv_address_demand, R.id.ll_rootview});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_demand_confirm:
                if (companyInfoSet) {
                    submit(postId);
                } else {
                    showDialog(1);
                }
                return;
            case R.id.btn_demand_back:
                // For a new post this button just leaves the form. When editing, it republishes
                // the post as a new one with an empty post id, and only if something was changed.
                if (EmptyCheck.isEmpty(new Object[]{savedData})) {
                    navigateBack(true);
                } else if (updateAppBar()) {
                    submit("");
                } else {
                    logMessage("您的帖子没有任何编辑,不允许以新品发布");
                }
                return;
            case R.id.tv_cate_demand:
                // The category tree is fetched once; later taps reuse the built picker until
                // onDestroy clears it.
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, Integer.valueOf(2), new Object[0]);
                }
                return;
            case R.id.tv_address_demand:
                if (addressDialog != null) {
                    addressDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, Integer.valueOf(3), new Object[0]);
                }
                return;
            case R.id.ll_rootview:
                ((InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                return;
            default:
                return;
        }
    }

    /**
     * The saved region value keeps the "、" separators, since code 4 later puts it straight back
     * into the address view.
     */
    private void submit(String postId) {
        String isMuslim = (((RadioGroup) findView(R.id.rg_release_demand_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_demand_not_muslim) ? "2" : "1";
        writePreferences("user_info", new String[]{"s_is_muslim", "s_region_id2", "s_region_value"}, new Object[]{isMuslim, regionId, getViewText(R.id.tv_address_demand)});
        String addressToStr = getViewText(R.id.tv_address_demand).replaceAll("、", " ");
        // An empty description is replaced by a fixed contact note before sending.
        if (TextUtils.isEmpty(getViewText(R.id.et_release_demand_description))) {
            description = "联系我时，请说明是在【新冻网】上看到的消息。";
        } else {
            description = getViewText(R.id.et_release_demand_description);
        }

        // Every branch sends the same postBuy parameters. An edit is told apart from a new post
        // only by the post_id argument, and supply_price is always empty.
        if (!EmptyCheck.isEmpty(new Object[]{unitId})) {
            if (EmptyCheck.isEmpty(new Object[]{savedData})) {
                request(ApiUrls.buildUrl("postBuy"), new ParamMap(new String[]{"user_token", "class_id", "post_title", "supply_price", "post_unit_id", "post_num", "islamic_state", "region_id", "region_value", "buy_info", "post_id", "buy_min_price", "buy_max_price"}, new String[]{getUserToken(), classId, getViewText(R.id.tv_release_demand_class), "", unitId, getViewText(R.id.et_release_demand_num), (((RadioGroup) findView(R.id.rg_release_demand_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_demand_not_muslim) ? "2" : "1", regionId, addressToStr, description, postId, getViewText(R.id.et_release_demand_min_price), getViewText(R.id.et_release_demand_min_price)}), new Object[0]);
            } else if (EmptyCheck.isEmpty(new Object[]{classId})) {
                request(ApiUrls.buildUrl("postBuy"), new ParamMap(new String[]{"user_token", "class_id", "post_title", "supply_price", "post_unit_id", "post_num", "islamic_state", "region_id", "region_value", "buy_info", "post_id", "buy_min_price", "buy_max_price"}, new String[]{getUserToken(), classId, getViewText(R.id.tv_release_demand_class), "", unitId, getViewText(R.id.et_release_demand_num), (((RadioGroup) findView(R.id.rg_release_demand_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_demand_not_muslim) ? "2" : "1", regionId, addressToStr, description, postId, getViewText(R.id.et_release_demand_min_price), getViewText(R.id.et_release_demand_min_price)}), new Object[0]);
            } else {
                request(ApiUrls.buildUrl("postBuy"), new ParamMap(new String[]{"user_token", "class_id", "post_title", "supply_price", "post_unit_id", "post_num", "islamic_state", "region_id", "region_value", "buy_info", "post_id", "buy_min_price", "buy_max_price"}, new String[]{getUserToken(), classId, getViewText(R.id.tv_release_demand_class), "", unitId, getViewText(R.id.et_release_demand_num), (((RadioGroup) findView(R.id.rg_release_demand_muslim)).getCheckedRadioButtonId() == R.id.rbtn_release_demand_not_muslim) ? "2" : "1", regionId, addressToStr, description, postId, getViewText(R.id.et_release_demand_min_price), getViewText(R.id.et_release_demand_min_price)}), new Object[0]);
            }
        }
    }

    @Override
    protected boolean shouldShowLoading(int type) {
        return true;
    }

    /**
     * Binds unit names and colours the selected row green and the others grey.
     */
    private class UnitAdapter extends SimpleListAdapter<Map<String, Object>> {
        ReleaseDemandFragment outer;

        @Override
        protected void bindView(Map<String, Object> data, ListViewHolder holder, int position, boolean selected) {
            holder.setText(R.id.tv_release_num, data.get("unit_name"));
            outer.unitId = (String) data.get("unit_id");
            if (selected) {
                holder.setTextColor(R.id.tv_release_num, outer.getResColor(R.color.color_24c360));
            } else {
                holder.setTextColor(R.id.tv_release_num, outer.getResColor(R.color.color_333333));
            }
        }

        @Override
        protected int getLayoutRes(int vtid) {
            return R.layout.lay_release_num_text;
        }

        protected UnitAdapter() {
            super(null);
        }
    }

    /**
     * Ids 1 and 2 both create a plain titled CommonDialog; their text and buttons are set each
     * time in onDialogShown.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle savedInstanceState, Object data) {
        switch (id) {
            case 1:
                return new CommonDialog(getContext()).setTitle("提示");
            case 2:
                return new CommonDialog(getContext()).setTitle("提示");
            default:
                return null;
        }
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object data) {
        switch (id) {
            // A single-button prompt whose confirm opens CompanyInformationFrag through the parent
            // with request code 1200.
            case 1:
                CommonDialog confirmDialog = (CommonDialog) dialog;
                confirmDialog.setPositiveText("确认");
                confirmDialog.setMessage("请您完善公司资料");
                confirmDialog.setSingleButton(true);
                confirmDialog.setPositiveColor(getResColor(R.color.color_666666));
                confirmDialog.setNegativeColor(getResColor(R.color.color_fa5757));
                confirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View views, Object data, int id) {
                        if (views.getId() == R.id.btn_positive) {
                            ((BaseFragment) getParentFragment()).startFragmentForResult(new CompanyInformationFrag(), 1200);
                        }
                    }
                });
                break;
            case 2:
                // Exit confirmation: only the positive button leaves the form; cancel just closes
                // the dialog.
                CommonDialog confirmDialog2 = (CommonDialog) dialog;
                confirmDialog2.setNegativeText("取消");
                confirmDialog2.setPositiveText("确认");
                confirmDialog2.setMessage("确定退出发布页面");
                confirmDialog2.setPositiveColor(getResColor(R.color.color_666666));
                confirmDialog2.setNegativeColor(getResColor(R.color.color_fa5757));
                confirmDialog2.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View views, Object data, int id) {
                        if (views.getId() == R.id.btn_positive) {
                            navigateBack(true);
                        }
                    }
                });

                break;
            case 4:
                ((RegionFilterDialog) dialog).setRegions((List) data);
                break;

        }
    }

    /**
     * Nothing loads here, because initData issues its own company-info request.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage message) {
        // Set after the company info is completed elsewhere, so the next confirm submits directly.
        if (message.getName().equals("event_modify_company")) {
            companyInfoSet = true;
        }
    }

    /**
     * Built lazily from the first category and region replies and reused; onDestroy dismisses and
     * clears them.
     */
    private CategoryDialog categoryDialog;
    private AddressPickerDialog addressDialog;
    private AddressBean address;

    private void showCategoryDialog() {
        // The sheet takes 0.6 of the height and the full width.
        categoryDialog = new CategoryDialog.Builder(getContext()).setLayout(R.layout.lay_dialog_category).setTitle("请选择分类").setItems(category.getResult()).setSize(0.6d, 1.0d).setGravity(Gravity.BOTTOM).setShowButtons(false).build();

        // The listener is attached after show; it fires only on a selection.
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> list, String catName, String classId) {
                setViewText(R.id.tv_cate_demand, catName);
                setViewTextColor(R.id.tv_cate_demand, ContextCompat.getColor(getContext(), R.color.color_333333));

                // The picker's classId is written to the field explicitly, because the callback
                // parameter shadows it.
                ReleaseDemandFragment.this.classId = classId;
            }

            @Override
            public void onReset() {

            }
        });
    }

    private void initBase() {
        // Uses the same bottom sheet of 0.6 height and full width as the category picker.
        addressDialog = new AddressPickerDialog.Builder(getContext()).setContentLayout(R.layout.lay_dialog_category).setTitle("请选择收货地址").setItems(address.getMsg()).setRatio(0.6d, 1.0d).setGravity(Gravity.BOTTOM).setShowActions(false).build();
        addressDialog.show();
        addressDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> list, String regionValue, String regionId) {
                // The region is shown with "、" between its levels, and its id is kept for submit.
                setViewText(R.id.tv_address_demand, regionValue.replaceAll(" ", "、"));
                ReleaseDemandFragment.this.regionId = regionId;
            }

            @Override
            public void onReset() {

            }
        });


    }


    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed so that it does not outlive the fragment's window.
        super.onDestroy();

        if (categoryDialog != null) {
            if (categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
            categoryDialog = null;
        }
        if (addressDialog != null) {
            if (addressDialog.isShowing()) {
                addressDialog.dismiss();
            }
            addressDialog = null;
        }
    }


    // Whether any input differs from the values loaded from the edited post.
    private boolean updateAppBar() {
        String tvCate = getViewText(R.id.tv_cate_demand);
        String tvClass = getViewText(R.id.tv_release_demand_class);
        String etPrice = getViewText(R.id.et_release_demand_min_price);
        String etNum = getViewText(R.id.et_release_demand_num);
        String tvAdd = getViewText(R.id.tv_address_demand);
        String tvDescription = getViewText(R.id.et_release_demand_description);
        int muslimId = muslimGroup.getCheckedRadioButtonId();
        int originId = originGroup.getCheckedRadioButtonId();
        // Only when all eight values match the snapshot is the form unchanged.
        if (savedCategoryText.equals(tvCate) && savedTitle.equals(tvClass) && savedMinPrice.equals(etPrice) && savedNum.equals(etNum) && savedAddress.equals(tvAdd) && savedDescription.equals(tvDescription) && savedMuslimId == muslimId && savedOriginId == originId) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean onBackHandled() {
        // The back key is always consumed. For example, an untouched new form reports a change
        // because of the radio ids, but its text fields are all empty, so it closes without
        // asking. A form with any text or edit asks first.
        if (updateAppBar() && !attachPresenter()) {
            showDialog(2);
        } else {
            navigateBack(true);
        }
        return true;
    }

    // Whether the text inputs of the form are all empty.
    private boolean attachPresenter() {
        // Only these five text inputs are checked. The address and radio choices are left out,
        // since a new form prefills them.
        return EmptyCheck.allEmpty(new String[]{getViewText(R.id.tv_cate_demand), getViewText(R.id.tv_release_demand_class), getViewText(R.id.et_release_demand_min_price), getViewText(R.id.et_release_demand_num), getViewText(R.id.et_release_demand_description)});
    }
}
