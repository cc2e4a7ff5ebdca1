/*
 * Web page fragment whose bar title comes from the s_title_name argument and which writes
 * i_http_method = 1 into its arguments before the base class loads data.
 */
package com.zenlelix.supplychain.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.quavitec.util.DataUtil;
import com.quavitec.bzframeworkui.WebFragment;

import java.util.Map;

public class ListTitleFrag extends WebFragment {

    @Override
    protected void initView() {
        super.initView();
        Map<String, Object> argMap = readArguments("s_title_name");
        setBarTitle(DataUtil.toStr(argMap.get("s_title_name")));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Written before super.initData so the base class sees it. This needs getArguments() to be
        // non-null, or putInt throws.
        getArguments().putInt("i_http_method", 1);
        super.initData(savedInstanceState);
    }
}
