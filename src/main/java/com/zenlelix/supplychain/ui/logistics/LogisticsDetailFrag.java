/*
 * Shows one transport record. The company name comes straight from the fragment arguments, while
 * loadData posts the s_transport_id argument to the transportInfo endpoint and onResult fills in
 * the route, validity dates, contact, weight, vehicle type, remark and dimensions from the
 * response's "result" object. onResult stores the contact number in phoneNumber and shows it on
 * screen with its middle digits masked. The call-confirmation dialog later shows and dials the
 * full stored number, so onResult must run before that dialog can offer a number.
 */
package com.zenlelix.supplychain.ui.logistics;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.ManifestMeta;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Map;

/** 物流详情 */
public class LogisticsDetailFrag extends BaseRequestFragment {

    private String phoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_logistics_detail;
    }

    @Override
    protected void initView() {
        setBarTitle("物流详情");
        // s_company_name and s_transport_id are the argument keys that LogisticsListFrag fills
        // when it opens this screen, and the name is shown at once without waiting for the
        // request.
        setViewText(R.id.tv_logistics_detail_company_name, getArguments().getString("s_company_name"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void loadData() {
        // The trailing 1 is the request code, and onResult only handles code 1, so the two values
        // must stay in step.
        request(ApiUrls.buildUrl("transportInfo"), new ParamMap(new String[]{"transport_id"}, new String[]{getArguments().getString("s_transport_id")}), 1);
    }

    @Override
    public void onResult(String response, int what, Object... objects) {
        if (what == 1) {
            Map<String, Object> data = (Map<String, Object>) JsonUtil.parse(response).get("result");
            setViewText(R.id.tv_logistics_detail_start_area,  "出发地：" + data.get("transport_start_region_value"));
            setViewText(R.id.tv_logistics_detail_end_area, "目的地：" + data.get("transport_end_region_value"));
            setViewText(R.id.tv_logistics_detail_start_date, DateUtil.format(DataUtil.toDate(data.get("transport_valid_start_time")), "yyyy-MM-dd"));
            setViewText(R.id.tv_logistics_detail_end_date, DateUtil.format(DataUtil.toDate(data.get("transport_valid_end_time")), "yyyy-MM-dd"));
            phoneNumber = DataUtil.toStr(data.get("default_phone"));
            // The regex keeps the first three and last four of eleven consecutive digits and stars
            // the middle four, so "12345678901" becomes "123****8901". Strings without such a run
            // are shown unchanged.
            setViewText(R.id.tv_logistics_detail_phone_num, phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            setViewText(R.id.tv_logistics_detail_phone_user, data.get("default_user"));
            setViewText(R.id.tv_logistics_detail_weight, String.format("%s吨", data.get("transport_weight")));
            setViewText(R.id.tv_logistics_detail_type, data.get("cart_models"));
            setViewText(R.id.tv_logistics_detail_remarke, data.get("transport_info"));
            // spec_name holds length and height joined by '*': "6.8*2.3" gives 6.8 and 2.3, while
            // "6.8" alone leaves the height blank. When spec_name is empty, neither view is set.
            if (!TextUtils.isEmpty((String) data.get("spec_name"))) {
                String[] specNames = ((String) data.get("spec_name")).split("\\*");
                setViewText(R.id.tv_logistics_detail_long, specNames[0]);
                setViewText(R.id.tv_logistics_detail_height, specNames.length > 1 ? specNames[1] : "");
            }
        }
    }

    @Override
    protected boolean shouldShowLoading(int what) {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        // The message is the unmasked phoneNumber from the last response, unlike the masked text
        // on the page.
        return new CommonDialog(getContext())
            .setTitle("是否拨打电话")
            .setTitleColor(getResColor(R.color.color_333333))
            .setMessage(phoneNumber);
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object data) {
        final CommonDialog commonDialog = ((CommonDialog) dialog);

        commonDialog.setPositiveText("拨打");
        commonDialog.setMessageColor(getResColor(R.color.color_666666));
        commonDialog.setPositiveColor(getResColor(R.color.color_fa5757));

        // 事件绑定
        commonDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, Object tag, int which) {
                // Only the positive button dials; any other button only closes through the
                // dialog's own handling.
                if (view.getId() == R.id.btn_positive) {
                    ManifestMeta.dial(getContext(), phoneNumber);
                }
            }
        });
    }
}
