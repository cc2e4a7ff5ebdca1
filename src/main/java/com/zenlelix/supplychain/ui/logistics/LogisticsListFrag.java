/*
 * Paged list of transport offers. loadData asks the transportList endpoint for the page number
 * held by the PageLoader in listHelper, ten rows at a time under request code 1, and onResult
 * hands each response back to listHelper to merge into the adapter. Pull-to-refresh and an event
 * message with flag 800006 both reset listHelper, and load-more simply requests again. Tapping a
 * row opens LogisticsDetailFrag with that row's transport id and company name, and the menu action
 * opens LogisticsReleaseFrag.
 */
package com.zenlelix.supplychain.ui.logistics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.event.EventMessage;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.ShoppingAct;

import java.util.Map;

/** 物流列表 */
public class LogisticsListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {

    /**
     * Paging state shared by loadData, onResult, onRefresh and the event handler.
     */
    private PageLoader listHelper;

    @Override
    protected boolean shouldShowLoading(int what) {
        return false;
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_logistics_item;
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        holder.setText(R.id.tv_logistics_time_set_off, DateUtil.format(DataUtil.toDate(item.get("transport_valid_start_time")), "yyyy-MM-dd"));
        holder.setText(R.id.tv_start, item.get("transport_start_region_value"));
        holder.setText(R.id.tv_end, item.get("transport_end_region_value"));
        // This applies the same middle-four masking as the detail screen to the company contact
        // phone, so "12345678901" shows as "123****8901".
        holder.setText(R.id.tv_phone_num, DataUtil.toStr(item.get("company_contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        holder.setText(R.id.tv_type, item.get("models_name"));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // loadData, onRefresh and the event handler all dereference listHelper, so it is built
        // before super.initData and before the listeners below are registered.
        listHelper = new PageLoader();
        super.initData(savedInstanceState);
        setItemBinder(this);
        setRefreshListener(this);
        setLoadMoreListener(this);
        addItemDecoration(new DividerDecoration(getContext(), 1, 10, getResColor(R.color.color_eeeeee)));
    }

    @Override
    public void initTitle() {
        setBarTitle("物流信息");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add("我要找车").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button keeps the base behaviour. Any other item, such as the 我要找车
        // entry added above, opens the release form inside ShoppingAct.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", LogisticsReleaseFrag.class}, false);
            return true;
        }
    }

    @Override
    public void onResult(String response, int what, Object... objects) {
        // Only responses to request code 1 are merged; the page and quantity sent in loadData
        // decide which slice of rows arrives.
        if (what == 1) listHelper.loadNestedList(this, response, what, objects);
    }

    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("transportList"), 0, new ParamMap(new String[]{"page", "qty"}, new String[]{listHelper.getPage(), "10"}), 1);
    }

    @Override
    public void onRefresh() {
        listHelper.reset(this);
    }

    @Override
    public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
        // No page arithmetic happens here; the next page number comes from listHelper.getPage()
        // inside loadData.
        loadData();
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long id, int viewType) {
        // The extra keys s_transport_id and s_company_name match the argument keys that
        // LogisticsDetailFrag reads.
        launchActivity(LogisticsAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_transport_id", "s_company_name"}, new Object[]{"key_ultimate_frag_jump", LogisticsDetailFrag.class, item.get("transport_id"), item.get("company_name")}, false);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        super.onReceivedEventMessageWithMain(eventMessage);
        if (eventMessage.getFlag() == 800006) {
            // An event with this flag triggers the same reset as a manual pull-to-refresh.
            listHelper.reset(this);
        }
    }
}
