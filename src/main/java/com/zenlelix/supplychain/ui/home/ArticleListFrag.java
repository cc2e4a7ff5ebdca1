/*
 * Shows a paged, pull-to-refresh list of articles from the articleList endpoint and opens a tapped
 * article's body in a web fragment. In initData the fragment registers itself as item binder,
 * refresh listener and load-more listener, so the base class calls back here for each row, each
 * refresh and each scroll to the end. loadData sends the page number held by pagingHelper, and
 * onResult and onRefresh both hand their work to that same pagingHelper, which is the state shared
 * between a refresh and the later pages.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.Map;

public class ArticleListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        ItemBinder<Map<String, Object>> {

    protected PageLoader pagingHelper;

    @Override
    public void onResult(String s, int reqType, Object... extra) {
        // Every response, whatever its reqType, is passed unchanged to pagingHelper with this
        // fragment as the target.
        pagingHelper.loadList(this, s, reqType, extra);
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }


    @Override
    protected void onBindItem(Map<String, Object> articleBean, RecyclerViewHolder recyclerViewHolder, int position) {
        ImageLoader2.getInstance().load(articleBean.get("article_image"), ((ImageView) recyclerViewHolder.getView(R.id.iv_message_item_img)), ImageSource.HTTP,
                new RoundedImageConfig(getContext(), 4),true,R.drawable.ic_image_detail);

        recyclerViewHolder.setText(R.id.tv_message_item_title, articleBean.get("article_title"));
        recyclerViewHolder.setText(R.id.tv_message_item_content, articleBean.get("article_description"));
        // article_add_time is parsed to a date and shown as year-month-day only, so articles from
        // the same day show the same text.
        recyclerViewHolder.setText(R.id.tv_message_time, DateUtil.format(DataUtil.toDate(articleBean.get("article_add_time")), "yyyy-MM-dd"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // pagingHelper is created before super.initData and before the listeners are registered,
        // so it is non-null by the time loadData, onRefresh or onResult can use it.
        pagingHelper = new PageLoader();
        super.initData(savedInstanceState);
        setItemBinder(this);
        setRefreshListener(this);
        setLoadMoreListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        // The class id is fixed at 3 and the page comes from pagingHelper, so only the page value
        // varies between calls.
        ParamMap paramMap = new ParamMap(new String[]{"article_class_id", "page"}, new String[]{3 + "", pagingHelper.getPage()});
        requestByType(ApiUrls.buildUrl("articleList"), 0, paramMap);
    }
    /**
     * Pushes a WebFrag onto the parent fragment with article_body as its body, a fixed title and
     * b_web_close false; the cast requires the parent to be a BaseFragment, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public void onItemClick(Map<String, Object> articleBean, View view, int position, long id, int viewType) {
        ((BaseFragment) getParentFragment()).addFragment(new WebFrag().withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"},
                new Object[]{articleBean.get("article_body"), "冻品头条", false}), true);
    }

    @Override
    public void onRefresh() {
        // Refresh is delegated entirely to pagingHelper, passing this fragment.
        pagingHelper.reset(this);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Reaching the end sends the same request as loadData, with whatever page
        // pagingHelper.getPage returns at that moment.
        loadData();
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised first, so getEmptyView returns the layout whose
        // icon and text are set below.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无消息~~");
    }

    @Override
    public int getItemType(int viewType) {
        // Every row uses lay_message_item, whatever viewType is passed.
        return R.layout.lay_message_item;
    }
}
