/*
 * Shows a paged list of supplier rows with name, price and an up or down marker, stock and a call
 * button, and lets the user narrow it by category, shipping region and date range and sort it by
 * stock or price. Each filter change writes fields such as classId, regionId, startDate, endDate
 * and sortType, then calls refreshData. loadData reads those fields and the PageLoader page to
 * send the list request under code 0, and onResult passes that reply back to the PageLoader.
 * Category and region lists are fetched on the first tap under codes 2 and 3, parsed with Gson and
 * turned into bottom dialogs that are kept for reuse.
 */
package com.zenlelix.supplychain.ui.data;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.imageview.BZImageView;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.ManifestMeta;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DateUtil;
import com.quavitec.util.DataUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.CommonPopupWindow;
import com.zenlelix.supplychain.ui.weight.DateDialog;
import com.zenlelix.supplychain.ui.weight.DrawableTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Items are raw maps, and onBindItem reads the keys "name", "price", "phone" and "stock" from each
 * one.
 */
public class DataCompanySupplyFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener,ListRefreshListener {
    private AddressPickerDialog regionDialog;
    private CategoryDialog categoryDialog;
    /**
     * Starts six days before now, so together with endDate the default window spans seven calendar
     * days counting today.
     */
    private Date startDate = getDefaultStartDate();
    private Date endDate = new Date();

    /**
     * Holds the paging state; loadData asks it for the page and onResult and onRefresh pass it
     * this fragment.
     */
    private PageLoader listPresenter;
    private String classId;
    private String regionId;
    /**
     * Stays null until a sort header is clicked, and is sent as is in every list request.
     */
    private String sortType;
    /**
     * Remembers which header, "num" or "price", was clicked last; it only decides whether
     * ascending flips or restarts and is never sent.
     */
    private String filterKey;
    private boolean ascending;

    private CategoryBean categoryInfo;
    private AddressBean addressInfo;

    private Date getDefaultStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so a negative day rolls back into the previous month: on
        // the 3rd, 3 - 6 = -3, which after a 31-day month gives the 28th. The time of day is kept
        // from now.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
        return calendar.getTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_data_company_supply;
    }

    @Override
    protected boolean shouldShowLoading(int requestCode) {
        return true;
    }

    @Override
    protected void initView() {
        // The first load is filtered by the category saved under "app_info", and its saved name
        // fills the category label.
        classId = DataUtil.toStr(readPreferences("app_info", "s_class_id").get("s_class_id"));
        setViewText(R.id.tv_data_company_cate, readPreferences("app_info", "s_class_name").get("s_class_name"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created ahead of super.initData; loadData, onResult and onRefresh all dereference it.
        listPresenter = new PageLoader();
        super.initData(savedInstanceState);
        setRefreshListener(this);
        setLoadMoreListener(this);
        setOnClickListenerByIds(this, R.id.lin_data_company_date, R.id.tv_data_company_week, R.id.tv_data_company_month, R.id.tv_data_company_quarterly,
                R.id.lin_price_filter, R.id.lin_num_filter, R.id.lin_data_company_cate,
                R.id.lin_data_company_region);
    }

    @Override
    public void initTitle() {
        setBarTitle("厂商直供");
    }

    @Override
    public void onResult(String response, int requestCode, Object... args) {
        // Request codes: 2 is the category tree, 3 is the region tree, and anything else, such as
        // code 0 from loadData, is a list page.
        switch (requestCode) {
            case 2: {
                Gson gson = new Gson();
                // Parsed into a field so that showCategoryDialog can read it right after.
                categoryInfo = gson.fromJson(response, CategoryBean.class);
                showCategoryDialog();
                break;
            }
            case 3: {
                Gson gson = new Gson();
                addressInfo = gson.fromJson(response, AddressBean.class);
                showRegionDialog();
                break;
            }
            default: {
                // The list reply and its extra args go to the PageLoader together with this
                // fragment.
                listPresenter.loadList(this, response, requestCode, args);
                break;
            }
        }
    }

    @Override
    public void loadData() {
        ParamMap params = new ParamMap();
        params.put("user_token", getUserToken());
        params.put("class_id", classId);
        // The page comes from the PageLoader; onRefresh resets it, while loadMore asks again with
        // whatever page it holds.
        params.put("page", listPresenter.getPage());
        params.put("sort_type", sortType);
        params.put("region_id", regionId);
        // Only the day is sent, as yyyyMMdd, and the time part of each Date is dropped.
        params.put("start_date", DateUtil.format(startDate, "yyyyMMdd"));
        params.put("end_date", DateUtil.format(endDate, "yyyyMMdd"));
        // Code 0 is handled by the default branch of onResult.
        requestByType(ApiUrls.buildUrl("dataAnalysisDetail"), 0, params);
    }

    @Override
    public void onClick(View v) {
        // The up arrow marks an ascending sort, and ic_filter_bottom_select marks a descending
        // one.
        int selectIcon = R.drawable.ic_filter_top_select;
        switch (v.getId()) {
            case R.id.lin_data_company_cate:
                // The first tap only fetches the tree, and the dialog is built when code 2 comes
                // back. Later taps reuse it without a new request.
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 2);
                }
                break;
            case R.id.lin_data_company_date:
                // All three presets are enabled again, so none looks selected while a custom range
                // is being picked.
                setViewEnabled(findView(R.id.tv_data_company_week), true);
                setViewEnabled(findView(R.id.tv_data_company_month), true);
                setViewEnabled(findView(R.id.tv_data_company_quarterly), true);
                // Dialog id 1 is the range picker built in onCreateDialog.
                showDialog(1);
                break;
            case R.id.lin_data_company_region:
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;
            case R.id.tv_data_company_week:
                // The disabled preset is the selected one. The date label and its arrow go back to
                // their idle look because a custom range no longer applies.
                setViewEnabled(findView(R.id.tv_data_company_week), false);
                setViewEnabled(findView(R.id.tv_data_company_month), true);
                setViewEnabled(findView(R.id.tv_data_company_quarterly), true);
                setViewText(R.id.tv_data_company_date, "请选择时间段");
                ((TextView) findView(R.id.tv_data_company_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, ((ImageView) findView(R.id.iv_time)), ImageSource.DRAWABLE);
                // Same seven-day window as the initial default.
                startDate = getDefaultStartDate();
                endDate = new Date();
                refreshData();
                break;
            case R.id.tv_data_company_month: {
                setViewEnabled(findView(R.id.tv_data_company_week), true);
                setViewEnabled(findView(R.id.tv_data_company_month), false);
                setViewEnabled(findView(R.id.tv_data_company_quarterly), true);
                setViewText(R.id.tv_data_company_date, "请选择时间段");
                ((TextView) findView(R.id.tv_data_company_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, ((ImageView) findView(R.id.iv_time)), ImageSource.DRAWABLE);
                Calendar calendar = Calendar.getInstance();
                // Lenient rollover: in January, MONTH 0 - 1 = -1 becomes December of the previous
                // year. On the 31st, after a 30-day previous month, the result resolves to the 1st
                // of the current month.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                startDate = calendar.getTime();
                endDate = new Date();
                refreshData();
                break;
            }
            case R.id.tv_data_company_quarterly: {
                setViewEnabled(findView(R.id.tv_data_company_week), true);
                setViewEnabled(findView(R.id.tv_data_company_month), true);
                setViewEnabled(findView(R.id.tv_data_company_quarterly), false);
                setViewText(R.id.tv_data_company_date, "请选择时间段");
                ((TextView) findView(R.id.tv_data_company_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, ((ImageView) findView(R.id.iv_time)), ImageSource.DRAWABLE);
                Calendar calendar = Calendar.getInstance();
                // For example, in February MONTH 1 - 3 = -2 rolls back to October of the previous
                // year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
                startDate = calendar.getTime();
                endDate = new Date();
                refreshData();
                break;
            }
            case R.id.lin_num_filter:
                // Switching from another sort key starts ascending; same key toggles the direction
                if (!isAnyEmpty(filterKey) && !filterKey.equals("num")) {
                    // Switching from the price header restarts at ascending, so the first stock
                    // click after price gives stock_asc.
                    ascending = true;
                } else {
                    // Clicking stock again flips the order, so stock_asc is followed by
                    // stock_desc.
                    ascending = !ascending;
                }
                filterKey = "num";
                sortType = ascending ? "stock_asc" : "stock_desc";
                ImageLoader2.getInstance().load(ascending ? selectIcon : R.drawable.ic_filter_bottom_select, ((ImageView) findView(R.id.iv_num_filter)), ImageSource.DRAWABLE);
                // The other header's icon goes back to neutral, so only one column shows a
                // direction.
                ImageLoader2.getInstance().load(R.drawable.ic_filter, ((ImageView) findView(R.id.iv_price_filter)), ImageSource.DRAWABLE);
                refreshData();
                break;
            case R.id.lin_price_filter:
                // Same rule as the stock header: coming from "num" starts at price_asc, and a
                // repeat click flips it.
                if (!isAnyEmpty(filterKey) && !filterKey.equals("price")) {
                    ascending = true;
                } else {
                    ascending = !ascending;
                }
                filterKey = "price";
                sortType = ascending ? "price_asc" : "price_desc";
                ImageLoader2.getInstance().load(ascending ? selectIcon : R.drawable.ic_filter_bottom_select, ((ImageView) findView(R.id.iv_price_filter)), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, ((ImageView) findView(R.id.iv_num_filter)), ImageSource.DRAWABLE);
                refreshData();
                break;
        }
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised on every call, then given its icon and text.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "暂无数据");
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, final Bundle bundle, Object object) {
        // Id 2 is the call prompt and id 1 is the date range picker; any other id yields null.
        switch (dialogId) {
            case 2: {
                // The bundle must hold "phone". The row click in onBindItem supplies it.
                return new CommonDialog(getContext())
                        .setTitle("拨打电话")
                        .setMessageColor(getResColor(R.color.color_333333))
                        .setMessage(bundle.getString("phone"));
            }
            case 1: {
                // Declared final so that the range listener can dismiss it.
                final DateDialog dateDialog = new DateDialog(getContext());
                dateDialog.setRangeListener(new OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> list) {
                        // The first and last selected days become the range bounds that loadData
                        // will send.
                        startDate = list.get(0).getDate();
                        endDate = list.get(list.size() - 1).getDate();
                        // Both bounds are shown on two lines in green, and the icon below is
                        // swapped to mark a custom range as active.
                        setViewText(R.id.tv_data_company_date, DateUtil.format(list.get(0).getDate(), "yyyy-MM-dd") + "\n" + DateUtil.format(list.get(list.size() - 1).getDate(), "yyyy-MM-dd"));
                        ((TextView) findView(R.id.tv_data_company_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                        ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_time)), ImageSource.DRAWABLE);
                        dateDialog.dismiss();
                        refreshData();
                    }
                });
                return dateDialog;
            }
        }
        return null;
    }

    @Override
    protected void onDialogShown(int dialogId, final Dialog dialog, final Bundle bundle, Object object) {
        // Only the call prompt needs its buttons wired here. The bundle is the one passed to
        // showDialog(2, ...) for the tapped row.
        if (dialogId == 2) {
            CommonDialog alert = (CommonDialog) dialog;
            alert.setPositiveText("呼叫");
            alert.setNegativeColor(getResColor(R.color.color_666666));
            alert.setPositiveColor(getResColor(R.color.color_fa5757));
            alert.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(View view, Object tag, int which) {
                    if (view.getId() == R.id.btn_positive) {
                        // Dials the number from the bundle only when the positive button is
                        // pressed; any other button does nothing here.
                        ManifestMeta.dial(getContext(), bundle.getString("phone"));
                    }
                }
            });
        }
    }

    /**
     * Any popup shown through this hook is cast to CommonPopupWindow and shown with the fragment
     * manager.
     */
    @Override
    protected void onPopupShown(int id, PopupWindow popupWindow, Bundle bundle, Object object) {
        ((CommonPopupWindow) popupWindow).show(getSafeFragmentManager());
    }

    @Override
    protected void onBindItem(final Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // Rows are banded: even positions get F8F8F8 and odd positions get white.
        if (position % 2 == 0) {
            holder.findView(R.id.lin_item).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F8F8F8));
        } else {
            holder.findView(R.id.lin_item).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        }
        // topDrawable, which is ic_rise_bottom, goes with negative prices, and bottomDrawable,
        // which is ic_rise_top, goes with all others.
        Drawable topDrawable = getContext().getResources().getDrawable(R.drawable.ic_rise_bottom);
        Drawable bottomDrawable = getContext().getResources().getDrawable(R.drawable.ic_rise_top);
        Drawable phoneGreenDrawable = getContext().getResources().getDrawable(R.drawable.ic_phone_green);
        Drawable phoneRedDrawable = getContext().getResources().getDrawable(R.drawable.ic_phone_red);
        holder.setText(R.id.tv_condition, item.get("name"));

        // A leading minus marks a fall. "-3.5" shows as "3.5" with the ic_rise_bottom icon.
        // replace removes every "-", not just the first one.
        if (item.get("price").toString().startsWith("-")) {
            holder.setText(R.id.tv_price, item.get("price").toString().replace("-", ""));
            ((DrawableTextView) holder.findView(R.id.tv_price)).setDrawable(0, topDrawable, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        } else {
            ((DrawableTextView) holder.findView(R.id.tv_price)).setDrawable(0, bottomDrawable, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            holder.setText(R.id.tv_price, item.get("price"));
        }
        ((DrawableTextView) holder.findView(R.id.tv_price)).setCompoundDrawablePadding(10);

        ((BZImageView) holder.findView(R.id.iv_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The number comes from the row map captured as final item, so each button dials
                // its own row.
                bundle.putString("phone", (String) item.get("phone"));
                showDialog(2, bundle);
            }
        });

        // Stock is shown as given, and the stock header sorts this column on the server through
        // sortType.
        holder.setText(R.id.tv_num, item.get("stock"));
    }

    @Override
    public void onRefresh() {
        // A pull to refresh resets the PageLoader's state through this fragment.
        listPresenter.reset(this);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Loading more reuses the same request, differing only in the page the PageLoader reports.
        loadData();
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_company_supply_item;
    }

    private void showCategoryDialog() {
        // Built once from the first category reply and kept in the field, so onClick can show it
        // again without fetching.
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryInfo.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> list, String title, String identifier) {
                // The chosen identifier becomes the class_id filter. The label shows the last
                // entry of the chosen path.
                classId = identifier;
                ((TextView) findView(R.id.tv_data_company_cate)).setText(list.get(list.size() - 1));
                ((TextView) findView(R.id.tv_data_company_cate)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_cate)), ImageSource.DRAWABLE);
                refreshData();
            }

            @Override
            public void onReset() {
            }
        });
    }

    private void showRegionDialog() {
        // Built once from the first region reply and kept for reuse, like the category dialog.
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择发货地址")
                .setItems(addressInfo.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> list, String title, String id) {
                // The chosen id becomes region_id for the following list requests.
                regionId = id;
                ((TextView) findView(R.id.tv_data_company_region)).setText(list.get(list.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_region)), ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_data_company_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                refreshData();
            }

            @Override
            public void onReset() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed and both fields are cleared so that neither dialog stays
        // attached once the fragment is destroyed.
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
