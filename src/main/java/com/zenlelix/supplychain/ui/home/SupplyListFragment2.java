/*
 * Shows a paged, pull-to-refresh list of supply posts for the company named in the s_company_id
 * argument. initData creates a PageLoader before the base setup, then registers this fragment as
 * the refresh listener, load-more listener and item binder. loadData requests companyPostList with
 * the loader's current page, and onResult hands each response back to that loader. Refresh goes
 * through presenter.reset and load-more calls loadData again. onBindItem fills each row from a
 * string-keyed map, and tapping a row opens GoodsDetailFrag.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DateUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;

import java.util.Map;

public class SupplyListFragment2 extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String,Object>>, Map<String,Object>> implements UltimateRecyclerView.OnLoadMoreListener,ListRefreshListener,ItemBinder<Map<String,Object>> {
    /**
     * Supplies the page value that loadData sends and receives results in onResult; it stays null
     * until initData runs.
     */
    private PageLoader presenter;

    @Override
    protected void initView() {

    }

    @Override
    protected void onBindItem(Map<String, Object> map, RecyclerViewHolder holder, int position) {
        ImageLoader2.getInstance().display(map.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm), ImageSource.HTTP , new RoundedImageConfig(getContext(), 4),true,R.drawable.ic_image_square);
        // Only levels 1 to 9 load an icon; any other value clears iv_level.
        switch (DataUtil.toInt(map.get("group_name"))){
            case 1:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }
        holder.setText(R.id.tv_supply_goods_name, map.get("post_title"));
        // Holders are reused, so both branches set visibility explicitly; dropping the else would
        // leave a tag from an earlier row showing.
        if(DataUtil.toStr(map.get("islamic_state")).equals("1")){
            setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
        }else {
            setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
        }
        if(DataUtil.toStr(map.get("company_state")).equals("1")){
            setViewVisibility(holder.getView(R.id.tv_supply_verified),View.VISIBLE);
        }else {
            setViewVisibility(holder.getView(R.id.tv_supply_verified),View.GONE);
        }
        holder.setText(R.id.tv_supply_firm_name, map.get("company_name"));
        holder.setText(R.id.tv_supply_price, map.get("supply_price"));
        // A unit_name of "kg" shows as "¥/kg"; a missing key gives null, which String.format
        // renders as "¥/null".
        holder.setText(R.id.tv_supply_unit_name, String.format("¥/%s", map.get("unit_name")));
        holder.setText(R.id.tv_supply_phone, map.get("default_phone"));
        holder.setText(R.id.tv_supply_address, map.get("region_value"));
        // The row's own contacts_user wins, and company_contacts_user is the fallback when it is
        // empty. Names over four characters are cut: a six-character name shows its first four
        // plus "...", while a four-character name shows whole.
        if(!EmptyCheck.isEmpty(new Object[]{map.get("contacts_user")})){
            if(DataUtil.toStr(map.get("contacts_user")).length() > 4){
                holder.setText(R.id.tv_supply_user,DataUtil.toStr(map.get("contacts_user")).substring(0,4) + "...");
            }else {
                holder.setText(R.id.tv_supply_user,map.get("contacts_user"));
            }
        }else {
            if(DataUtil.toStr(map.get("company_contacts_user")).length() > 4){
                holder.setText(R.id.tv_supply_user,DataUtil.toStr(map.get("company_contacts_user")).substring(0,4) + "...");
            }else {
                holder.setText(R.id.tv_supply_user,map.get("company_contacts_user"));
            }
        }
        // post_refresh_time is read as a long and shown as date only, dropping the time of day.
        holder.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toLong(map.get("post_refresh_time")), "yyyy-MM-dd"));
    }

    @Override
    public void initTitle() {
        setBarTitle("供应");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before super.initData so any load the base class starts there finds it set;
        // onResult and loadData both dereference it.
        presenter = new PageLoader();
        super.initData(savedInstanceState);
        // The fragment itself serves as all three callbacks, so no separate listener objects are
        // kept.
        setRefreshListener((ListRefreshListener)this);
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        setItemBinder((ItemBinder<Map<String, Object>>)this);
    }

    @Override
    public void onResult(String type, int from, Object... p) {
        // Passes this fragment, the request type, the origin and the payload to the loader
        // unchanged.
        presenter.loadList(this,type,from,p);
    }

    @Override
    public void loadData() {
        // Sends the loader's page, the s_company_id argument as a string, a fixed list_type of
        // "supply" and post_state "0", with request type 0 and no extra arguments.
        requestByType(ApiUrls.buildUrl("companyPostList"), 0, new ParamMap(
                new String[]{"page","company_id","list_type","post_state"},
                new String[]{presenter.getPage(),DataUtil.toStr(readArguments(new String[]{"s_company_id"}).get("s_company_id")),"supply","0"}
        ), new Object[0]);
    }

    @Override
    public void onItemClick(Map<String, Object> data, View v, int layoutPosition, long viewType, int viewId) {
        // post_id and post_type are forwarded as s_post_id and s_type, which the detail fragment
        // reads as its arguments.
        addFragment(new GoodsDetailFrag().withArguments(
                new String[]{"s_post_id","s_type"},new Object[]{data.get("post_id"),data.get("post_type")}
        ), false);
    }

    @Override
    public void onRefresh() {
        // Refresh is delegated to the loader rather than calling loadData directly, so paging
        // state is handled there.
        presenter.reset(this);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // itemsCount and maxLastVisiblePosition are ignored; the page that is fetched comes only
        // from presenter.getPage.
        loadData();
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        // The empty layout is set and initialised first, because the child lookups below run on
        // the view that getEmptyView returns.
        View view = getEmptyView();
        ((ImageView)view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_company_post_empty);
        setViewText(view.findViewById(R.id.tv_empty), "暂无相关消息～");
    }

    @Override
    public int getItemType(int viewType) {
        // Every view type maps to lay_supply_item, so all rows share one layout.
        return R.layout.lay_supply_item;
    }
}
