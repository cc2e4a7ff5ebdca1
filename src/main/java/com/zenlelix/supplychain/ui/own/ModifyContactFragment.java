/*
 * Adds or edits a company contact, with a name, a phone number and a default-contact switch, and
 * posts them to saveCompanyContacts. Arguments prefill the company name, contact name and phone.
 * An s_del of "1" selects add mode, which sends an empty contacts_id; otherwise the contact given
 * by s_id is edited. The name field accepts only characters from CJK and punctuation Unicode
 * blocks. The phone field's length limit switches between 11 and 12 once typing pauses. Any reply
 * shows its msg, navigates back and posts an EventBus message tagged with this class's simple name
 * and 74041.
 */
package com.zenlelix.supplychain.ui.own;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import org.greenrobot.eventbus.EventBus;

public class ModifyContactFragment extends BaseRequestFragment {

    /**
     * "-1" while the switch is on, null while it is off. It is sent as the "default" parameter in
     * both modes.
     */
    private String defaultValue;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_modify_data;
    }

    @Override
    public void onResult(String result, int requestCode, Object... extras) {
        // Runs for every reply, whatever it contains, so the screen always closes after a
        // response.
        logMessage(DataUtil.asString(JsonUtil.toMap(result).get("msg")));
        navigateBack(true);
        EventBus.getDefault().post(EventMessage.create(ModifyContactFragment.class.getSimpleName(),74041));
    }

    /**
     * Checks each inserted chunk as a whole. If any character falls outside the accepted blocks,
     * returning "" drops the entire chunk. Returning null keeps the input unchanged. For example,
     * pasting a Han character followed by "a" inserts nothing.
     */
    InputFilter chineseFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!isChineseChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Matches by Unicode block only. Halfwidth and fullwidth forms are also accepted, so fullwidth
     * Latin letters and digits pass the filter as well.
     */
    private boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (block ==
                Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (block ==
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (block ==
                Character.UnicodeBlock.GENERAL_PUNCTUATION) || (block ==
                Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (block ==
                Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    @Override
    protected void initView() {
        if (readArguments(new String[]{"s_del"}).get("s_del").equals("1")) {
            setBarTitle("新增联系人");
        } else {
            setBarTitle("个人资料修改");
        }
        // The submit button's enabled state is tied to the lengths of the name and phone fields,
        // using 2 and 11 respectively.
        InputUtil.bindEnableByLength(
                new TextView[]{(TextView) findView(R.id.et_modify_data_contact_person),
                        (TextView) findView(R.id.et_modify_data_cantact)},
                new int[]{2, 11},
                findView(R.id.btn_modify_data));

        ViewUtil.setBackgroundDrawables(findView(R.id.btn_modify_data),
                ViewUtil.createRoundDrawable(getResColor(R.color.color_24c360), 16.0F), null, null,
                ViewUtil.createRoundDrawable(getResColor(R.color.color_cccccc), 16.0F));
        ((EditText) findView(R.id.et_modify_data_contact_person)).setFilters(new InputFilter[]{chineseFilter});
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setViewText(R.id.tv_modify_data_company_name, readArguments(new String[]{"s_company_name"}).
                get("s_company_name"));
        setViewText(R.id.et_modify_data_contact_person, readArguments(new String[]{"s_company_contacts_user"}).
                get("s_company_contacts_user"));
        setViewText(R.id.et_modify_data_cantact, readArguments(new String[]{"s_company_contacts_phone"}).
                get("s_company_contacts_phone"));
        setViewVisibility(R.id.rl_modify_set, View.VISIBLE);
        final SwitchCompat swCompat = findView(R.id.sw_modify);
        // The track uses color_theme when checked and color_eeeeee otherwise. The empty state set
        // matches every state, so it must stay last, because the first matching entry wins.
        swCompat.setTrackTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[0]
                },
                new int[]{
                        getResColor(R.color.color_theme),
                        getResColor(R.color.color_eeeeee)
                }
        ));
        // Registered before the setChecked call below, so a preselected switch also updates the
        // label and defaultValue.
        swCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setViewText(R.id.tv_modify_yes_or_no, "是");
                    defaultValue = "-1";
                } else {
                    setViewText(R.id.tv_modify_yes_or_no, "否");
                    defaultValue = null;
                }
            }
        });

        // An s_id of "-1" starts the switch on. Through the listener, this also sets defaultValue
        // to "-1".
        if (readArguments(new String[]{"s_id"}).get("s_id").equals("-1")){
            swCompat.setChecked(true);
        }

        setOnClickListenerByIds(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read when the button is clicked. Add mode sends an empty
                // contacts_id. Edit mode sends s_id. Both use named keys, so the differing
                // parameter order does not matter.
                if (readArguments(new String[]{"s_del"}).get("s_del").equals("1")) {
                    request(ApiUrls.buildUrl("saveCompanyContacts"),
                            new ParamMap(new String[]{"user_token", "contacts_user", "contacts_phone", "default", "contacts_id"},
                                    new String[]{getUserToken(), getViewText(R.id.et_modify_data_contact_person), getViewText(R.id.et_modify_data_cantact),
                                            defaultValue, ""}));
                } else {
                    request(ApiUrls.buildUrl("saveCompanyContacts"),
                            new ParamMap(new String[]{"user_token","contacts_user","contacts_phone","contacts_id","default"},
                                    new String[]{getUserToken(),getViewText(R.id.et_modify_data_contact_person),getViewText(R.id.et_modify_data_cantact),
                                            DataUtil.asString(readArguments(new String[]{"s_id"}).get("s_id")),
                                            defaultValue}));
                }

            }
        },R.id.btn_modify_data);

        ((EditText) findView(R.id.et_modify_data_cantact)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounces the field: each edit cancels the pending check and schedules a new one
                // 200 ms later, so the check runs only after typing stops.
                if (lengthFilterTask != null) {
                    handler.removeCallbacks(lengthFilterTask);
                }
                handler.postDelayed(lengthFilterTask, 200);
            }
        });
    }

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler();
    private Runnable lengthFilterTask = new Runnable() {
        @Override
        public void run() {
            // For example, "13812345678" matches the mobile pattern and caps the field at 11
            // characters, while "075512345678" matches the landline pattern and caps it at 12.
            // Text that matches neither pattern leaves the current filters in place.
            String text = getViewText(R.id.et_modify_data_cantact);
            boolean mobile = isMobileNumber(text);
            boolean phone = isPhoneNumber(text);
            if (mobile) {
                ((EditText) findView(R.id.et_modify_data_cantact)).setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else if (phone) {
                ((EditText) findView(R.id.et_modify_data_cantact)).setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(12)});
            }
        }
    };

    /**
     * Requires exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For
     * example, "13812345678" passes but "16012345678" fails.
     */
    public static boolean isMobileNumber(String str) {
        if (EmptyCheck.isEmpty(str)) {
            return false;
        } else {
            return str.matches("[1][34578]\\d{9}");
        }
    }

    /**
     * Accepts a 0 plus two digits plus eight more digits (11 in total), or a 0 plus three digits
     * plus seven or eight more (11 or 12 in total). For example, "02112345678" and "075512345678"
     * both pass.
     */
    public static boolean isPhoneNumber(String str) {
        if (EmptyCheck.isEmpty(str)) {
            return false;
        } else {
            return str.matches("^(0[0-9]{2})\\d{8}$|^(0[0-9]{3}(\\d{7,8}))$");
        }
    }
}
