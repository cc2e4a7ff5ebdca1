/*
 * Shows a ranked list of price changes for a region and lets the user switch between a rising tab
 * and a falling tab. loadData sends the user token and regionId under request code 1, and onResult
 * picks the "up" or "down" list from the result by tabIndex; onBindItem then styles each row by
 * its rank and by the same tabIndex. A tab change updates tabIndex and reloads. The region row
 * fetches the region list once under code 3, builds the picker dialog from it, and a selection in
 * the dialog updates regionId and reloads.
 */
package com.zenlelix.supplychain.ui.data;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.net.ParamMap;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.DataUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;

import java.util.List;
import java.util.Map;

public class PricePerformanceFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener {

    //地址
    private AddressPickerDialog regionDialog;
    /**
     * Sent as region_id on every load; it stays "0" until a picker selection replaces it with the
     * chosen region code.
     */
    private String regionId = "0";
    private AddressBean addressBean;
    /**
     * Read both when results arrive and when rows bind, so a response that lands after a tab
     * switch is filtered and styled by the new tab.
     */
    private int tabIndex = 0;


    @Override
    public void onResult(String url, int requestCode, Object... t) {
        // The codes match the ones passed to request: 1 from loadData, 3 from onClick. Any other
        // code is ignored.
        switch (requestCode) {
            case 1:
                // The first argument holds the response body here and is parsed as JSON. Both
                // lists are read from the same "result" map.
                Map<String, Object> map = (Map<String, Object>) JsonUtil.parse(url).get("result");
                if (tabIndex == 0)
                    setListData((List<Map<String, Object>>) map.get("up"), true);
                else
                    setListData((List<Map<String, Object>>) map.get("down"), true);
                break;
            case 3:
                // Kept in a field so showRegionDialog can read the region items from it.
                addressBean = new Gson().fromJson(url, AddressBean.class);
                showRegionDialog();
                break;
        }
    }

    @Override
    protected void onBindItem(final Map<String, Object> dataBean, RecyclerViewHolder holder, int position) {
        // Rank 1 is green, rank 2 yellow, rank 3 blue and all the rest grey. Each branch sets all
        // three text colors and the background, so a recycled holder keeps no colors from its
        // previous row.
        switch (position) {
            case 0:
                holder.setTextColor(R.id.tv_ranking_num, getResColor(R.color.color_24c360));
                holder.setTextColor(R.id.tv_class_name, getResColor(R.color.color_24c360));
                holder.setTextColor(R.id.tv_point, getResColor(R.color.color_24c360));
                holder.setBackground(R.id.v_color, ContextCompat.getDrawable(getContext(), R.drawable.d_shape_left_radius_green));
                break;
            case 1:
                holder.setTextColor(R.id.tv_ranking_num, getResColor(R.color.color_ffa200));
                holder.setTextColor(R.id.tv_class_name, getResColor(R.color.color_ffa200));
                holder.setTextColor(R.id.tv_point, getResColor(R.color.color_ffa200));
                holder.setBackground(R.id.v_color, ContextCompat.getDrawable(getContext(), R.drawable.d_shape_left_radius_yellow));
                break;
            case 2:
                holder.setTextColor(R.id.tv_ranking_num, getResColor(R.color.color_63b7ff));
                holder.setTextColor(R.id.tv_class_name, getResColor(R.color.color_63b7ff));
                holder.setTextColor(R.id.tv_point, getResColor(R.color.color_63b7ff));
                holder.setBackground(R.id.v_color, ContextCompat.getDrawable(getContext(), R.drawable.d_shape_left_radius_blue));
                break;
            default:
                holder.setTextColor(R.id.tv_ranking_num, getResColor(R.color.color_333333));
                holder.setTextColor(R.id.tv_class_name, getResColor(R.color.color_333333));
                holder.setTextColor(R.id.tv_point, getResColor(R.color.color_333333));
                holder.setBackground(R.id.v_color, ContextCompat.getDrawable(getContext(), R.drawable.d_shape_left_radius_grey));
                break;
        }
        // The displayed rank is 1-based, so position 0 shows "1".
        holder.setText(R.id.tv_ranking_num, DataUtil.toStr(position + 1));
        holder.setText(R.id.tv_class_name, dataBean.get("class_name"));
        holder.setText(R.id.tv_ava, dataBean.get("average_price"));

        // The minus sign is dropped because the arrow and the color already show direction. For
        // example, "-3.5" is shown as "3.5", and "2.1" is shown unchanged.
        if (DataUtil.toStr(dataBean.get("rose_perc")).contains("-"))
            holder.setText(R.id.tv_proportion, DataUtil.toStr(dataBean.get("rose_perc")).replace("-", ""));
        else
            holder.setText(R.id.tv_proportion, dataBean.get("rose_perc"));
        // Tab 1 (falling) gets the down arrow in green. Every other tab value gets the up arrow in
        // red.
        if (tabIndex == 1) {
            holder.loadImage(R.drawable.ic_rise_bottom, R.id.iv_ranking_rise, ImageLoader2.ImageSource.DRAWABLE);
            holder.setTextColor(R.id.tv_proportion, getResColor(R.color.color_24c360));
            holder.setTextColor(R.id.tv_percent, getResColor(R.color.color_24c360));
        } else {
            holder.loadImage(R.drawable.ic_rise_top, R.id.iv_ranking_rise, ImageLoader2.ImageSource.DRAWABLE);
            holder.setTextColor(R.id.tv_proportion, getResColor(R.color.color_fa5757));
            holder.setTextColor(R.id.tv_percent, getResColor(R.color.color_fa5757));
        }
    }

    @Override
    protected void initView() {
        final TabLayout tabLayout = findView(R.id.tab_price);
        tabLayout.addTab(tabLayout.newTab().setText("涨幅"));
        tabLayout.addTab(tabLayout.newTab().setText("下跌"));
        // The cast assumes the tab strip's first child is the LinearLayout that holds the tab
        // views. The divider is drawn only between tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.d_shape_line));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 means rising and 1 means falling, the same values onResult and
                // onBindItem test. Only a real change reloads, since reselecting does nothing.
                tabIndex = tab.getPosition();
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void initTitle() {
        setBarTitle("涨跌排行");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_price_performance;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initEmptyView();
        // lin_region is the only view wired to onClick.
        setOnClickListenerByIds(this, R.id.lin_region);
    }


    @Override
    protected boolean shouldShowLoading(int actionCount) {
        // The loading indicator is shown whatever the action count.
        return true;
    }

    @Override
    public void loadData() {
        // Keys and values are parallel arrays, so the token pairs with user_token and regionId
        // pairs with region_id.
        request(ApiUrls.buildUrl("priceAnalysisYesterday"),
                new ParamMap(new String[]{"user_token", "region_id"}, new String[]{getUserToken(), regionId}), 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_region:
                // The dialog exists only after the first region fetch. Later clicks reopen it
                // without a new request.
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;
        }
    }

    /**
     * 显示地区弹框
     */
    private void showRegionDialog() {
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择区域")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1)
                .setGravity(Gravity.BOTTOM)
                .setPickMode(2)
                .build();
        // The listener is attached right after show. A selection can only come from the user, so
        // no callback is missed.
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> options, String parentRegionCode, String currentRegionCode) {
                // The last entry in options is taken as the displayed name. For example, options
                // [A, B] puts B in tv_region.
                regionId = currentRegionCode;
                ((TextView) findView(R.id.tv_region)).setText(options.get(options.size() - 1));
                // The icon swap and the green text mark that a region has been chosen. The reload
                // that follows uses the new regionId.
                ImageLoader2.getInstance().display(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_region), ImageLoader2.ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                loadData();
            }

            @Override
            public void onReset() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing and drops the reference so it is not held
        // after the fragment is destroyed.
        if (regionDialog != null) {
            if (regionDialog.isShowing())
                regionDialog.dismiss();
            regionDialog = null;
        }
    }

    @Override
    public int getItemType(int viewType) {
        // Every row uses the same item layout whatever the view type.
        return R.layout.lay_ranking_item;
    }

}
