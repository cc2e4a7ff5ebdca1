/*
 * Shows a paged list of buy posts for the company given in the s_company_id argument, with each
 * row opening a GoodsDetailFrag. The fragment is its own refresh, load-more and item-binding
 * listener, and it leaves page state to a PageLoader. loadData sends the loader's current page,
 * onResult hands the response back to the loader, and onRefresh asks it to reset. Rows use a
 * single layout for every view type.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;

import java.util.Map;

public class DemandListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {

    @Override
    public void initTitle() {
        setBarTitle("求购");
    }

    /**
     * Holds the page number sent with each request. It must exist before any request or response
     * is handled.
     */
    private PageLoader paging;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle rawData){
        // Created before super.initData so it is not null if that call leads into loadData.
        paging = new PageLoader();
        super.initData(rawData);
        setRefreshListener(this);
        setLoadMoreListener(this);
        setItemBinder(this);
    }

    @Override
    public void onResult(String result, int action, Object... extras) {
        paging.loadList(this, result, action, extras);
    }

    @Override
    public void loadData() {
        Map<String, Object> values = readArguments("s_company_id");
        // Requests 10 items of list_type buy and post_state 0 at the page the loader holds, under
        // action 0.
        requestByType(ApiUrls.buildUrl("companyPostList"), 0,
                new ParamMap(new String[]{"page", "qty", "company_id", "list_type", "post_state"},
                        new String[]{paging.getPage(), "10", DataUtil.toStr(values.get("s_company_id")), "buy", "0"}),
                new Object[0]);
    }

    @Override
    public void onRefresh() {
        paging.reset(this);
    }

    @Override
    public void loadMore(int pageCount, int totalItemCount) {
        loadData();
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position)  {
        ImageLoader2.getInstance().load(item.get("default_image"), (ImageView) holder.getView(R.id.iv_demand_firm),
                ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()));
        DataUtil.toStr(item.get("group_name")).replace("L", "");
        holder.setText(R.id.tv_demand_goods_name, item.get("post_title"));
        // Each flag sets visibility in both branches because a recycled holder keeps the
        // visibility of the item it showed before.
        if(DataUtil.toStr(item.get("islamic_state")).equals("1")){
            setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.VISIBLE);
        }else{
            setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.GONE);
        }
        if(DataUtil.toStr(item.get("company_state")).equals("1")){
            setViewVisibility(holder.getView(R.id.tv_demand_verified), View.VISIBLE);
        }else{
            setViewVisibility(holder.getView(R.id.tv_demand_verified), View.GONE);
        }
        holder.setText(R.id.tv_demand_firm_name, item.get("company_name"));
        // post_weight is divided by 1000 with integer division, so 2500 shows as 2 and anything
        // under 1000 shows as 0.
        holder.setText(R.id.tv_demand_weight, Integer.valueOf(DataUtil.toInt(item.get("post_weight")) / 1000));
        holder.setText(R.id.tv_demand_unit_name, item.get("unit_name"));
        holder.setText(R.id.tv_demand_phone, item.get("company_contacts_phone"));
        holder.setText(R.id.tv_demand_address, item.get("region_value"));
        // Contact names longer than four characters are cut to four plus an ellipsis, so a
        // six-character name shows its first four characters followed by "...".
        if(DataUtil.toStr(item.get("company_contacts_user")).length()>4){
            holder.setText(R.id.tv_demand_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
        }else{
            holder.setText(R.id.tv_demand_user, item.get("company_contacts_user"));
        }
        holder.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toDate(item.get("post_refresh_time")), "yyyy-MM-dd"));

    }

    @Override
    public void onItemClick(Map<String, Object> item, View v, int type, long id, int position) {
        // Passes the post's id and type as the s_post_id and s_type arguments.
        addFragment(new GoodsDetailFrag().withArguments(new String[]{"s_post_id", "s_type"},
                new Object[]{item.get("post_id"), item.get("post_type")}), false);
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised first; iv_empty and tv_empty are looked up
        // inside it only after that.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.ic_company_post_empty);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无相关消息～");
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_demand_item;
    }
}
