/*
 * Runs the search screen. With an empty box it shows a header of hot keywords and the user's
 * search history. Typing swaps the list for server recommendations. A search can start from the
 * keyboard, the search button, a hot keyword or a list row. It tries search types 1, 2 and 3 in
 * turn until one returns rows, then opens SearchGoodsListFragment with the keyword and type. Every
 * reply reaches onResult, which tells them apart by request code: 1 hot keys, 2 history, 3
 * recommendations, 4 search. The fields keyword and searchType carry a search across its retries.
 */
package com.zenlelix.supplychain.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quavitec.common.EmptyCheck;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.textview.TextChangeWatcher;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SearchFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements
        View.OnClickListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {

    private EditText searchInput;

    private KeywordAdapter hotKeyAdapter;

    private String keyword;

    /**
     * Search type sent with the current search request; it starts at 1, and onResult moves it 1 to
     * 2 to 3 while searches come back empty.
     */
    private int searchType = 1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentBelowAppBar(true);
        getFlexibleBar().setVisibility(View.GONE);
        ViewUtil.setCornerBackground(findView(R.id.rl_search), Color.WHITE, 60);
        // Inflated with no parent and added as the list's header. It holds the hot-keyword grid
        // and the history delete control, and the text watcher hides or shows it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_search_header, null);
        addHeaderView(view);
        searchInput = findView(R.id.et_search);
        searchInput.addTextChangedListener(new TextChangeWatcher(new TextChangeWatcher.Callback() {
            @Override
            public void onTextChanged(Editable s, boolean isEmpty) {
                // Emptiness of the box decides what the list holds, and onBindItem and
                // onItemClick read the field that matches.
                if (isEmpty) {
                    ((View) getHeaderViews().get(0)).setVisibility(View.VISIBLE);
                    // Clearing before the reload stops recommendation rows from staying on screen
                    // until the history reply under code 2 arrives, since onBindItem would now
                    // read keywords_body from them.
                    getAdapter().clear();
                    loadData();
                } else {
                    ((View) getHeaderViews().get(0)).setVisibility(View.GONE);
                    getAdapter().clear();
                    // Each change to non-empty text sends one recommendation request with the
                    // whole current text; the reply under code 3 replaces the list.
                    request(ApiUrls.buildUrl("searchRecommend"), 0,
                            new ParamMap(new String[]{"keywords"}, new String[]{DataUtil.asString(s)}),
                            3);

                }
            }
        }));
        setOnClickListeners(this);
        // The header's delete control, iv_msg and tv_search all go to onClick, which tells them
        // apart by id; the delete control falls to its default branch.
        setOnClickListeners(this, view.findViewById(R.id.lin_search_header_delete), findView(R.id.iv_msg), findView(R.id.tv_search));
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_eeeeee)));
        setItemBinder(this);
        GridView gv = view.findViewById(R.id.gv);
        hotKeyAdapter = new KeywordAdapter(getContext());
        gv.setAdapter(hotKeyAdapter);
        gv.setOnItemClickListener(new KeywordClickListener());
        // Hot keywords come from the site info request, answered under code 1; the history rows
        // are loaded separately by loadData.
        request(ApiUrls.buildUrl("siteInfo"), 0, null, 1);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the send action or an Enter key triggers a search. Returning true
                // consumes the event even when the box is empty and only a message is logged.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!EmptyCheck.isEmpty(searchInput.getText())) {
                        search(searchInput.getText().toString());
                    } else {
                        logMessage("输入关键词不能为空");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Keeps the keyword for the retries in onResult, which reuse it with a different search
     * type.
     */
    protected void search(String keyword) {
        this.keyword = keyword;
        // Each new search restarts the fallback sequence at type 1, whatever type the previous
        // search ended on.
        searchType = 1;
        requestSearch();
    }

    private class KeywordAdapter extends BaseListAdapter {

        protected KeywordAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(Object list_item_instance, ListViewHolder viewHolder, int position, int item_layout_res) {
            // Runs for each bound position and only sets the text, since size and colors were
            // applied once when the holder was created.
            bindHotKeyText((String)list_item_instance, viewHolder, position, item_layout_res);
        }

        @Override
        protected void onHolderCreated(Object emptyData, ListViewHolder viewHolder) {
            styleHotKeyItem((String)emptyData, viewHolder);
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_simple_textview;
        }

        protected void styleHotKeyItem(String item, ListViewHolder viewHolder) {
            View v = viewHolder.getView(android.R.id.text1);
            ViewUtil.setCornerBackground(v, getResColor(R.color.color_eeeeee), 25);
            // Gives each hot keyword a fixed 150 by 50 pixel cell on a rounded gray background.
            v.setLayoutParams(new AbsListView.LayoutParams(150, 50));
            viewHolder.setTextColor(v, getResColor(R.color.color_666666));
        }

        protected void bindHotKeyText(String item, ListViewHolder viewHolder, int position, int item_layout_res) {
            viewHolder.setText(android.R.id.text1, item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_search_frag;
    }

    @Override
    protected void initView() {
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_e6e6e6)));
    }

    private class KeywordClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid item is the raw string from splitting hot_key, so it is searched as is,
            // including any spaces next to the commas.
            search(DataUtil.asString(parent.getItemAtPosition(position)));
        }
    }

    @Override
    public void onResult(String response, int what, Object... params) {
        switch (what) {
            case 1: {
                // Code 1 reply: result.hot_key holds the hot keywords as comma-separated text
                // between square brackets.
                Map<String, Object> result_map = (Map<String, Object>)JsonUtil.parse(response).get("result");
                String hot_key = DataUtil.asString(result_map.get("hot_key"));
                // 取方括号内以逗号分隔的热词
                String keywords = null;
                // Example: "[tea,rice]" gives "tea,rice", then two keywords. With no "]" the grid
                // is set empty. With no "[", indexOf gives -1, so the substring starts at 0.
                if (hot_key.lastIndexOf("]") != -1) {
                    keywords = hot_key.substring(hot_key.indexOf("[") + 1, hot_key.indexOf("]"));
                }
                String[] splits = keywords == null ? new String[0] : keywords.split(",");
                hotKeyAdapter.setData(Arrays.asList(splits), true);
                break;
            }
            case 2:
                // Codes 2 (history) and 3 (recommendations) both replace the list; onBindItem
                // picks the field to show by whether the box is empty.
                setListData((List<Map<String, Object>>)JsonUtil.parse(response).get("result"), true);
                break;
            case 3:
                setListData((List<Map<String, Object>>)JsonUtil.parse(response).get("result"), true);
                break;
            case 4: {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>)JsonUtil.parse(response).get("result");
                // Rows found here are not passed on. The goods list gets only the keyword and the
                // type that matched.
                if (!EmptyCheck.isEmptyList(resultList)) {
                    addFragment(new SearchGoodsListFragment().withArguments(
                                    new String[]{"s_params", "s_search_type"},
                                    new Object[]{keyword, searchType}),
                            false);
                    break;
                }

                // 无结果时依次换用下一种搜索类型
                switch (searchType) {
                    // Trace: type 1 empty sends a type 2 request, type 2 empty sends type 3, and
                    // type 3 empty opens the goods list anyway. The returns skip the outer break
                    // and change nothing else.
                    case 1:
                        searchType = 2;
                        requestSearch();
                        return;
                    case 2:
                        searchType = 3;
                        requestSearch();
                        return;
                    case 3:
                        // The reset comes before the arguments are built, so the goods list
                        // receives type 1 after all three types came back empty.
                        searchType = 1;
                        // 三次搜索都没有结果
                        addFragment(new SearchGoodsListFragment().withArguments(
                                        new String[]{"s_params", "s_search_type"},
                                        new Object[]{keyword, searchType}),
                                false);
                        break;
                }

                break;
            }
            default:
                // Any other code reloads the history list; the delete request in onCreateDialog is
                // sent without a code of its own.
                loadData();
                break;
        }
    }

    @Override
    public int getItemType(int type) {
        return R.layout.lay_search_item;
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // History rows carry keywords_body and recommendation rows carry word; the box's text at
        // bind time chooses which to show.
        if (EmptyCheck.isEmpty(searchInput.getText())) {
            holder.setText(R.id.tv_search_item_history, item.get("keywords_body"));
        } else {
            holder.setText(R.id.tv_search_item_history, item.get("word"));
        }
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void loadData() {
        // Asks for the history of this device id and user token; the reply comes back under code
        // 2.
        request(ApiUrls.buildUrl("searchKeywordsList"),
                new ParamMap(new String[]{"user_unionid", "user_token"},
                             new String[]{DeviceUtil.getUnionId(), getUserToken()}), 2);
    }

    @Override
    protected boolean isEmptyViewEnabled(int dataSize) {
        return false;
    }

    @Override
    public void initViews() {}

    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long id, int view_type) {
        if (EmptyCheck.isEmpty(searchInput.getText())) {
            search(DataUtil.asString(item.get("keywords_body")));
        } else {
            search(DataUtil.asString(item.get("word")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_msg:
                navigateBack(true);
                break;
            case R.id.tv_search: {
                if (!EmptyCheck.isEmpty(searchInput.getText())) {
                    search(searchInput.getText().toString());
                } else {
                    logMessage("输入关键词不能为空");
                }
                break;
            }
            default:
                // Reached from the header's delete control. The confirm dialog opens only when the
                // list has rows, so the dialog's loop has ids to join.
                if (getAdapter().getData().size() > 0) {
                    showDialog(1);
                } else {
                    logMessage("暂无历史搜索记录");
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialog_id, Bundle args, Object config_object) {
        CommonDialog commonDialogBuilder = new CommonDialog(getContext());
        commonDialogBuilder.setMessageColor(getResColor(R.color.color_666666));
        commonDialogBuilder.setPositiveColor(getResColor(R.color.color_fa5757));
        commonDialogBuilder.setMessage("确认删除历史搜索?").setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View clicked_button, Object dialog_data, int dialog_id) {
                if (clicked_button.getId() == R.id.btn_positive) {
                    // Joins each row's keywords_id with commas, then drops the trailing comma: ids
                    // 4 and 7 give "4,7".
                    StringBuilder builder = new StringBuilder();
                    for(Map<String, Object> item : getAdapter().getData()) {
                        builder.append(item.get("keywords_id"));
                        builder.append(",");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    request(ApiUrls.buildUrl("delSearchKeywords"),
                            new ParamMap(new String[]{"user_unionid", "keywords_id_str", "user_token"},
                                         new String[]{DeviceUtil.getUnionId(), DataUtil.asString(builder), getUserToken()}));
                }
            }
        });
        return commonDialogBuilder;
    }

    private void requestSearch() {
        // Always asks for page 1; no load-more listener is set, so no later page is requested.
        request(ApiUrls.buildUrl("search"), 0,
                new ParamMap(new String[]{"keywords", "search_type", "user_unionid", "user_token", "page"},
                             new String[]{keyword, DataUtil.asString(searchType), DeviceUtil.getUnionId(), getUserToken(), "1"}),
                4);
    }
}
