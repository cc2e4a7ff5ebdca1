/*
 * Shows a ranked list of items with stock and maximum, minimum and average prices, filtered by
 * supply or demand, a date window, a category, a region and a sort order. Each filter lives in a
 * field. A tap or a dialog selection updates that field and its on-screen state, then calls
 * applyFilters. loadData packs every field into one request sent with type 1. onResult routes
 * responses by type: 2 and 3 carry the category and region lists that build their picker dialogs
 * once, and the rest goes to the PageLoader presenter, which also handles pull-to-refresh;
 * onBindItem draws each returned row map.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.quavitec.util.DateUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.DateDialog;
import com.zenlelix.supplychain.ui.weight.DrawableTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 品项排行
 *
 */
public class ItemRankingFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener,ListRefreshListener{

    /**
     * Sent as post_type: "1" for the supply tab, which is the starting value, and "2" for the
     * demand tab.
     */
    private String mPostType = "1";
    //分类ID
    private String classId;
    //地址ID
    private String regionId;

    /**
     * Ends of the date window, sent as yyyyMMdd strings by loadData; the period buttons and the
     * range dialog always overwrite both together.
     */
    private Date startDate = DateUtil.now();
    private Date endDate = new Date();
    /**
     * Receives every list response routed through onResult's default branch and every refresh
     * reset, so it must exist before either can happen.
     */
    private PageLoader presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_condition;
    }



    /**
     * Every row uses the same layout whatever its index, so the list has a single view type.
     */
    @Override
    public int getItemType(int index) {
        return R.layout.lay_condition_item;
    }

    @Override
    public void initViews() {

        // Restores the category saved under app_info, so the first request is already filtered by
        // it and the label matches; regionId has no saved value and starts null.
        Map<String, String> conditions = readPreferences("app_info", "s_class_id");
        classId = DataUtil.asString(conditions.get("s_class_id"));

        setViewText(R.id.tv_cate_condition, readPreferences("app_info", "s_class_name").get("s_class_name"));

    }



    @Override
    public void onResult(String json, int type, Object... params) {
        // Type 2 is the category list (requested below with type 2) and type 3 is the region list.
        // Anything else, including list requests sent with type 1 from loadData, goes to the
        // presenter.
        switch (type) {
            case 2:
                // This response arrives only when no category dialog exists yet;
                // showCategoryDialog caches the dialog it builds, so later taps skip this request.
                category = new Gson().fromJson(json, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3:
                // Same pattern as the category list: the parsed regions build areaDialog once and
                // later taps re-show it.
                address = new Gson().fromJson(json, AddressBean.class);
                showAreaDialog();
                break;
            default:
                // Hands over this fragment together with the raw json and the call's type and
                // params, so the presenter can fill or extend the list.
                presenter.loadList(this, json, type, params);
                break;
        }
    }

    @Override
    public void initTitle() {
        setBarTitle("品项排行");
    }


    /**
     * Fills one row from the response map: class_name, stock, max_price, min_price and ave_price
     * go to the text views, and each *_price_state key picks the arrow beside its price.
     */
    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // Even positions get color_F8F8F8 and odd ones color_FFFFFF, so rows 0, 2 and 4 are tinted
        // while rows 1, 3 and 5 are plain.
        if(position%2==0){
            holder.getView(R.id.lin_item).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_F8F8F8));
        }else {
            holder.getView(R.id.lin_item).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_FFFFFF));
        }
        holder.setText(R.id.tv_condition,item.get("class_name"));
        holder.setText(R.id.tv_num,item.get("stock"));
        holder.setText(R.id.tv_price_max,item.get("max_price"));
        holder.setText(R.id.tv_price_min,item.get("min_price"));
        holder.setText(R.id.tv_price_ave,item.get("ave_price"));

        // Both arrows are loaded on every bind; the size passed to setDrawable always comes from
        // drawablebottom, so either arrow is drawn at that size.
        Drawable drawablebottom = getContext().getResources().getDrawable(R.drawable.ic_rise_bottom);

        Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.ic_rise_top);

        // "up" shows ic_rise_bottom and "down" shows ic_rise_top; any other value, including a
        // missing key, passes null so a recycled holder loses the arrow left from its previous
        // row. Padding of 5 is set only when an arrow is shown.
        if ("up".equals(item.get("max_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_max)).setDrawable(0,drawablebottom,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_max)).setCompoundDrawablePadding(5);
        }else if ("down".equals(item.get("max_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_max)).setDrawable(0,drawableTop,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_max)).setCompoundDrawablePadding(5);
        }else {
            ((DrawableTextView)holder.getView(R.id.tv_price_max)).setDrawable(0,null,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
        }

        // Same three-way rule as the maximum price, driven by min_price_state.
        if ("up".equals(item.get("min_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_min)).setDrawable(0,drawablebottom,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_min)).setCompoundDrawablePadding(5);
        }else if ("down".equals(item.get("min_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_min)).setDrawable(0,drawableTop,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_min)).setCompoundDrawablePadding(5);
        }else {
            ((DrawableTextView)holder.getView(R.id.tv_price_min)).setDrawable(0,null,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
        }

        // Same three-way rule again, driven by ave_price_state.
        if ("up".equals(item.get("ave_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_ave)).setDrawable(0,drawablebottom,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_ave)).setCompoundDrawablePadding(5);
        }else if ("down".equals(item.get("ave_price_state"))){
            ((DrawableTextView)holder.getView(R.id.tv_price_ave)).setDrawable(0,drawableTop,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
            ((DrawableTextView)holder.getView(R.id.tv_price_ave)).setCompoundDrawablePadding(5);
        }else {
            ((DrawableTextView)holder.getView(R.id.tv_price_ave)).setDrawable(0,null,drawablebottom.getMinimumWidth(),drawablebottom.getMinimumHeight());
        }

    }

    /**
     * Paging stays on whatever page size is passed in.
     */
    @Override
    protected boolean isPagingEnabled(int pageSize) {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Created before the base setup runs, so it is already in place if that setup starts a
        // request whose result reaches onResult.
        presenter=new PageLoader();
        //初始化基础数据
        super.initData(savedInstanceState);

        // This fragment is its own refresh listener, so a pull-to-refresh lands in onRefresh.
        setRefreshListener(this);

        // Registers all twelve filter and sort headers; each id has a matching case in onClick,
        // and an id added here without one would do nothing when tapped.
        setOnClickListenerByIds(this, R.id.tv_condition_week, R.id.tv_condition_month, R.id.tv_condition_quarterly
                , R.id.lin_condition_date, R.id.tv_condition_supply, R.id.tv_condition_demand
                , R.id.lin_cate_condition, R.id.lin_area_condition,R.id.lin_num,R.id.lin_price_max,R.id.lin_price_ave,R.id.ln_price_min);
    }



    /**
     * Sends the whole current filter state in one request with type 1, which onResult's default
     * branch hands to the presenter. regionId and sortType are still null until a region is picked
     * or a sort header is tapped.
     */
    @Override
    public void loadData() {
        ParamMap map = new ParamMap();
        map.put("user_token", getUserToken());
        map.put("post_type", mPostType);
        map.put("class_id", classId);
        map.put("region_id", regionId);
        map.put("start_date", DateUtil.format(startDate, "yyyyMMdd"));
        map.put("end_date", DateUtil.format(endDate, "yyyyMMdd"));
        map.put("sort_type",sortType);

        requestByType(ApiUrls.buildUrl("itemRanking"), 1, map);

    }

    /**
     * Current sort key, one of "num", "price_max", "price_ave" or "price_min". sortType is the
     * server value built from it and ascending. ascending starts false, so the first tap on any
     * header gives ascending order.
     */
    private String sortField;
    private String sortType;
    private boolean ascending;//升序:true
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //周
            case R.id.tv_condition_week:
                // Week, month and quarter act like radio buttons: the chosen one is disabled and
                // the other two enabled.
                setViewEnabled(findView(R.id.tv_condition_week), false);
                setViewEnabled(findView(R.id.tv_condition_month), true);
                setViewEnabled(findView(R.id.tv_condition_quarterly), true);

                // A preset period puts the custom-range label back to its prompt text, grey colour
                // and default icon, undoing the look set by the range dialog.
                setViewText(R.id.tv_condition_date, "请选择时间段");
                ((TextView) findView(R.id.tv_condition_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));

                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_time), ImageSource.DRAWABLE);
                endDate = new Date();
                Calendar calendar1 = Calendar.getInstance();
                // The window is today plus the six days before it. Calendar is lenient by default,
                // so on the 3rd, day 3 - 6 = -3 rolls back into the previous month instead of
                // failing.
                calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH) - 6);
                startDate = calendar1.getTime();
                applyFilters();
                break;
            //月
            case R.id.tv_condition_month:
                setViewEnabled(findView(R.id.tv_condition_week), true);
                setViewEnabled(findView(R.id.tv_condition_month), false);
                setViewEnabled(findView(R.id.tv_condition_quarterly), true);

                setViewText(R.id.tv_condition_date, "请选择时间段");
                ((TextView) findView(R.id.tv_condition_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));

                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_time), ImageSource.DRAWABLE);
                Calendar cal = Calendar.getInstance();
                // One month back from now; in January, MONTH 0 - 1 = -1 is normalised to December
                // of the previous year.
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                startDate = cal.getTime();
                endDate = new Date();
                applyFilters();
                break;
            //季度
            case R.id.tv_condition_quarterly:
                setViewEnabled(findView(R.id.tv_condition_week), true);
                setViewEnabled(findView(R.id.tv_condition_month), true);
                setViewEnabled(findView(R.id.tv_condition_quarterly), false);

                setViewText(R.id.tv_condition_date, "请选择时间段");
                ((TextView) findView(R.id.tv_condition_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));

                ImageLoader2.getInstance().load(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_time), ImageSource.DRAWABLE);
                Calendar c = Calendar.getInstance();
                // Three months back; in February, MONTH 1 - 3 = -2 becomes November of the
                // previous year.
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 3);
                startDate = c.getTime();
                endDate = new Date();
                applyFilters();
                break;
            //自选日期
            case R.id.lin_condition_date:
                // Enables all three presets so none looks selected; the dates themselves change
                // only once a range is confirmed in dialog 1.
                setViewEnabled(findView(R.id.tv_condition_week), true);
                setViewEnabled(findView(R.id.tv_condition_month), true);
                setViewEnabled(findView(R.id.tv_condition_quarterly), true);
                showDialog(1);
                break;
            //供应
            case R.id.tv_condition_supply:
                // The chosen tab takes color_24c360 and the other color_333333, and mPostType
                // follows the chosen tab.
                setViewTextColor(R.id.tv_condition_supply, ContextCompat.getColor(getContext(), R.color.color_24c360));
                setViewTextColor(R.id.tv_condition_demand, ContextCompat.getColor(getContext(), R.color.color_333333));
                mPostType = "1";
                applyFilters();
                break;
            //需求
            case R.id.tv_condition_demand:
                setViewTextColor(R.id.tv_condition_supply, ContextCompat.getColor(getContext(), R.color.color_333333));
                setViewTextColor(R.id.tv_condition_demand, ContextCompat.getColor(getContext(), R.color.color_24c360));
                mPostType = "2";
                applyFilters();
                break;
            //选择分类
            case R.id.lin_cate_condition:
                // The category list is fetched only while no dialog exists; its type 2 response
                // builds and caches the dialog, after which taps just re-show it.
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 2);
                }
                break;
            //选择地址
            case R.id.lin_area_condition:
                // Region list works the same way, using type 3 and areaDialog.
                if (areaDialog != null) {
                    areaDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;
            case R.id.lin_num://数量
                // Tapping the active sort header flips the direction, and tapping a different one
                // starts ascending. Trace: a first tap here with no sortField flips false to true
                // and sends stock_asc; a second tap sends stock_desc; a later tap on maximum price
                // resets to true and sends max_price_asc.
                if (isAnyEmpty(sortField) || sortField.equals("num")) {
                    ascending = !ascending;
                } else {
                    ascending = true;
                }
                sortField = "num";
                sortType = ascending ? "stock_asc" : "stock_desc";
                // The tapped header shows its direction icon (bottom for descending, top for
                // ascending) while the other three return to the neutral ic_filter icon.
                ImageLoader2.getInstance().load(!ascending ? R.drawable.ic_filter_bottom_select : R.drawable.ic_filter_top_select, (ImageView) findView(R.id.iv_num_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_max_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_ave_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_min_price_filter), ImageSource.DRAWABLE);
                applyFilters();
                break;
            case R.id.lin_price_max://最高价
                // Same toggle rule as quantity, keyed on "price_max".
                if (isAnyEmpty(sortField) || sortField.equals("price_max")) {
                    ascending = !ascending;
                } else {
                    ascending = true;
                }
                sortField = "price_max";
                sortType = ascending ? "max_price_asc" : "max_price_desc";
                ImageLoader2.getInstance().load(!ascending ? R.drawable.ic_filter_bottom_select : R.drawable.ic_filter_top_select, (ImageView) findView(R.id.ic_max_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.iv_num_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_ave_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_min_price_filter), ImageSource.DRAWABLE);
                applyFilters();
                break;
            case R.id.lin_price_ave:
                //平均价
                if (isAnyEmpty(sortField) || sortField.equals("price_ave")) {
                    ascending = !ascending;
                } else {
                    ascending = true;
                }
                sortField = "price_ave";
                sortType = ascending ? "ave_price_asc" : "ave_price_desc";
                ImageLoader2.getInstance().load(!ascending ? R.drawable.ic_filter_bottom_select : R.drawable.ic_filter_top_select, (ImageView) findView(R.id.ic_ave_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.iv_num_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_max_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_min_price_filter), ImageSource.DRAWABLE);
                applyFilters();
                break;
            case R.id.ln_price_min:
                //最低价
                if (isAnyEmpty(sortField) || sortField.equals("price_min")) {
                    ascending = !ascending;
                } else {
                    ascending = true;
                }
                sortField = "price_min";
                sortType = ascending ? "min_price_asc" : "min_price_desc";
                ImageLoader2.getInstance().load(!ascending ? R.drawable.ic_filter_bottom_select : R.drawable.ic_filter_top_select, (ImageView) findView(R.id.ic_min_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.iv_num_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_max_price_filter), ImageSource.DRAWABLE);
                ImageLoader2.getInstance().load(R.drawable.ic_filter, (ImageView) findView(R.id.ic_ave_price_filter), ImageSource.DRAWABLE);
                applyFilters();
                break;
        }
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        // iv_empty and tv_empty are looked up inside the view returned after lay_empty_view has
        // been set and initialised.
        View emptyLayout = getEmptyView();
        ((ImageView) emptyLayout.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyLayout.findViewById(R.id.tv_empty), "暂无数据");
    }

    @Override
    protected Dialog onCreateDialog(int position, Bundle state, Object args) {
        // Only id 1, opened by the custom-date tap in onClick, builds a dialog; any other id
        // returns null.
        switch (position) {
            case 1:
                final DateDialog dialog = new DateDialog(getContext());
                //范围选择
                dialog.setRangeListener(new OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> list) {
                        // The first and last days of the selected list become the window ends; a
                        // range picked from the 5th to the 12th sets start to the 5th and end to
                        // the 12th, and the label shows both as yyyy-MM-dd on two lines.
                        startDate = list.get(0).getDate();
                        endDate = list.get(list.size() - 1).getDate();
                        setViewText(R.id.tv_condition_date, DateUtil.format(list.get(0).getDate(), "yyyy-MM-dd") + "\n" + DateUtil.format(list.get(list.size() - 1).getDate(), "yyyy-MM-dd"));
                        ((TextView) findView(R.id.tv_condition_date)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                        ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_time), ImageSource.DRAWABLE);
                        // The dialog closes before the new window is applied.
                        dialog.dismiss();
                        applyFilters();
                    }
                });
                return dialog;
        }
        return null;
    }

    @Override
    public void onRefresh() {
        // A refresh goes through the presenter's reset rather than calling loadData directly.
        presenter.reset(this);
    }

    private CategoryDialog categoryDialog;
    private CategoryBean category;

    /**
     * Builds the bottom-anchored category picker from the parsed result. It is called only from
     * onResult after a type 2 response, so category is already set, and the dialog is kept for
     * later taps.
     */
    private void showCategoryDialog() {
        categoryDialog = new CategoryDialog.Builder(getContext()).setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(category.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> path, String name, String id) {
                // The chosen id goes out as class_id, while the label shows only the last element
                // of the path.
                classId = id;
                ((TextView) findView(R.id.tv_cate_condition)).setText(path.get(path.size() - 1));
                ((TextView) findView(R.id.tv_cate_condition)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_cate), ImageSource.DRAWABLE);
                applyFilters();
            }

            // A reset inside the dialog leaves classId and the label unchanged.
            @Override
            public void onReset() {
            }
        });
    }

    private AddressPickerDialog areaDialog;
    private AddressBean address;

    private void showAreaDialog() {
        // Builds the bottom-anchored region picker from the parsed list; called only after a type
        // 3 response, and kept in areaDialog for later taps.
        areaDialog = new AddressPickerDialog.Builder(getContext()).setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择发货地址")
                .setItems(address.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        areaDialog.show();
        areaDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> path, String id, String level) {
                // regionId takes the listener's level argument, not its id, and is what loadData
                // sends as region_id.
                regionId = level;
                ((TextView) findView(R.id.tv_area_condition)).setText(path.get(path.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_address), ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_area_condition)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                applyFilters();
            }

            // A reset inside the dialog leaves regionId and the label unchanged.
            @Override
            public void onReset() {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismisses any picker still on screen and drops both cached dialogs, so neither outlives
        // the fragment that created it.
        super.onDestroy();
        if (categoryDialog != null) {
            if (categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
            categoryDialog = null;
        }
        if (areaDialog != null) {
            if (areaDialog.isShowing()) {
                areaDialog.dismiss();
            }
            areaDialog = null;
        }
    }


}
