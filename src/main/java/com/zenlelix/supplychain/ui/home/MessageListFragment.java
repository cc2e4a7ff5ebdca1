/*
 * Shows a paged list of articles with pull-to-refresh and load-more, where tapping a row opens the
 * article body in a web page. loadData asks the articleList endpoint for class id "1" and the page
 * number kept by PageLoader. onResult hands every reply to PageLoader.loadList to fill the list.
 * Refresh goes through PageLoader.reset, and load-more simply calls loadData again. The loader is
 * the only state these callbacks share, so it has to exist before any of them runs.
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
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.Map;

public class MessageListFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * Holds the paging position. It is created in initData before the base setup runs, so it is in
     * place before any callback can reach getPage or loadList.
     */
    protected PageLoader pageHelper;

    @Override
    public void onResult(String result, int what, Object... in) {
        pageHelper.loadList(this, result, what, in);
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // Loads the image over HTTP with corners rounded by 4, and uses ic_image_detail as the
        // fallback drawable.
        ImageLoader2.getInstance().display(item.get("article_image"), (ImageView) holder.getView(R.id.iv_message_item_img), ImageLoader2.ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_detail);
        holder.setText(R.id.tv_message_item_title, item.get("article_title"));
        holder.setText(R.id.tv_message_item_content, item.get("article_description"));
        // The add time is turned into a date and formatted with yyyy-MM-dd, so only the day shows
        // and the clock time is dropped.
        holder.setText(R.id.tv_message_time, DateUtil.formatDate(DataUtil.toDate(item.get("article_add_time")), "yyyy-MM-dd"));
    }

    @Override
    protected boolean hasAppBar() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public int getItemType(int viewType) {
        // Every view type maps to the same row layout.
        return R.layout.lay_message_item;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pageHelper=new PageLoader();
        super.initData(savedInstanceState);
        setItemBinder(this);
        setRefreshListener(this);
        setLoadMoreListener(this);
    }

    @Override
    public void loadData() {
        // The page value is read from PageLoader at call time, so it follows whatever loadList or
        // reset last left there.
        requestByType(ApiUrls.buildUrl("articleList"), 0, new ParamMap(new String[]{"article_class_id", "page"}, new String[]{"1", pageHelper.getPage()}), new Object[0]);
    }

    /**
     * The parent has to be a BaseFragment, as the cast assumes. The article body goes to WebFrag
     * with a fixed title and the close flag off.
     */
    @Override
    public void onItemClick(Map<String, Object> item, View v, int vtid, long itemId, int vtag) {
        ((BaseFragment) getParentFragment()).addFragment(new WebFrag().withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"}, new Object[]{item.get("article_body"), "冻品头条", Boolean.valueOf(false)}), true);
    }

    @Override
    public void onRefresh() {
        pageHelper.reset(this);
    }

    @Override
    public void loadMore(int page, int totalItemsCount) {
        loadData();
    }

    @Override
    public void showEmptyView() {
        // The empty layout has to be set and initialised before getEmptyView is read; only then
        // are its image and text replaced.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无消息~~");
    }

}
