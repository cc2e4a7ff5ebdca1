/*
 * Builds and submits a logistics posting form: origin and destination regions, a validity date
 * range, weight, vehicle type and size, and remarks. Replies handled in onResult are routed by
 * their what code: 1 and 2 are region trees, 7 is the submit reply, 8 is the sizes for a vehicle
 * type, and anything else (requestByType passes 0) is the vehicle type list. Picking a vehicle
 * type in list dialog 3 clears the size and refetches the sizes that dialog 4 offers. An s_data
 * argument switches the form to editing: it prefills the fields and sends its transport_id on
 * submit instead of an empty one.
 */
package com.zenlelix.supplychain.ui.logistics;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.util.TimeUtils;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.SimpleListDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LogisticsReleaseFrag extends BaseRequestFragment implements View.OnClickListener {
    /**
     * Date fields that the picker writes into; the end date picker opens only once the start field
     * has text.
     */
    private TextView startDateView, endDateView;
    /**
     * Shared year-month-day picker. It writes into whichever TextView is passed to show, and it is
     * rebuilt after every pick.
     */
    private TimePickerView datePicker;
    /**
     * Lower bound of the picker's range, reset to the current moment each time the picker is
     * built.
     */
    private Calendar minDate;

    /**
     * Ids sent on submit. transportId matters only in edit mode. The region ids come from the
     * address pickers or s_data, and the model and spec ids come from the list dialogs or s_data.
     */
    private String transportId;
    private String startRegionId;
    private String endRegionId;
    private String vehicleModelsId;
    private String vehicleSpecId;

    /**
     * Built on the first region reply and reused on later clicks, so the region tree is fetched
     * once for each side.
     */
    private AddressPickerDialog startRegionDialog;
    private AddressPickerDialog endRegionDialog;
    /**
     * Size options for the current vehicle type, filled by what 8 with id and name keys; cleared
     * before each refetch so sizes from different types do not mix.
     */
    List<Map<String, Object>> vehicleSpecs;

    @Override
    public void showFailure(String result, int what, Object... metas) {
        // Every failed request shows only the msg field of the failure body.
        logMessage(DataUtil.asString(JsonUtil.parseMap(result).get("msg")));
    }

    @Override
    public void onResult(String result,int what, Object... metas) {
        switch (what) {
            case 1:
                // Region replies are parsed into AddressBean and open the matching picker, which
                // is kept for later clicks.
                AddressBean startAddressBean = new Gson().fromJson(result, AddressBean.class);
                showStartRegionDialog(startAddressBean);
                break;
            case 2:
                AddressBean endAddressBean = new Gson().fromJson(result, AddressBean.class);
                showEndRegionDialog(endAddressBean);
                break;
            case 7:
                logMessage(DataUtil.asString(JsonUtil.parseMap(result).get("msg")));
                //发布成功，此处处理
                if (DataUtil.asString(JsonUtil.parseMap(result).get("code")).equals("200")) {
                    EventBus.getDefault().post(EventMessage.create("event_modify_supply_logistics", 800006));
                    navigateBack(false);
                }
                break;
            case 8:
                // Sizes get id and name copies of spec_id and spec_name, because the list dialog
                // click handlers read those keys. The size row and its divider show only when at
                // least one size came back.
                List<Map> ldata = (List<Map>) JsonUtil.parseMap(result).get("result");
                for (Map pmap : ldata) {
                    pmap.put("id", pmap.get("spec_id"));
                    pmap.put("name", pmap.get("spec_name"));
                    vehicleSpecs.add(pmap);
                }
                if (vehicleSpecs.size() > 0) {
                    setViewVisibility(R.id.lin_vehicle_size, View.VISIBLE);
                    setViewVisibility(R.id.v_vehicle_size, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.lin_vehicle_size, View.GONE);
                    setViewVisibility(R.id.v_vehicle_size, View.GONE);
                }
                break;
            //车辆类型
            default:
                // Vehicle types get the same id and name mapping from models_id and models_name,
                // and the list is shown in dialog 3.
                List<Map<String, Object>> px3 = (List<Map<String, Object>>) JsonUtil.parseMap(result).get("result");
                List<Map<String, Object>> maps = new ArrayList<>();
                for (Map<String, Object> pmap : px3) {
                    pmap.put("id", pmap.get("models_id"));
                    pmap.put("name", pmap.get("models_name"));
                    maps.add(pmap);
                }
                showDialog(3, null, maps);
                break;
        }

    }

    @Override
    protected void initView() {
        setBarTitle("\u7269\u6d41\u53d1\u5e03");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        startDateView = findView(R.id.tv_release_logistics_start_date);
        endDateView = findView(R.id.tv_release_logistics_end_date);
        initDatePicker();
        // A non-empty s_data argument is a JSON record of an existing posting. Its fields prefill
        // the form, and its ids are kept for resubmission.
        Object s_data = readArguments(new String[]{"s_data"}).get("s_data");
        if (!EmptyCheck.isEmpty(new Object[]{s_data})) {
            Map<String, Object> data = JsonUtil.parseMap(DataUtil.asString(s_data));
            startRegionId = (String) data.get("transport_start_region_id");
            endRegionId = (String) data.get("transport_end_region_id");
            transportId = (String) data.get("transport_id");
            vehicleModelsId = (String) data.get("transport_models_id");
            vehicleSpecId = (String) data.get("transport_models_spec_id");

            setViewText(R.id.tv_address_logistics_start, DataUtil.asString(data.get("transport_start_region_value")));
            setViewTextColor(R.id.tv_address_logistics_start, ContextCompat.getColor(getContext(), R.color.color_333333));
            setViewText(R.id.tv_address_logistics_end, DataUtil.asString(data.get("transport_end_region_value")));
            setViewTextColor(R.id.tv_address_logistics_end, ContextCompat.getColor(getContext(), R.color.color_333333));
            // Stored validity times are longs shown as yyyy-MM-dd, the same format the picker
            // writes and the submit sends.
            setViewText(R.id.tv_release_logistics_start_date,
                    DateUtil.formatTime(DataUtil.asLong(data.get("transport_valid_start_time")), "yyyy-MM-dd"));
            setViewText(R.id.tv_release_logistics_end_date,
                    DateUtil.formatTime(DataUtil.asLong(data.get("transport_valid_end_time")), "yyyy-MM-dd"));

            setViewText(R.id.et_weight, data.get("transport_weight"));
            setViewText(R.id.tv_vehicle_type, data.get("models_name"));
            setViewTextColor(R.id.tv_vehicle_type, ContextCompat.getColor(getContext(), R.color.color_333333));
            // A posting without spec_name hides the size row and its divider; the spec request
            // below can show them again when sizes exist.
            if (EmptyCheck.isEmpty(new Object[]{data.get("spec_name")})) {
                setViewVisibility(R.id.lin_vehicle_size, View.GONE);
                setViewVisibility(R.id.v_vehicle_size, View.GONE);
            } else {
                setViewVisibility(R.id.lin_vehicle_size, View.VISIBLE);
                setViewVisibility(R.id.v_vehicle_size, View.VISIBLE);
                setViewText(R.id.tv_vehicle_size, data.get("spec_name"));
                setViewTextColor(R.id.tv_vehicle_size, ContextCompat.getColor(getContext(), R.color.color_333333));
            }

            setViewText(R.id.et_remarks, data.get("transport_info"));
        } else {
            // A new posting defaults to a range from today to tomorrow.
            setViewText(R.id.tv_release_logistics_start_date, DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
            setViewText(R.id.tv_release_logistics_end_date, DateUtil.formatDate(DateUtil.addDays(new Date(), 1), "yyyy-MM-dd"));
        }
        setOnClickListenerByIds(this, new int[]{R.id.btn_logistics_release, R.id.tv_vehicle_type, R.id.tv_release_logistics_start_date,
                R.id.tv_release_logistics_end_date, R.id.tv_address_logistics_start, R.id.tv_address_logistics_end, R.id.tv_vehicle_size});

        // The list is created before the spec request so its reply has somewhere to add entries.
        // In edit mode that request restores the sizes for the saved vehicle type.
        vehicleSpecs = new ArrayList<>();
        if (!TextUtils.isEmpty(vehicleModelsId)) {
            request(ApiUrls.buildUrl("cartModelsSpec"), new ParamMap(new String[]{"models_id"},
                    new String[]{vehicleModelsId}), 8);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Taps that TimeUtils.isFastClick flags are dropped, so a quick double tap does not open
        // two dialogs or post twice.
        if (TimeUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tv_address_logistics_start:
                // Reuses the existing picker when there is one. Otherwise it requests the region
                // tree under what 1, and the reply builds and shows the picker.
                if (startRegionDialog != null) {
                    startRegionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 1);
                }
                break;

            case R.id.tv_address_logistics_end:
                if (endRegionDialog != null) {
                    endRegionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 2);
                }
                break;

            case R.id.tv_vehicle_size:
                // Sizes depend on the vehicle type, so the size dialog opens only after a type id
                // is set.
                if (TextUtils.isEmpty(vehicleModelsId)) {
                    logMessage("\u8bf7\u5148\u9009\u62e9\u8f66\u8f86\u7c7b\u578b");
                    return;
                }
                showDialog(4, null, vehicleSpecs);
                break;
            case R.id.tv_release_logistics_start_date:
                datePicker.show(startDateView);
                break;
            case R.id.tv_release_logistics_end_date:
                //没有选择开始时间
                if (startDateView.getText().toString().equals("")) {
                    logMessage("\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
                } else {
                    datePicker.show(endDateView);
                }
                break;
            case R.id.tv_vehicle_type:
                requestByType(ApiUrls.buildUrl("cartModels"), 0, null);
                break;
            case R.id.btn_logistics_release:
                // Submit is blocked when the end date falls before the start date; equal dates
                // pass.
                boolean flag = isDateRangeValid(getViewText(R.id.tv_release_logistics_start_date), getViewText(R.id.tv_release_logistics_end_date));
                if (!flag) {
                    logMessage("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5c0f\u4e8e\u5f00\u59cb\u65f6\u95f4");
                } else {
                    //将"、"替换为空格
                    String start = getViewText(R.id.tv_address_logistics_start).replaceAll("\u3001", " ");
                    String end = getViewText(R.id.tv_address_logistics_end).replaceAll("\u3001", " ");
                    // Arguments are read again here to choose between a new posting, which sends
                    // an empty transport_id, and an update, which sends transportId. Both go to
                    // postTransport with what 7.
                    Map data = readArguments(new String[]{"s_data"});
                    if (EmptyCheck.isEmpty(new Object[]{data.get("s_data")})) {
                        request(ApiUrls.buildUrl("postTransport"), new ParamMap(new String[]{"user_token", "transport_start_region_id",
                                "transport_start_region_value", "transport_end_region_id", "transport_end_region_value",
                                "transport_valid_start_time", "transport_valid_end_time", "transport_weight",
                                "transport_models_id", "transport_info", "transport_id", "transport_models_spec_id"},
                                new String[]{getUserToken(), startRegionId, start, endRegionId, end, getViewText(R.id.tv_release_logistics_start_date), getViewText(R.id.tv_release_logistics_end_date),
                                        getViewText(R.id.et_weight), vehicleModelsId, getViewText(R.id.et_remarks), "", vehicleSpecId}), 7);
                    } else {
                        request(ApiUrls.buildUrl("postTransport"), new ParamMap(new String[]{"user_token", "transport_start_region_id",
                                "transport_start_region_value", "transport_end_region_id", "transport_end_region_value",
                                "transport_valid_start_time", "transport_valid_end_time", "transport_weight",
                                "transport_models_id", "transport_info", "transport_id", "transport_models_spec_id"},
                                new String[]{getUserToken(), startRegionId, start, endRegionId, end, getViewText(R.id.tv_release_logistics_start_date), getViewText(R.id.tv_release_logistics_end_date),
                                        getViewText(R.id.et_weight), vehicleModelsId, getViewText(R.id.et_remarks), transportId, vehicleSpecId}), 7);
                    }

                }
                break;
        }
    }

    private void initDatePicker() {
        // The picker opens on today and allows days from now through the last day of 2100; only
        // the year, month and day columns are shown.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, Calendar.DECEMBER, 31);
        minDate = Calendar.getInstance();
        datePicker = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener(){
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView)v).setText(formatDate(date));
                // Rebuilding after each pick resets minDate and the initial date to the current
                // moment for the next opening.
                initDatePicker();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setTextColorCenter(getResColor(R.color.color_333333))
                .setSubmitColor(getResColor(R.color.color_theme))
                .setDate(startDate)
                .setRangDate(minDate, endDate).setDecorView(null).build();
    }

    private String formatDate(Date date) {
        // Uses the same yyyy-MM-dd pattern that isDateRangeValid parses, so picked dates compare
        // correctly on submit.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    protected Dialog onCreateDialog(final int id, Bundle args, Object data) {
        switch (id) {
            case 3:
                final SimpleListDialog dialog3 = new SimpleListDialog(getContext());
                dialog3.setItemClickListener(new ItemBinder() {
                    @Override
                    public void onItemClick(Object data, final View view, int adapterPosition, final long itemId, int viewType) {
                        Map<String, Object> res = (Map<String, Object>) data;
                        setViewText(R.id.tv_vehicle_type, res.get("name"));
                        setViewTextColor(R.id.tv_vehicle_type, ContextCompat.getColor(getContext(), R.color.color_333333));
                        // Choosing a type drops the old size id and size text, then clears
                        // vehicleSpecs before fetching the new type's sizes under what 8.
                        vehicleModelsId = DataUtil.asString(res.get("id"));
                        vehicleSpecId = null;
                        setViewText(R.id.tv_vehicle_size, "");
                        dialog3.dismiss();
                        vehicleSpecs.clear();
                        request(ApiUrls.buildUrl("cartModelsSpec"), new ParamMap(new String[]{"models_id"},
                                new String[]{vehicleModelsId}), 8);
                    }
                });
                return dialog3;
            case 4:
                final SimpleListDialog dialog4 = new SimpleListDialog(getContext());
                dialog4.setItemClickListener(new ItemBinder() {
                    @Override
                    public void onItemClick(Object data, final View view, int adapterPosition, final long itemId, int viewType) {
                        Map<String, Object> res = (Map<String, Object>) data;
                        setViewText(R.id.tv_vehicle_size, res.get("name"));
                        setViewTextColor(R.id.tv_vehicle_size, ContextCompat.getColor(getContext(), R.color.color_333333));
                        vehicleSpecId = DataUtil.asString(res.get("id"));
                        dialog4.dismiss();
                    }
                });
                return dialog4;
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object data) {
        switch (id) {
            case 3: {
                SimpleListDialog simpleDialog = (SimpleListDialog) dialog;
                simpleDialog.setItems(((List<Map<String, Object>>) data));
                break;
            }
            case 4:
                SimpleListDialog simpleDialog = (SimpleListDialog) dialog;
                simpleDialog.setItems(((List<Map<String, Object>>) data));
                break;
            default:
                break;
        }
    }

    //日期验证，true结束时间不小于开始时间，false反之
    private boolean isDateRangeValid(String startDate, String endDate) {
        // Parses both strings as yyyy-MM-dd and compares them. An end date after or equal to the
        // start returns true, and an end date before the start returns false. For example, a start
        // one day after the end gives a negative compareTo and so false.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate0 = df.parse(startDate);
            Date endDate0 = df.parse(endDate);
            int result = endDate0.compareTo(startDate0);
            if (result == 0) {
                return true;

            } else if (result < 0) {
                return false;

            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    private void showStartRegionDialog(AddressBean addressBean) {
        // Shows the picker at the bottom of the screen. Its listener writes the joined names into
        // the start field and stores the last selected level's id as startRegionId.
        startRegionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("\u8bf7\u9009\u62e9\u53d1\u8d27\u5730\u5740")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM).build();
        startRegionDialog.show();

        startRegionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> selectedItems, String selectedItemsAsString, String selectedLastItemId) {
                setViewText(R.id.tv_address_logistics_start, selectedItemsAsString);
                setViewTextColor(R.id.tv_address_logistics_start, ContextCompat.getColor(getContext(), R.color.color_333333));
                startRegionId = selectedLastItemId;
            }

            @Override
            public void onReset() {

            }
        });
    }

    private void showEndRegionDialog(AddressBean addressBean) {
        // Mirrors showStartRegionDialog but fills the destination field and endRegionId.
        endRegionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("\u8bf7\u9009\u62e9\u53d1\u8d27\u5730\u5740")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM).build();
        endRegionDialog.show();

        endRegionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> selectedItems, String selectedItemsAsString, String selectedLastItemId) {
                setViewText(R.id.tv_address_logistics_end, selectedItemsAsString);
                setViewTextColor(R.id.tv_address_logistics_end, ContextCompat.getColor(getContext(), R.color.color_333333));
                endRegionId = selectedLastItemId;
            }

            @Override
            public void onReset() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_logistics_release;
    }

    @Override
    protected boolean shouldShowLoading(int id) {
        // No loading indicator is shown for any request from this screen.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open region picker and drops both references so the dialogs do not outlive
        // the fragment.
        if (startRegionDialog != null) {
            if (startRegionDialog.isShowing()) {
                startRegionDialog.dismiss();
            }
            startRegionDialog = null;
        }
        if (endRegionDialog != null) {
            if (endRegionDialog.isShowing()) {
                endRegionDialog.dismiss();
            }
            endRegionDialog = null;
        }
    }

}
