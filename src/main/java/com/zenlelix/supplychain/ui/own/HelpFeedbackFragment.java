/*
 * Shows a refreshable list of help articles under a header that holds a feedback text box and a
 * submit button. loadData asks for the articles with article_class_id 7. onResult fills the list
 * from the reply's "result" array, except for request code 1, which is the feedback submission and
 * only has its "msg" shown. Tapping an article opens a web fragment that is given the article body
 * and title. initData registers this fragment as the item binder, so the row layout and row
 * binding come from this class.
 */
package com.zenlelix.supplychain.ui.own;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.List;
import java.util.Map;

public class HelpFeedbackFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String,Object>>, Map<String,Object>>
        implements RecyclerBaseAdapter.ItemBinder<Map<String,Object>> {

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_help_and_feed_item;
    }

    @Override
    public void onResult(String result, int requestCode, Object... extras) {
        // Code 1 is the feedback post. Returning early keeps the list as it was after a
        // submission.
        if (requestCode == 1) { logMessage(String.valueOf(JsonUtil.toMap(result).get("msg"))); return; }
        // Every other code is treated as the article list. The "result" value is cast to a list of
        // maps without any check.
        setListData((List<Map<String,Object>>)JsonUtil.toMap(result).get("result"),true);
    }

    @Override
    protected void onBindItem(Map<String, Object> itemData, RecyclerViewHolder holder, int position) {
        // Only the title is shown in the row. The body is read later, in onItemClick.
        holder.setText(R.id.tv_help_feed_title,itemData.get("article_title"));
    }

    @Override
    protected void initView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.lay_help_feed_back_header,null);
        addHeaderView(headerView);
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback text is read when the button is clicked, so it holds whatever is
                // typed at that moment. The reply comes back with request code 1.
                request(ApiUrls.buildUrl("addQuestionFeedback"),
                        new ParamMap(new String[]{"user_token","question_body"},
                                new String[]{getUserToken(),getViewText(R.id.et_feed)}), 1);
            }
        },headerView.findViewById(R.id.tv_submit_feed));
        setContentBackground(getResColor(R.color.color_eeeeee));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Set after super.initData, so the adapter renders rows through getItemType and onBindItem
        // below.
        setItemBinder(this);
    }

    @Override
    public void initTitle() {
        setBarTitle("帮助与反馈");
    }

    @Override
    public void loadData() {
        requestByType(ApiUrls.buildUrl("articleList"),0,
                new ParamMap(new String[]{"article_class_id"}, new String[]{"7"}));
    }

    @Override
    public void onItemClick(Map<String, Object> itemData, View view, int position, long id, int viewType) {
        // The article body itself is passed as s_web_body, not a URL, with b_web_close set to
        // false. True is passed as addFragment's second argument.
        addFragment(new WebFrag().withArguments(
                new String[]{"s_web_body", "s_flex_title", "b_web_close"},
                new Object[]{itemData.get("article_body"),
                        itemData.get("article_title"),
                        false}),true);
    }
}
