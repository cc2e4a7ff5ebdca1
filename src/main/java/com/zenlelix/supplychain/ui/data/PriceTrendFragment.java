/*
 * Shows a line chart of traded quantity and average price over time for a category, region and
 * date range, and lets the user change each of these filters. The filters live in fields; each
 * change updates its field and calls requestPriceTrend, whose response comes back to onResult with
 * request code 1. fillChartData turns that response into parallel lists, which LineChartHelper
 * draws and the marker callback reads by point index. Category and region lists are fetched on the
 * first tap (codes 2 and 3); the dialogs built from them are cached for later taps and dismissed
 * in onDestroy.
 */
package com.zenlelix.supplychain.ui.data;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.chart.LineChartHelper;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.data.bean.PriceTrendBean;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.DateDialog;
import com.zenlelix.supplychain.ui.weight.MyLineChart;
import com.zenlelix.supplychain.ui.weight.PriceMarkerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Desc: 成交单价走势
 */
@SuppressWarnings("all")
public class PriceTrendFragment extends BaseRequestFragment implements View.OnClickListener {

    /**
     * Most recently parsed trend response; each chart result replaces it.
     */
    PriceTrendBean priceTrendBean;

    /**
     * Sent as class_id. It starts from the stored preference in initView and is replaced when a
     * category is picked.
     */
    private String classId;
    /**
     * Sent as region_id. It stays null until a region is chosen in the address dialog.
     */
    private String regionId;
    /**
     * Range bound in yyyyMMdd form, set by the week, month and quarter buttons or by the
     * date-range dialog.
     */
    private String startDate;
    private String endDate;
    private String dayNum;

    private MyLineChart chart;

    /**
     * Built from the first class response and shown again on later taps instead of requesting the
     * list again.
     */
    private CategoryDialog categoryDialog;
    /**
     * Built from the first region response and reused the same way as categoryDialog.
     */
    private AddressPickerDialog addressDialog;

    /**
     * X-axis labels. When the series is grouped, fillChartData points this field at the new list
     * that sampleDates returns.
     */
    private List<String> dates;
    /**
     * Holds two series: index 0 is stock quantity and index 1 is average price. The marker
     * callback reads both by the highlighted index.
     */
    private List<List<Float>> values;
    /**
     * One axis ceiling per series: that series' maximum divided by 1.5, so a peak stock of 300
     * gives 200.
     */
    private List<Float> axisMaxValues;
    /**
     * Highest price per chart point. It is grouped exactly like values, so the same index refers
     * to the same point.
     */
    private List<Float> maxPrices;
    /**
     * Lowest price per chart point, grouped the same way as maxPrices.
     */
    private List<Float> minPrices;
    private CategoryBean category;
    private AddressBean address;
    private LinearLayout chartContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_price_trend;
    }

    @Override
    protected void initView() {
        setBarTitle("行情走势");
        // The category id and its display name come from two keys of the same "app_info"
        // preferences, so the label matches the id that loadData sends.
        classId = DataUtil.toStr(readPreferences("app_info", "s_class_id").get("s_class_id"));
        setViewText(R.id.tv_filtrate_cate,readPreferences("app_info", "s_class_name").get("s_class_name"));
        chart = findView(R.id.chart_price_trend);
        chartContainer= findView(R.id.lin_line_chart);
        // The lists are created once here. fillChartData clears or replaces them before each
        // redraw.
        dates = new ArrayList<>();
        axisMaxValues = new ArrayList<>();
        values = new ArrayList<>();
        maxPrices = new ArrayList<>();
        minPrices = new ArrayList<>();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // One listener handles all eight views and dispatches on the view id in onClick.
        setOnClickListenerByIds(this, R.id.tv_price_trend_week,R.id.tv_price_trend_month, R.id.tv_price_trend_quarterly,
                R.id.lin_price_trend_date, R.id.lin_cate_trend_date, R.id.lin_area_trend_date,
                R.id.tv_price_trend_supply, R.id.tv_price_trend_demand);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_price_trend_week: //一周,返回近一周数据，包括今日
                // Disabling the chosen period button marks it as the active one. Re-enabling the
                // other two and resetting the custom-range label and arrow icon clears any earlier
                // selection.
                setViewEnabled(findView(R.id.tv_price_trend_week), false);
                setViewEnabled(findView(R.id.tv_price_trend_month), true);
                setViewEnabled(findView(R.id.tv_price_trend_quarterly), true);
                setViewTextColor(R.id.tv_price_trend_date, getResColor(R.color.color_666666));
                setViewText(R.id.tv_price_trend_date, "请选择时间段");
                ImageLoader2.getInstance().display(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                // The range ends today, and the start is six days earlier, so the week includes
                // today (seven days). A lenient Calendar rolls a day number below 1 back into the
                // previous month, so day 3 minus 6 lands near the end of the previous month.
                endDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
                Calendar weekC = Calendar.getInstance();
                weekC.set(Calendar.DAY_OF_MONTH, weekC.get(Calendar.DAY_OF_MONTH) - 6);
                startDate = DateUtil.format(weekC.getTime(), "yyyyMMdd");
                requestPriceTrend();
                break;
            case R.id.tv_price_trend_month: //1个月，返回近1月数据，包括今日
                setViewEnabled(findView(R.id.tv_price_trend_week), true);
                setViewEnabled(findView(R.id.tv_price_trend_month), false);
                setViewEnabled(findView(R.id.tv_price_trend_quarterly), true);
                setViewTextColor(R.id.tv_price_trend_date, getResColor(R.color.color_666666));
                setViewText(R.id.tv_price_trend_date, "请选择时间段");
                ImageLoader2.getInstance().display(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                endDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
                Calendar monC = Calendar.getInstance();
                // Moving the month back by one keeps the day number. If that day does not exist in
                // the earlier month, the lenient Calendar overflows forward into the following
                // month.
                monC.set(Calendar.MONTH, monC.get(Calendar.MONTH) - 1);
                startDate = DateUtil.format(monC.getTime(), "yyyyMMdd");
                requestPriceTrend();
                break;
            case R.id.tv_price_trend_quarterly://一个季度，返回近三月数据，包括今日
                setViewEnabled(findView(R.id.tv_price_trend_week), true);
                setViewEnabled(findView(R.id.tv_price_trend_month), true);
                setViewEnabled(findView(R.id.tv_price_trend_quarterly), false);
                setViewTextColor(R.id.tv_price_trend_date, getResColor(R.color.color_666666));
                setViewText(R.id.tv_price_trend_date, "请选择时间段");
                ImageLoader2.getInstance().display(R.drawable.ic_release_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                endDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
                Calendar calendar = Calendar.getInstance();
                // Same as the month case, but three months back.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
                startDate = DateUtil.format(calendar.getTime(), "yyyyMMdd");
                requestPriceTrend();
                break;
            case R.id.lin_price_trend_date://自定义时间段
                setViewEnabled(findView(R.id.tv_price_trend_week), true);
                setViewEnabled(findView(R.id.tv_price_trend_month), true);
                setViewEnabled(findView(R.id.tv_price_trend_quarterly), true);
                setViewTextColor(R.id.tv_price_trend_date, getResColor(R.color.color_24c360));
                // Dialog id 1 ends up in onCreateDialog, whose range listener sets the dates and
                // sends the request. Only the period buttons are reset here.
                showDialog(1);
                break;
            case R.id.lin_cate_trend_date://选择分类
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    // Request code 2 is handled in onResult, which parses the categories and
                    // builds the dialog that later taps reuse.
                    request(ApiUrls.buildUrl("class"), null, 2);
                }
                break;
            case R.id.lin_area_trend_date://选择地区
                if (addressDialog != null) {
                    addressDialog.show();
                } else {
                    // Request code 3 is handled in onResult, which parses the regions and builds
                    // the address dialog.
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;
            case R.id.tv_price_trend_supply://货源数
                // Only the tab colors change. The request that follows sends the same filter
                // fields as every other refresh.
                setViewTextColor(R.id.tv_price_trend_supply, ContextCompat.getColor(getContext(), R.color.color_24c360));
                setViewTextColor(R.id.tv_price_trend_demand, ContextCompat.getColor(getContext(), R.color.color_333333));
                requestPriceTrend();
                break;
            case R.id.tv_price_trend_demand://需求数
                setViewTextColor(R.id.tv_price_trend_demand, ContextCompat.getColor(getContext(), R.color.color_24c360));
                setViewTextColor(R.id.tv_price_trend_supply, ContextCompat.getColor(getContext(), R.color.color_333333));
                requestPriceTrend();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, final Object object) {
        final DateDialog dialog = new DateDialog(getContext());
        dialog.setRangeListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> days) {
                // The listener reads the first and last selected days, so the list must hold at
                // least one day. A one-day selection makes the start equal to the end.
                startDate = DateUtil.format(days.get(0).getDate(), "yyyyMMdd");
                endDate = DateUtil.format(days.get(days.size() - 1).getDate(), "yyyyMMdd");
                // The label shows both ends in yyyy-MM-dd form on two lines, while the request
                // uses yyyyMMdd.
                setViewText(R.id.tv_price_trend_date, DateUtil.format(days.get(0).getDate(), "yyyy-MM-dd") + "\n"
                        + DateUtil.format(days.get(days.size() - 1).getDate(), "yyyy-MM-dd"));
                setViewTextColor(R.id.tv_price_trend_date, ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().display(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                // The dialog is dismissed before the request is sent, so the loading indicator is
                // not drawn behind it.
                dialog.dismiss();
                requestPriceTrend();
            }
        });
        return dialog;
    }

    @Override
    protected boolean shouldShowLoading(int requestCode) {
        // Every request code shows the loading indicator, including the category and region list
        // fetches.
        return true;
    }

    @Override
    public void loadData() {
        // The first load sends only the token and the stored category. The region and dates are
        // left out until the user sets them.
        request(ApiUrls.buildUrl("dataTradeTrend"), new ParamMap(new String[]{"user_token", "class_id"}
                , new String[]{getUserToken(), classId}), 1);
    }

    @Override
    public void onResult(String result, int requestCode, Object... objects) {
        switch (requestCode) {
            case 1://数据请求
                // The chart and its marker callback are rebuilt on every result, so the callback
                // always reads the lists that fillChartData has just filled.
                priceTrendBean = new Gson().fromJson(result, PriceTrendBean.class);
                fillChartData(priceTrendBean);
                LineChartHelper.setupChart(getContext(), dates, values, axisMaxValues, chart);
                ((PriceMarkerView) chart.getMarkerView()).setCallBack(new PriceMarkerView.ValueListener() {
                    @Override
                    public void onValueChanged(float value, String markerName) {
                        String tvNum = "";
                        // value is the highlighted x index; it indexes dates, both series and the
                        // max and min lists, so all must have equal length. Quantities above 10000
                        // are shown in units of 万, e.g. 25000 becomes "2.50万".
                        if (values.get(0).get((int) value) > 10000) {
                            tvNum = new BigDecimal(values.get(0).get((int) value) / 10000).setScale(2, BigDecimal.ROUND_HALF_UP) + "万";
                        } else {
                            tvNum = new BigDecimal(values.get(0).get((int) value)).setScale(2, BigDecimal.ROUND_HALF_UP) + "";
                        }
                        ((PriceMarkerView) chart.getMarkerView()).getTvDate().setText(dates.get((int) value));
                        ((PriceMarkerView) chart.getMarkerView()).getTvNum().setText("数    量:" + tvNum + "吨");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceAve().setText("平均值:" + values.get(1).get((int) value) + "元");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceMax().setText("最大值:" + maxPrices.get((int) value) + "元");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceMin().setText("最小值:" + minPrices.get((int) value) + "元");
                    }
                });
                break;
            case 2://分类
                category = new Gson().fromJson(result, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3://地址
                address = new Gson().fromJson(result, AddressBean.class);
                showAddressDialog();
                break;
            // Handled exactly like code 1: parse, fill the lists, redraw and attach the marker
            // callback.
            case 4:
                priceTrendBean = new Gson().fromJson(result, PriceTrendBean.class);
                fillChartData(priceTrendBean);

                LineChartHelper.setupChart(getContext(), dates, values, axisMaxValues, chart);
                ((PriceMarkerView) chart.getMarkerView()).setCallBack(new PriceMarkerView.ValueListener() {
                    @Override
                    public void onValueChanged(float value, String markerName) {
                        String tvNum="";
                        if (values.get(0).get((int) value)>10000){
                            tvNum= new BigDecimal(values.get(0).get((int) value)/10000).setScale(2,BigDecimal.ROUND_HALF_UP)+"万";
                        }else {
                            tvNum= new BigDecimal(values.get(0).get((int) value)).setScale(2,BigDecimal.ROUND_HALF_UP)+"";
                        }
                        ((PriceMarkerView) chart.getMarkerView()).getTvDate().setText(dates.get((int) value));
                        ((PriceMarkerView) chart.getMarkerView()).getTvNum().setText("数    量:"+tvNum+"吨");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceAve().setText("平均值:" + values.get(1).get((int) value)+"元");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceMax().setText("最大值:" + maxPrices.get((int) value)+"元");
                        ((PriceMarkerView) chart.getMarkerView()).getTvPriceMin().setText("最小值:" + minPrices.get((int) value)+"元");
                    }
                });
                break;
        }
    }

    private void fillChartData(PriceTrendBean priceTrendBean) {
        // The maxPrices and minPrices fields are not cleared here. They are replaced by assignment
        // at the end, and the same-named locals below hold the raw values until then.
        dates.clear();
        axisMaxValues.clear();
        values.clear();
        List<Float> values1 = new ArrayList<>();
        List<Float> values2 = new ArrayList<>();
        List<Float> maxPrices = new ArrayList<>();
        List<Float> minPrices = new ArrayList<>();
        // Running maxima start at 0, so they only pick up positive values.
        float max1 = 0, max2 = 0;

        for (int i = 0; i < priceTrendBean.getResult().getPrice().size(); i++) {
            // The date is split on "-" and its second and third parts are joined with a dot, so
            // month-day parts "03" and "15" give the label "03.15". A date with fewer than three
            // parts throws.
            String[] strings = priceTrendBean.getResult().getPrice().get(i).getDate().split("-");
            dates.add(strings[1] + "." + strings[2]);
            values1.add((float) priceTrendBean.getResult().getPrice().get(i).getStock());
            // Prices arrive as strings and are parsed. A value that is not a number makes
            // parseFloat throw and stops the whole fill.
            values2.add(Float.parseFloat(priceTrendBean.getResult().getPrice().get(i).getAve_price()));
            maxPrices.add(Float.parseFloat(priceTrendBean.getResult().getPrice().get(i).getMax_price()));
            minPrices.add(Float.parseFloat(priceTrendBean.getResult().getPrice().get(i).getMin_price()));
            if (max1 < (float) priceTrendBean.getResult().getPrice().get(i).getStock()) {
                max1 = (float) priceTrendBean.getResult().getPrice().get(i).getStock();
            }
            if (max2 < Float.parseFloat(priceTrendBean.getResult().getPrice().get(i).getAve_price())) {
                max2 = Float.parseFloat(priceTrendBean.getResult().getPrice().get(i).getAve_price());
            }
        }
        axisMaxValues.add(max1 / 1.5f);
        axisMaxValues.add(max2 / 1.5f);
        // Grouping starts above seven entries, with group size = entries / 7 (integer division).
        // For example, 30 entries give a size of 4 and eight points: seven full groups and one
        // group of two. With 8 to 13 entries the size is 1, so each entry is its own point.
        if (priceTrendBean.getResult().getPrice().size() > 7) {
            // Dates, averages, maxima and minima all go through the same grouping loop, so the
            // four lists end up the same length and the marker can index all of them at once.
            dates = this.sampleDates(dates, priceTrendBean.getResult().getPrice().size() / 7);
            this.values.add(averageValues(values1, priceTrendBean.getResult().getPrice().size() / 7, 0));
            this.values.add(averageValues(values2, priceTrendBean.getResult().getPrice().size() / 7, 1));
            this.maxPrices = maxValues(maxPrices, priceTrendBean.getResult().getPrice().size() / 7);
            this.minPrices = minValues(minPrices, priceTrendBean.getResult().getPrice().size() / 7);
        } else {
            // Seven or fewer entries are charted one point per entry, using the raw lists.
            this.values.add(values1);
            this.values.add(values2);
            this.maxPrices = maxPrices;
            this.minPrices = minPrices;
        }
    }

    /**
     * 价格信息主题请求
     */
    private void requestPriceTrend() {
        // Every filter is sent on every request, including fields that are still null because the
        // user has not set them.
        request(ApiUrls.buildUrl("dataTradeTrend"), new ParamMap(
                        new String[]{"user_token", "class_id", "region_id", "start_date", "end_date", "day_num"}, new String[]{
                        getUserToken(), classId, regionId, startDate, endDate, dayNum}),
                1);
    }

    /**
     * 展示分类弹窗
     */
    private void showCategoryDialog() {
        // Saved in the field so later taps on the category row show this instance instead of
        // fetching the list again.
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(category.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        // 选择监听
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> selections, String checkValue, String id) {
                // The selection path goes from top level down, and its last element is the picked
                // category. That element becomes both the filter label and the row label.
                classId = id;
                ((TextView) findView(R.id.tv_filtrate_cate)).setText(selections.get(selections.size() - 1));
                ImageLoader2.getInstance().display(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_cate_trend_date)).setText(selections.get(selections.size() - 1));
                requestPriceTrend();
            }

            @Override
            public void onReset() {

            }
        });
    }

    /**
     * 展示地址弹窗
     */
    private void showAddressDialog() {
        // Saved in the field so later taps on the region row reuse it. Its items come from the
        // response's msg field, not from result.
        addressDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择发货地址")
                .setItems(address.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        addressDialog.show();
        // 选择监听
        addressDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> selections, String checkValue, String id) {
                regionId = id;
                ((TextView) findView(R.id.tv_filtrate_address)).setText("(" + selections.get(selections.size() - 1) + ")");
                ImageLoader2.getInstance().display(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_address), ImageLoader2.ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_area_trend_date)).setText(selections.get(selections.size() - 1));
                requestPriceTrend();
            }

            @Override
            public void onReset() {

            }
        });
    }

    /**
     * 每 ratio 个日期合并为一个区间标签
     */
    private List<String> sampleDates(List<String> values, int ratio) {
        // Uses the same grouping as averageValues. With 30 labels and ratio 4, index 3 closes the
        // first group as "label0-label3". Indexes 28 and 29 form a short final group, which the
        // size check closes as "label28-label29". With ratio 1, every label becomes its own group
        // and appears on both sides of the dash.
        List<String> res = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (count < ratio - 1) {
                count += 1;
                // True only at the last element of a short trailing group, so that group is still
                // emitted.
                if (values.size() == res.size() * ratio + count) {
                    res.add(values.get(res.size() * ratio) + "-" + values.get(i));
                }
            } else {
                res.add(values.get(res.size() * ratio) + "-" + values.get(res.size() * ratio + ratio - 1));
                count = 0;
            }
        }
        return res;
    }

    /**
     * 每 ratio 个值取平均值
     */
    private List<Float> averageValues(List<Float> values, int ratio, int flag) {
        List<Float> res = new ArrayList<>();
        // The first ratio - 1 elements of a group add to sum. The element that completes the group
        // is added in the division and is never stored in sum.
        float sum = 0.0f;
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (count < ratio - 1) {
                sum += values.get(i);
                count += 1;
                if (values.size() == res.size() * ratio + count) {
                    // A short trailing group is divided by its own count, not by ratio. Two
                    // trailing values 4 and 6 give 5.
                    res.add(sum / count);
                }
            } else {
                // Full group: with ratio 4 and values 1, 2, 3, 6, the result is (6 + 6) / 4 = 3.
                res.add((sum + values.get(i)) / ratio);
                sum = 0.0f;
                count = 0;
            }
        }
        return res;
    }

    /**
     * 每 ratio 个值取最大值
     */
    private List<Float> maxValues(List<Float> values, int ratio) {
        List<Float> res = new ArrayList<>();
        // Each group's maximum starts at 0 and is reset to 0 after every full group.
        float max = 0.0f;
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (count < ratio - 1) {
                if (max < values.get(i)) {
                    max = values.get(i);
                }
                count += 1;
                if (values.size() == res.size() * ratio + count) {
                    res.add(max);
                }
            } else {
                if (max < values.get(i)) {
                    max = values.get(i);
                }
                res.add(max);
                max = 0.0f;
                count = 0;
            }
        }
        return res;
    }

    /**
     * 每 ratio 个值取最小值
     */
    private List<Float> minValues(List<Float> values, int ratio) {
        // Seeded with the first value, so the list must not be empty. fillChartData calls this
        // only when there are more than seven entries.
        float min = values.get(0);
        List<Float> res = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (count < ratio - 1) {
                if (min > values.get(i)) {
                    min = values.get(i);
                }
                count += 1;
                if (values.size() == res.size() * ratio + count) {
                    res.add(min);
                }
            } else {
                if (min > values.get(i)) {
                    min = values.get(i);
                }
                res.add(min);
                // After a full group closes, min is re-seeded with the first value of the next
                // group, so earlier groups do not carry over. The bounds check skips this at the
                // last element.
                if (i < values.size() - 1) {
                    min = values.get(i + 1);
                }
                count = 0;
            }
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the fragment is destroyed are dismissed so their windows are
        // not left attached to a finished host. The fields are then nulled so they no longer
        // reference the dialogs.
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
}
