/*
 * Shows a paged, pull-to-refresh list of buy posts filtered by category, region, sort order and
 * list type, where the list type can switch every row to a company layout. The filter fields
 * classId, regionId, sortType and listType are shared state. Click handlers, popups and dialogs
 * change them and call reload, and loadData sends them with the page number kept by a PageLoader.
 * Replies to the list request go through PageLoader.loadList. Request codes 2 and 3 carry category
 * and region data that build their pick dialogs the first time those dialogs are opened. viewType
 * decides both the row layout and what a row tap opens.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.DropDownPopup;
import com.zenlelix.supplychain.ui.weight.FilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplyListFrag2 extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener,
        AdapterView.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener,
        ListRefreshListener, ItemBinder<Map<String, Object>> {
    /**
     * Parsed reply of the class request, which feeds the dialog built in showCategoryDialog.
     */
    private CategoryBean categoryBean;//分类信息
    /**
     * Built from the first class reply and reused on later taps. onDestroy dismisses it and clears
     * the reference.
     */
    private CategoryDialog categoryDialog;//分类对话框

    private AddressBean addressBean;//地区信息
    private AddressPickerDialog regionDialog;//地区对话框

    /**
     * Supplies the page number for each list request. onRefresh resets it, and onResult hands it
     * every reply whose code is neither 2 nor 3.
     */
    private PageLoader presenter;

    /**
     * Query parameters of the buyList request. They start null and are set by the filter popup,
     * the pick dialogs, the drop-down and the date buttons.
     */
    private String classId;
    private String regionId;
    private String sortType;
    /**
     * null for the general list, or "company" / "follow" after the drop-down picks one of those
     * lists. onClick also reads it to choose which drop-down entry to preselect.
     */
    private String listType;

    /**
     * Drop-down entries with ids "1", "2" and "3" at indexes 0, 1 and 2. That index order is what
     * onPopupShown preselects.
     */
    private List<Map<String, Object>> sortOptions;

    /**
     * Row type codes. getItemType maps 5 to the company layout and anything else to the demand
     * layout.
     */
    private final int typeAttention = 5;
    private final int typeDemand = 6;

    /**
     * Applies to every row at once, because getItemViewType ignores the row. onItemClick also
     * reads it to pick the screen a tap opens.
     */
    private int viewType = typeDemand;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_demand;
    }

    @Override
    protected boolean isPagingEnabled(int position) {
        return true;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initTitle() {
        setBarTitle((CharSequence) "求购大厅");
    }

    @Override
    public int getItemType(int itemViewType) {
        if (itemViewType == typeAttention) {
            return R.layout.lay_attention_item;
        }
        return R.layout.lay_demand_item;
    }

    @Override
    protected int getItemViewType(int position, Map<String, Object> map) {
        return viewType;
    }

    @Override
    protected void onBindItem(Map<String, Object> map, final RecyclerViewHolder holder, int position) {

        // Company layout, which is used only after the drop-down has picked the company or
        // followed list.
        if (holder.getItemViewType() == typeAttention) {
            ImageLoader2.getInstance().display(map.get("company_logo"), (ImageView) holder.getView(R.id.iv_attention), ImageLoader2.ImageSource.HTTP,
                    new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            holder.setText(R.id.tv_attention_company, map.get("company_name"));
            String groupName = DataUtil.toStr(map.get("group_name")).replace("L", "");
            // When region_value contains a space, only the part before the first space is shown;
            // otherwise the whole value is shown.
            if (DataUtil.toStr(map.get("region_value")).contains(" ")) {
                String[] addresses = DataUtil.toStr(map.get("region_value")).split(" ", -1);
                String addressOne = addresses[0];
                String addressTwo = addresses[1];
                holder.setText(R.id.tv_attention_address, addressOne);
            } else {
                holder.setText(R.id.tv_attention_address, map.get("region_value"));
            }
            // company_state "1" shows the verified badge, and any other value hides it.
            if (DataUtil.toStr(map.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.GONE);
            }
            RatingBar ratingBar = holder.getView(R.id.rb_evaluation_indicator);
            ratingBar.setRating(DataUtil.toFloat(map.get("company_star")));
            holder.setText(R.id.tv_attention_contact_name, map.get("company_contacts_user"));
            // Without a user token, each run of eleven digits is masked in the middle, so
            // 13812345678 becomes 138****5678. With a token, the phone is shown as stored.
            if (isAnyEmpty(getUserToken())) {
                holder.setText(R.id.tv_attention_phone_num, DataUtil.toStr(map.get("company_contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                holder.setText(R.id.tv_attention_phone_num, map.get("company_contacts_phone"));
            }
        } else {
            ImageLoader2.getInstance().display(map.get("company_logo"), (ImageView) holder.getView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP,
                    new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            String groupName = DataUtil.toStr(map.get("group_name")).replace("L", "");
            // Category path segments are joined with "-". Up to three segments are all kept; more
            // than three keep the first and the last two. Each segment is followed by "-" before
            // post_title, e.g. "A B C D" with title T gives "A-C-D-T".
            String[] tilte = DataUtil.toStr(map.get("class_path_name_str")).split(" ");
            StringBuilder finalTilte = new StringBuilder();
            if (tilte.length <= 3) {
                for (String title : tilte) {
                    finalTilte.append(title).append("-");
                }
            } else {
                finalTilte.append(tilte[0] + "-");
                finalTilte.append(tilte[tilte.length - 2] + "-");
                finalTilte.append(tilte[tilte.length - 1] + "-");

            }
            holder.setText(R.id.tv_demand_goods_name, finalTilte + DataUtil.toStr(map.get("post_title")));
            if (DataUtil.toStr(map.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.GONE);
            }
            if (DataUtil.toStr(map.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.GONE);
            }
            holder.setText(R.id.tv_demand_firm_name, map.get("company_name"));
            // Integer division by 1000, so a post_weight of 2500 shows as 2.
            holder.setText(R.id.tv_demand_weight, DataUtil.toInt(map.get("post_weight")) / 1000);
            holder.setText(R.id.tv_demand_unit_name, map.get("unit_name"));
            // Names longer than four characters are cut to four plus "...", e.g. "ABCDEF" shows as
            // "ABCD...".
            if (DataUtil.toStr(map.get("company_contacts_user")).length() > 4) {
                holder.setText(R.id.tv_demand_user, DataUtil.toStr(map.get("company_contacts_user")).substring(0, 4) + "...");
            } else {
                holder.setText(R.id.tv_demand_user, map.get("company_contacts_user"));
            }
            // Same phone masking rule as the company row.
            if (isAnyEmpty(getUserToken())) {
                holder.setText(R.id.tv_demand_phone, DataUtil.toStr(map.get("company_contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                holder.setText(R.id.tv_demand_phone, map.get("company_contacts_phone"));
            }
            // The two address views are split from region_value when it contains a space. Otherwise
            // the whole value goes to the first view and the second is cleared.
            if (DataUtil.toStr(map.get("region_value")).contains(" ")) {
                // contains(" ") guarantees at least two parts, so addresses[1] exists. Any parts
                // after the second are ignored.
                String[] addresses = DataUtil.toStr(map.get("region_value")).split(" ", -1);
                String addressOne = addresses[0];
                String addressTwo = addresses[1];
                holder.setText(R.id.tv_demand_address, addressOne);
                holder.setText(R.id.tv_demand_address_end, addressTwo);
            } else {
                holder.setText(R.id.tv_demand_address, map.get("region_value"));
                holder.setText(R.id.tv_demand_address_end, "");
            }
            // post_refresh_time is read as a long and shown as month-day.
            holder.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toLong(map.get("post_refresh_time")), "MM-dd"));
        }
    }

    @Override
    public void onItemClick(Map<String, Object> map, View view, int position, long id, int itemViewType) {
        // The target depends on the current list mode, not on the row. Company mode opens the
        // company screen with company_id under request code 1. Otherwise ShoppingAct hosts the
        // post detail screen, which gets post_id and s_type "2".
        if (viewType == typeAttention) {
            startFragmentForResult(new CompanyListFrag().withArguments(new String[]{"s_company_id"}, new Object[]{map.get("company_id")}), 1);
        } else {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_post_id", "s_type"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, map.get("post_id"), "2"}, false);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // loadData, onRefresh and onResult each dereference presenter, so it is assigned ahead of
        // the base setup.
        presenter = new PageLoader();
        super.initData(bundle);
        setItemBinder((ItemBinder<Map<String, Object>>) this);
        setRefreshListener((ListRefreshListener) this);
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        // The ids stored here are what the drop-down click handler switches on.
        sortOptions = new ArrayList<>();
        Map<String, Object> option = new HashMap<>();
        option.put("name", "综合排序");
        option.put("id", "1");
        sortOptions.add(option);
        Map<String, Object> option1 = new HashMap<>();
        option1.put("name", "商家列表");
        option1.put("id", "2");
        sortOptions.add(option1);
        Map<String, Object> option2 = new HashMap<>();
        option2.put("name", "关注列表");
        option2.put("id", "3");
        sortOptions.add(option2);
        setRefreshListener((ListRefreshListener) this);
        // Each of these ids has a case in onClick.
        setOnClickListenerByIds(this, new int[]{R.id.lin_supply_filter, R.id.lin_supply_drop_down, R.id.lin_date_filter, R.id.lin_date_filter_drop, R.id.lin_date_filter_rise, R.id.lin_supply_cate, R.id.lin_supply_region});
    }

    @Override
    public void onResult(String s, int requestCode, Object... objects) {
        switch (requestCode) {
            // Category data arrives after the first tap on the category button, and the dialog is
            // built and shown at once.
            case 2:
                categoryBean = new Gson().fromJson(s, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3:
                addressBean = new Gson().fromJson(s, AddressBean.class);
                showRegionDialog();
                break;
            // Every other code, including the list request's 0, goes to the page loader.
            default:
                presenter.loadList(this, s, requestCode, objects);
                break;
        }
    }

    @Override
    public void loadData() {
        // Request code 0 routes the reply to the default branch of onResult. Filter fields not yet
        // chosen are passed to ParamMap as null.
        requestByType(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"class_id", "region_id", "sort_type", "list_type", "user_token", "page"}, new String[]{classId, regionId, sortType, listType, getUserToken(), presenter.getPage()}), new Object[0]);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging through the page loader instead of calling loadData directly.
        presenter.reset(this);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Each load-more asks for presenter.getPage(); the item counts passed in are not used.
        loadData();
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        // The empty view is read only after setEmptyLayout and initEmptyView, so the icon and text
        // found belong to this layout.
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "暂无数据");
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object data) {
        // Id 1 builds the filter popup and id 2 builds the sort/list drop-down; any other id gets
        // null.
        switch (id) {
            case 1:
                FilterPopup filterPopup = new FilterPopup(getContext());
                filterPopup.setOnConfirmListener(new FilterPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(Map<String, Object> data) {
                        // Confirming overwrites both classId and regionId with the popup's values,
                        // then reloads.
                        classId = DataUtil.toStr(data.get("class_id"));
                        regionId = DataUtil.toStr(data.get("region_id"));
                        reload();
                    }
                });
                return filterPopup;
            case 2:
                final DropDownPopup dropDown = new DropDownPopup(getContext());
                dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        setViewText(R.id.tv_supply_list, item.get("name"));
                        // Any choice resets the date buttons to the neutral one, while sortType
                        // keeps its last value.
                        setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                        int position1;
                        // The option id maps to a mode: "1" is the general demand list, "2" the
                        // company list and "3" the followed list. An unknown id gives -1, which
                        // changes no mode but still closes the drop-down.
                        switch (DataUtil.toStr(item.get("id"))) {
                            case "1":
                                position1 = 0;//综合排序
                                break;

                            case "2":
                                position1 = 1;//商家列表
                                break;

                            case "3":
                                position1 = 2;//关注列表
                                break;

                            default:
                                position1 = -1;
                                break;
                        }
                        switch (position1) {
                            case 0:
                                viewType = typeDemand;
                                listType = null;
                                reload();
                                break;
                            case 1:
                                viewType = typeAttention;
                                listType = "company";
                                reload();
                                break;
                            case 2:
                                viewType = typeAttention;
                                listType = "follow";
                                reload();
                                break;
                        }
                        dropDown.dismiss();
                    }
                });
                return dropDown;
        }
        return null;
    }

    @Override
    protected void onPopupShown(int id, PopupWindow window, Bundle args, Object data) {
        switch (id) {
            case 1:
                ((FilterPopup) window).show(getRootView());
                break;
            case 2:

                DropDownPopup drop = (DropDownPopup) window;
                drop.setItems(sortOptions);
                // data is the index that onClick derived from listType, so the entry for the
                // current mode is highlighted.
                drop.selectItem(DataUtil.toInt(data));
                drop.show(findView(R.id.lin_supply_drop_down));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_supply_filter:
                // Opening the filter switches back to demand rows. If a company or followed list
                // was active, listType is cleared and the list reloads before the popup shows.
                viewType = typeDemand;
                if (listType != null) {
                    listType = null;
                    reload();
                }
                showPopup(1);
                break;
            case R.id.lin_supply_drop_down:
                // Preselected index: company gives 1, follow gives 2, and anything else gives 0,
                // matching the sortOptions order.
                if (listType != null && listType.equals("company")) {
                    showPopup(2, null, 1);
                } else if (listType != null && listType.equals("follow")) {
                    showPopup(2, null, 2);
                } else {
                    showPopup(2, null, 0);
                }
                break;
            case R.id.lin_date_filter:
                // The neutral button starts a descending time sort and clears listType. After
                // that, the drop button switches to time_asc and shows the rise button, and the
                // rise button switches back to time_desc.
                setViewVisibility(R.id.lin_date_filter, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                viewType = typeDemand;
                listType = null;
                sortType = "time_desc";
                reload();
                break;
            case R.id.lin_date_filter_drop:
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.VISIBLE);
                viewType = typeDemand;
                sortType = "time_asc";
                reload();
                break;
            case R.id.lin_date_filter_rise:
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                viewType = typeDemand;
                sortType = "time_desc";
                reload();
                break;
            case R.id.lin_supply_cate:
                // The dialog exists only after the first class reply; until then each tap requests
                // category data with code 2.
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 2, new Object[0]);
                }
                break;
            case R.id.lin_supply_region:
                // Same lazy build for the region dialog, using request code 3.
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3, new Object[0]);
                }
                break;
        }
    }

    /**
     * Builds the dialog from categoryBean, shows it, then attaches the listener. A selection
     * stores the ids as classId, shows the last path segment in the highlight colour and reloads;
     * reset does nothing.
     */
    private void showCategoryDialog() {
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryBean.getResult())
                .setSize(0.67, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> path, String names, String ids) {
                SupplyListFrag2.this.classId = ids;
                ((TextView) findView(R.id.tv_supply_cate)).setText(path.get(path.size() - 1));
                ((TextView) findView(R.id.tv_supply_cate)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                reload();
            }

            @Override
            public void onReset() {

            }
        });
    }

    /**
     * Region counterpart of showCategoryDialog, fed from addressBean.getMsg(). A selection sets
     * regionId, updates the label and reloads.
     */
    private void showRegionDialog() {
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择区域")
                .setItems(addressBean.getMsg())
                .setRatio(0.67, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> path, String names, String ids) {
                SupplyListFrag2.this.regionId = ids;
                ((TextView) findView(R.id.tv_supply_region)).setText(path.get(path.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_address), ImageLoader2.ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_supply_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                reload();
            }

            @Override
            public void onReset() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed, and both references are cleared so the fragment no
        // longer holds them.
        if (categoryDialog != null) {
            if (categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
            categoryDialog = null;
        }
        if (regionDialog != null) {
            if (regionDialog.isShowing()) {
                regionDialog.dismiss();
            }
            regionDialog = null;
        }
    }
}
