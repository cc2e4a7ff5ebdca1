/*
 * Shows the user's search history as a flow of tappable keyword chips. loadData requests the
 * history for this device and token, and onResult turns each entry into a rounded TextView in the
 * flow layout. Tapping a chip opens SearchActivity set to jump straight to SearchGoodsListFragment
 * with that keyword and search type 1. initData looks up flowLayout, and onResult needs it set
 * before a reply arrives.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.bzframeworkcomponent.BZFlowLayout;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

public class SearchHistoryFragment extends BaseRequestFragment {

    private BZFlowLayout flowLayout;

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_search_history;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        flowLayout = findView(R.id.flowLayout);
    }

    @Override
    public void onResult(String response, int what, Object... params) {
        Map<String, Object> parse = JsonUtil.parse(response);
        List<Map<String, Object>> result = (List<Map<String, Object>>)parse.get("result");
        // One chip per history entry; chips are appended to whatever the flow layout already
        // holds.
        for (int i = 0; i < result.size(); i++) {
            Map<String, Object> stringObjectMap = result.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(DataUtil.asString(stringObjectMap.get("keywords_body")));
            // Sizes here are raw pixels: height 56, padding 38 by 10, text 28. AutoUtils.auto
            // below scales them for the screen once the view has been added.
            textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 56));
            textView.setGravity(Gravity.CENTER);
            ViewUtil.setCornerBackground(textView, getResColor(R.color.color_eeeeee), 60);
            textView.setPadding(38, 10, 38, 10);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            textView.setTextColor(getResColor(R.color.color_333333));
            flowLayout.addView(textView);
            AutoUtils.auto(textView);
            // The keyword is stored in the tag so the click listener reads it from the clicked
            // view rather than from the loop.
            textView.setTag(stringObjectMap.get("keywords_body"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras tell SearchActivity which fragment to show and pass along the
                    // keyword and search type.
                    launchActivity(SearchActivity.class,
                            new String[] {"what_ultimate_key", "ultimate_jump_class", "s_params", "s_search_type"},
                            new Object[] {"key_ultimate_frag_jump", SearchGoodsListFragment.class, view.getTag(), "1"}, false);
                }
            });
        }
    }

    @Override
    public void loadData() {
        // Sent without a response code; onResult ignores the code and treats every response as
        // this list.
        request(ApiUrls.buildUrl("searchKeywordsList"),
                new ParamMap(new String[]{"user_unionid", "user_token"},
                             new String[]{DeviceUtil.getUnionId(), getUserToken()}));
    }
}
