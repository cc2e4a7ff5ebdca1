/*
 * Shows the signed-in user's browse history as a paged list grouped under sticky date headers, for
 * one of two post kinds (supply or demand) at a time, chosen by header buttons. loadData asks for
 * the page held by pageHelper, and the default branch of onResult stamps each returned row with a
 * day header and id, sorts it, appends it and advances the page. Edit mode is switched from the
 * menu or by event flag 800002 and shows a check column. The chosen rows live in selectedItems,
 * with selectedCountText mirroring their count in the bar title. Deleting goes through dialog 1
 * (the selection) or dialog 2 (every loaded row) and sends the joined history ids as request type
 * 1. When that result comes back, onResult leaves edit mode, reloads the list and posts event
 * 74040.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的足迹
 */

public class FootprintFrag extends StickyRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,ItemBinder<Map<String,Object>> {

    /**
     * Used as the RecyclerView view type for supply rows; the request maps it to post_type "1".
     */
    private final int supplyType = 10;
    /**
     * Used as the view type for demand rows; the request maps it to post_type "2".
     */
    private final int demandType = 5;

    /**
     * Drives both the post_type sent by loadData and the view type returned for every row, so all
     * rows on screen use one layout at a time.
     */
    private int currentType = supplyType; // supplyType 供货、demandType 求购

    /**
     * Holds the page to request next; onResult advances it after each non-empty page.
     */
    private PageLoader pageHelper;

    /**
     * Row maps picked in edit mode; contains and remove use Map equality, so a row matches any map
     * with the same entries.
     */
    private List<Map<String,Object>> selectedItems = new ArrayList<>();
    /**
     * Text form of selectedItems.size() for the "已选(n)" title; each change to selectedItems
     * updates it by hand.
     */
    private String selectedCountText = "0";
    /**
     * When true, rows show the check column and the bottom edit bar is visible.
     */
    private boolean editMode;


    @Override
    public int getLayoutId() {
        return R.layout.lay_foot_print;
    }

    @Override
    protected void initView() {
        setBarTitle("我的足迹");
    }

    @Override
    public void loadData() {
        // Sends request type 0, which onResult handles in its default branch, asking for 20 rows
        // of the current page and kind.
        requestByType(ApiUrls.buildUrl("userBrowseHistory"), 0, new ParamMap(new String[]{
                "user_token",
                "page",
                "post_type",
                "qty"
        }, new String[]{
                getUserToken(),
                pageHelper.getPage(),
                currentType == supplyType ? "1" : "2",
                "20"
        }));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Ids 1 and 2 are what onOptionsItemSelected switches on; the edit toggle and exitEditMode
        // reach these items by menu index 0 and 1.
        menu.add(0, 1, 0, "清空").setIcon(R.drawable.ic_foot_deleate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 1, "编辑").setIcon(R.drawable.ic_own_foot_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected boolean isBackEnabled() {
        // The back button is turned off only when the s_system_bar argument equals "1"; any other
        // value uses the base behaviour.
        if (readArguments(new String[]{"s_system_bar"}).get("s_system_bar").equals("1")) {
            return false;
        } else {
            return super.isBackEnabled();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Nothing is handled here, so home falls through to the base class call at the end.
            case android.R.id.home:

                break;
            case 1:
                // Clear-all copies every loaded row into the selection once delete dialog 2 is
                // confirmed, so it covers only rows from pages already fetched.
                if (getAdapter().getData().size() > 0) {
                    showDialog(2);
                } else {
                    logMessage("没有可清空的数据");
                }
                break;
            case 2:
                // Edit mode can only be entered when at least one row is loaded.
                if (getAdapter().getData().size() > 0) {
                    editMode = !editMode;
                    Menu menu = getFlexibleBar().getMenu();
                    // Hides the clear item while editing and shows it again on cancel.
                    menu.getItem(0).setVisible(!editMode);
                    item.setTitle(editMode ? "取消" : "编辑");
                    if (editMode) {
                        // In edit mode the item shows only its "取消" text and no icon.
                        item.setIcon(null);
                    } else {
                        item.setIcon(R.drawable.ic_own_foot_edit);
                    }
                    findView(R.id.lin_foot_print_edit).setVisibility(editMode ? View.VISIBLE : View.GONE);
                    // Rebinds every row so each one shows or hides its check column.
                    getAdapter().notifyDataSetChanged();
                    // The title shows the current selection count while editing; a selection made
                    // earlier is still counted if it was not cleared.
                    getFlexibleBar().setTitle(editMode ? "已选("+selectedCountText+")" : "我的足迹");
                } else {
                    logMessage("没有可编辑的数据");
                }
                break;

        }


        // Every branch, handled or not, also passes the item to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Built before the base initData runs, so loadData, which reads pageHelper, finds it set
        // if the base class starts loading during setup.
        pageHelper = new PageLoader();
        super.initData(savedInstanceState);

        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_e6e6e6)));
        // The two display buttons are registered too, but onClick does nothing for them, so
        // tapping the kind already shown has no effect.
        setOnClickListenerByIds(this, new int[]{
                R.id.lin_own_delete_history,
                R.id.lin_own_selected_history,
                R.id.btn_foot_print_supply_display,
                R.id.btn_foot_print_supply,
                R.id.btn_foot_print_demand,
                R.id.btn_foot_print_demand_display
        });
        // This fragment binds the rows itself and receives pull-to-refresh and load-more
        // callbacks.
        setItemBinder(this);
        setRefreshListener(this);
        setLoadMoreListener(this);

    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    protected void onBindStickyItem(Map<String, Object> map, RecyclerViewHolder baseViewHolder, int position) {
        if (map != null) {
            // header_name is the "yyyy.MM.dd" day string that onResult puts on each row.
            baseViewHolder.setText(R.id.tv_footprint_time, map.get("header_name"));
        }

    }

    @Override
    protected long getItemId(int position, Map<String, Object> stringObjectMap) {
        // header_id is the parsed value of the row's day string, so every row from the same
        // calendar day gets the same id and falls under one sticky header.
        return DataUtil.toLong(stringObjectMap.get("header_id"));
    }

    @Override
    protected int getItemViewType(int position, Map<String, Object> map) {
        // Every row gets currentType as its view type, whatever its own post_type is.
        return currentType;
    }

    @Override
    public int getItemType(int viewType) {
        // 10 maps to the supply layout; any other value, including 5, maps to the demand layout.
        if (viewType == supplyType) {
            return R.layout.lay_footprint_supply_item;
        } else {
            return R.layout.lay_footprint_demand_item;
        }
    }

    @Override
    protected boolean isTypeEnabled(int viewType) {
        return true;
    }

    @Override
    protected void onBindItem(final Map<String, Object> item, final RecyclerViewHolder holder, int position) {
        // Supply rows (post_type "1") show a rounded post image, the price and a "元/unit" label.
        if (DataUtil.toStr(item.get("post_type")).equals("1")) {
            ImageLoader2.getInstance()
                    .load(item.get("default_image"), (ImageView) holder.getView(R.id.iv_footprint_firm),
                            ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
            holder.setText(R.id.tv_footprint_price, item.get("supply_price"));
            holder.setText(R.id.tv_footprint_unit_name, String.format("元/%s", item.get("unit_name")));
        } else if (item.get("post_type").equals("2")) {
            // Demand rows (post_type "2") show the company logo, with the default avatar as
            // placeholder and fallback.
            ImageLoader2.getInstance()
                    .load(item.get("company_logo"), (ImageView) holder.getView(R.id.iv_footprint_firm),
                            ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            // Integer division: a post_weight of 2500 shows 2, and anything under 1000 shows 0.
            holder.setText(R.id.tv_footprint_weight, DataUtil.toInt(item.get("post_weight"))/1000);
            holder.setText(R.id.tv_footprint_unit_weight, item.get("unit_name"));
        }

        // Only levels 1 to 9 load a badge; any other value clears it.
        switch (DataUtil.toInt(item.get("group_name"))) {
            case 1:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }

        // The category path is split on single spaces. Up to three parts are all kept; with more,
        // only the first and the last two are kept. Each part gets a trailing "-".
        String[] ss = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
        StringBuilder builder = new StringBuilder();
        if (ss.length <= 3) {
            for (String s : ss) {
                builder.append(s).append("-");
            }
        } else {
            // Example: "A B C D E" becomes "A-D-E-", and the post title is then added straight
            // after it.
            builder.append(ss[0]+"-");
            builder.append(ss[ss.length - 2]+"-");
            builder.append(ss[ss.length - 1]+"-");
        }
        // With an empty category path, the split yields one empty part, so the title is shown
        // after a lone "-".
        holder.setText(R.id.tv_footprint_goods_name, builder+(DataUtil.toStr(item.get("post_title"))));

        //是否是穆斯林
        if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
            // The badge shows only when islamic_state is "1"; a missing value counts as not set.
            setViewVisibility(holder.getView(R.id.tv_footprint_muslim), View.VISIBLE);
        } else {
            setViewVisibility(holder.getView(R.id.tv_footprint_muslim), View.GONE);
        }
        //是否是认证企业
        if (DataUtil.toStr(item.get("company_state")).equals("1")) {
            // The verified badge shows only when company_state is "1".
            setViewVisibility(holder.getView(R.id.tv_footprint_verified), View.VISIBLE);
        } else {
            setViewVisibility(holder.getView(R.id.tv_footprint_verified), View.GONE);
        }

        holder.setText(R.id.tv_footprint_firm_name, item.get("company_name"));


        holder.setText(R.id.tv_footprint_phone, item.get("company_contacts_phone"));
        // Only the first space-separated part of region_value is shown.
        holder.setText(R.id.tv_footprint_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);

        // Contact names longer than four characters are cut to their first four plus "..."; a
        // six-character name shows four characters and the dots.
        if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
            holder.setText(R.id.tv_footprint_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
        } else {
            holder.setText(R.id.tv_footprint_user, item.get("company_contacts_user"));
        }
        // post_refresh_time is passed as a number to DateUtil and shown as month-day only; the
        // year is dropped.
        holder.setText(R.id.tv_footprint_time, DateUtil.formatDate(DataUtil.toLong(item.get("post_refresh_time")), "MM-dd"));

        if (editMode) {
            holder.setVisibility(R.id.rl_check, View.VISIBLE);
            // The check icon is taken from the selection on each bind, so recycled views show the
            // right state.
            holder.setImageResource(R.id.iv_footprint_check, selectedItems.contains(item) ? R.drawable.ic_btn_selected : R.drawable.ic_btn_normal);
            // A new listener is set on every bind and captures this row's map and holder; it flips
            // the row in or out of selectedItems and updates the count text and title.
            holder.setOnClickListener(R.id.iv_footprint_check, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedItems.contains(item)) {
                        holder.setImageResource(R.id.iv_footprint_check, R.drawable.ic_btn_normal);
                        selectedItems.remove(item);
                        selectedCountText = DataUtil.toStr(selectedItems.size());
                        getFlexibleBar().setTitle("已选(" + selectedCountText + ")");
                    } else {
                        holder.setImageResource(R.id.iv_footprint_check, R.drawable.ic_btn_selected);
                        selectedItems.add(item);
                        selectedCountText = DataUtil.toStr(selectedItems.size());
                        getFlexibleBar().setTitle("已选(" + selectedCountText + ")");
                    }
                    // The select-all icon turns on only when the selection size equals the number
                    // of loaded rows. Rows from pages not yet fetched are not counted.
                    if (getAdapter().getData().size() == selectedItems.size()) {
                        ImageLoader2.getInstance().load(R.drawable.ic_btn_selected, (ImageView) findView(R.id.iv_foot_print_select), ImageSource.DRAWABLE);
                    } else {
                        ImageLoader2.getInstance().load(R.drawable.ic_btn_normal, (ImageView) findView(R.id.iv_foot_print_select), ImageSource.DRAWABLE);
                    }
                }
            });
        } else {
            // Outside edit mode the check column is hidden; its old listener stays but cannot be
            // reached.
            holder.setVisibility(R.id.rl_check, View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and built before its views are looked up and filled.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "您还没有浏览东西呢～");
        setViewVisibility(view.findViewById(R.id.btn_empty), View.VISIBLE);
        setViewText(view.findViewById(R.id.btn_empty), "去首页逛逛～");
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every activity except MainActivity, then switches that remaining activity
                // to tab 0.
                AppManager.getInstance().finishAllExcept(new Class[]{MainActivity.class});
                ((MainActivity) AppManager.getInstance().getActivity(MainActivity.class)).selectTab(0);
            }
        }, new View[]{findView(R.id.btn_empty)});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_foot_print_supply:
                // Shows the highlighted supply button in place of the plain one and swaps the
                // demand pair the other way.
                setViewVisibility(findView(R.id.btn_foot_print_supply), View.GONE);
                setViewVisibility(findView(R.id.btn_foot_print_supply_display), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_foot_print_demand), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_foot_print_demand_display), View.GONE);

                // Edit mode is left before reload, so no selection or check column carries over to
                // the other kind's rows.
                currentType = supplyType;

                exitEditMode();
                reload();
                break;
            case R.id.btn_foot_print_demand:
                // Mirror of the supply case: the demand pair is highlighted and the supply pair
                // restored.
                setViewVisibility(findView(R.id.btn_foot_print_supply_display), View.GONE);
                setViewVisibility(findView(R.id.btn_foot_print_supply), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_foot_print_demand_display), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_foot_print_demand), View.GONE);

                currentType = demandType;

                exitEditMode();
                reload();
                break;
            case R.id.lin_own_delete_history:
                // With at least one row chosen, dialog 1 asks to confirm the delete; with none,
                // dialog 3 only tells the user that nothing is chosen.
                if (!EmptyCheck.isEmpty(selectedItems)) {
                    showDialog(1);
                } else {
                    showDialog(3);
                }
                break;
            case R.id.lin_own_selected_history:
                // Select-all works as a toggle, judged by whether the selection already equals the
                // loaded row count.
                List<Map<String, Object>> list = getAdapter().getData();
                if (selectedItems.size() == list.size()) {
                    // When every loaded row is already chosen, the selection is emptied and the
                    // count drops to 0.
                    selectedItems.clear();
                    ImageLoader2.getInstance().load(R.drawable.ic_btn_normal, (ImageView) findView(R.id.iv_foot_print_select), ImageSource.DRAWABLE);
                    selectedCountText = DataUtil.toStr(selectedItems.size());
                    getFlexibleBar().setTitle("已选(" + selectedCountText + ")");

                } else {
                    // Otherwise only the rows still missing are added, so a row is never added
                    // twice here.
                    for (Map<String, Object> map : list) {
                        if (!selectedItems.contains(map)) {
                            selectedItems.add(map);
                        }
                    }
                    ImageLoader2.getInstance().load(R.drawable.ic_btn_selected, (ImageView) findView(R.id.iv_foot_print_select), ImageSource.DRAWABLE);
                    selectedCountText = DataUtil.toStr(selectedItems.size());
                    getFlexibleBar().setTitle("已选(" + selectedCountText + ")");
                }
                // Rebinds all rows so their check icons match the new selection.
                getAdapter().notifyDataSetChanged();
                break;
        }

    }

    /**
     * Turns edit mode off, clears the selection, restores both menu items by position, hides the
     * edit bar and posts flag 800004 tagged with this class name.
     */
    private void exitEditMode() {
        editMode = false;
        selectedItems.clear();
        selectedCountText = "0";
        // Index 0 is the clear item, which the edit toggle may have hidden, so it is made visible
        // again.
        MenuItem item = getFlexibleBar().getMenu().getItem(0);
        item.setTitle("清空");
        item.setIcon(R.drawable.ic_foot_deleate);
        item.setVisible(true);

        // Index 1 is the edit item; its title and icon go back to the non-editing state.
        item = getFlexibleBar().getMenu().getItem(1);
        item.setTitle("编辑");
        item.setIcon(R.drawable.ic_own_foot_edit);
        findView(R.id.lin_foot_print_edit).setVisibility(View.GONE);
        // Rebinds rows so the check column disappears.
        getAdapter().notifyDataSetChanged();

        EventBus.getDefault().post(EventMessage.create(FootprintFrag.class.getSimpleName(), 800004));

    }

    @Override
    public void onResult(String s, int requestType, Object... params) {
        switch (requestType) {

            default:
                // A missing or empty result goes to showFailure and leaves the page number
                // unchanged.
                List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.toMap(s).get("result");
                if (!EmptyCheck.isEmpty(list)) {
                    // On a refresh the page is set back to 1 and old rows and the load-more state
                    // are cleared before the increment below. Refreshing from page 5 therefore
                    // stores page 2, ready for the next load-more.
                    if (isRefreshing()) {
                        pageHelper.setPage(1);
                        clearData();
                        resetLoadMore();
                    }
                    // The stored page is increased by one for each non-empty result.
                    int page = DataUtil.toInt(pageHelper.getPage()) + 1;
                    pageHelper.setPage(page);
                    for (Map<String, Object> map : list) {
                        // history_time is formatted to a day string, then parsed back into
                        // header_id, so all times on one day share one id. For example, two visits
                        // on the same day at different hours get equal ids.
                        String headerName = DateUtil.formatDate(DataUtil.toLong(map.get("history_time")), "yyyy.MM.dd");
                        map.put("header_name", headerName);
                        map.put("header_id", DateUtil.parseDate(headerName, "yyyy.MM.dd"));
                    }
                    // Sorts this page's rows by header_id, largest first, so the newest day comes
                    // first. Rows from the same day keep their server order because
                    // Collections.sort is stable. Only the new page is sorted, not the rows
                    // already loaded.
                    Collections.sort(list, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                            if (DataUtil.toLong(map1.get("header_id")) > DataUtil.toLong(map2.get("header_id"))) {
                                return -1;
                            } else if (DataUtil.toLong(map1.get("header_id")) < DataUtil.toLong(map2.get("header_id"))) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    setListData(list, false);
                } else {
                    showFailure(s, requestType, params);
                }
                break;
            case 1:
                // Handles the delete request; the response body is not checked before the list is
                // reset.
                selectedCountText = "0";
                getFlexibleBar().setTitle("已选(" + selectedCountText + ")");
                // Leaves edit mode, which also empties the selection and posts event 800004.
                exitEditMode();
                ImageLoader2.getInstance().load(R.drawable.ic_btn_normal, (ImageView) findView(R.id.iv_foot_print_select), ImageSource.DRAWABLE);
                // Reloads the list so the deleted rows disappear.
                reload();
                // Posts flag 74040 tagged with OwnFrag's class name after a delete.
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                break;
        }

    }

    @Override
    protected Dialog onCreateDialog(final int what, Bundle args, Object tag) {
       final CommonDialog dialog = new CommonDialog(getContext());
        // Dialog 3 is informational; dialogs 1 and 2 share the delete confirmation text.
        if (what == 3) {
            dialog.setMessage("您还没有选择要删除的信息");
        } else {
            dialog.setMessage("确认删除足迹?");
        }
        // Grey negative button and red positive button for all three dialogs.
        dialog.setNegativeColor(getResColor(R.color.color_666666));
        dialog.setPositiveColor(getResColor(R.color.color_fa5757));
        switch (what) {
            case 1:
            case 2:
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, Object t, int position) {
                        if (view.getId() == R.id.btn_positive) {
                            // For clear-all (dialog 2), every loaded row is added to the selection
                            // before the ids are collected.
                            if (what == 2) {
                                selectedItems.addAll(getAdapter().getData());
                            }
                            // Joins each selected row's history_id with commas; for ids 7 and 9
                            // the builder holds "7,9," before trimming.
                            StringBuilder builder = new StringBuilder();
                            for (Map<String, Object> map : selectedItems) {
                                builder.append(map.get("history_id")).append(",");
                            }
                            // With no selected rows the builder is empty, so no request is sent.
                            if (builder.length() == 0) {
                                return;
                            }
                            // Drops the trailing comma, so "7,9," becomes "7,9".
                            builder.deleteCharAt(builder.length()-1);
                            // Sent as request type 1, which onResult handles by leaving edit mode
                            // and reloading.
                            request(ApiUrls.buildUrl("delUserBrowseHistory"), new ParamMap(new String[]{
                                    "user_token",
                                    "history_id_str"
                            }, new String[]{
                                    getUserToken(),
                                    DataUtil.toStr(builder)
                            }), 1);
                            // The selection is emptied as soon as the request is sent, before its
                            // result arrives.
                            selectedItems.clear();
                        }
                    }
                });
                return dialog;
            case 3:
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, Object t, int position) {
                        if (view.getId() == R.id.btn_positive) {
                            // The positive button only dismisses dialog 3.
                            dialog.dismiss();
                        }
                    }
                });
                return dialog;
            default:
                // Any other dialog id produces no dialog.
                return null;
        }
    }


    public void onItemClick(Map<String, Object> map, View view, int positon, long id, int viewType) {
        // Opens ShoppingAct, telling it to host GoodsDetailFrag for this row's post_type and
        // post_id.
        launchActivity(ShoppingAct.class, new String[]{
                "what_ultimate_key",
                "ultimate_jump_class",
                "s_type",
                "s_post_id"
        }, new Object[]{
                "key_ultimate_frag_jump",
                GoodsDetailFrag.class,
                map.get("post_type"),
                map.get("post_id")
        }, false);
    }

    @Override
    public void loadMore(int totalItemsCount, int lastVisible) {
        // Load-more requests the page that pageHelper holds at that moment, using the current
        // kind.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Refresh goes through pageHelper.reset with this fragment. The result then arrives while
        // refreshing, and onResult restarts paging and clears the old rows.
        pageHelper.reset(this);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage message) {
        super.onReceivedEventMessageWithMain(message);
        // Flag 800001 acts like the clear menu item: it opens dialog 2 only if rows are loaded.
        if (message.getFlag() == 800001) {
            if (getAdapter().getData().size() > 0) {
                showDialog(2);
            } else {
                logMessage("没有可清空的数据");
            }
        } else if (message.getFlag() == 800002) {
            // Flag 800002 flips edit mode without changing the menu or title, then posts flag
            // 800003 carrying the new editMode value.
            if (getAdapter().getData().size() > 0) {
                editMode = !editMode;
                findView(R.id.lin_foot_print_edit).setVisibility(editMode ? View.VISIBLE : View.GONE);
                getAdapter().notifyDataSetChanged();
                EventBus.getDefault().post(EventMessage.create(FootprintFrag.class.getSimpleName(), 800003, editMode));
            } else {
                logMessage("没有可编辑的数据");
            }
        }
    }

    /**
     * Left empty; view setup happens in initView and initData.
     */
    @Override
    public void initViews() {

    }
}
