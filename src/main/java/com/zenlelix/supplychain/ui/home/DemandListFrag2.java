/*
 * Shows a paged list of demand posts from the "buyList" endpoint, with pull-to-refresh and
 * load-more. requestList sends the current pageIndex and the user token under request code 2.
 * onResult parses the "result" list from that reply and advances pageIndex on each non-empty page.
 * The two home events reset paging and set needRefresh, so the next good reply clears the list,
 * stops the refresh indicator and posts a done event. onBindItem fills one row from the fields of
 * each item map.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own load-more listener and item binder; both are registered in initData.
 */
public class DemandListFrag2 extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements UltimateRecyclerView.OnLoadMoreListener,ListRefreshListener,RecyclerBaseAdapter.ItemBinder<Map<String, Object>>{

    /**
     * Next page to request, starting at 1. It is advanced only after a non-empty reply and set
     * back to 1 on every refresh path.
     */
    private int pageIndex=1;
    /**
     * Set only by the event handler and cleared by the first non-empty reply after it, so only
     * that reply wipes the existing rows.
     */
    private boolean needRefresh=false;
    @Override
    protected int getLayoutId()
    {
        return R.layout.lay_shopping;
    }
    @Override
    protected void initView()
    {
        getFlexibleBar().setVisibility(View.GONE);
    }
    @Override
    protected boolean isBackEnabled()
    {
        return false;
    }
    @Override
    protected boolean shouldShowLoading(int method)
    {
        // No loading indicator is shown for any request method.
        return false;
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        // Both event names are handled the same way. The done event posted from onResult has a
        // different name, so it does not trigger another reload here.
        if (eventMessage.getName().equals("event_modify_home")) {
            needRefresh = true;
            pageIndex = 1;
            loadData();
        } else if (eventMessage.getName().equals("refresh_home_list")) {
            needRefresh = true;
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener)this);
        setItemBinder((RecyclerBaseAdapter.ItemBinder)this);
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_e6e6e6)));
    }
    @Override
    public void onResult(String result, int method, Object... paramsObjs)
    {
        // 2 is the request code passed in requestList; replies with any other code are ignored.
        if (2==method)
        {
            Map<String, Object> data = JsonUtil.toMap(result);
            List<?> items = (List<?>) data.get("result");
            // A missing or empty list goes to showFailure with pageIndex unchanged, so the next
            // loadMore asks for the same page again.
            if (EmptyCheck.isEmpty(items))
            {
                showFailure(result,method,paramsObjs);
            } else {
                // first page after a refresh replaces the current list
                if(needRefresh){
                    needRefresh=false;
                    pageIndex=1;
                    clearData();
                    stopRefresh();
                    // Tells other listeners that the refreshed first page has arrived.
                    EventBus.getDefault().post(EventMessage.create("refresh_home_list_done", 74040));
                }
                // Example: after a refresh, page 1 is requested, this reply moves pageIndex to 2,
                // and the next loadMore asks for page 2.
                pageIndex++;
                setListData((List) items);
            }
        }
    }

    @Override
    public void loadData() {
        requestList();
    }

    public void requestList()
    {
        // The page number is sent as a string built from pageIndex; code 2 routes the reply to the
        // branch in onResult.
        request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"page", "user_token"}, new String[]{DataUtil.toStr(this.pageIndex), getUserToken()}), 2, new Object[0]);
    }
    @Override
    public void onRefresh() {
        // Unlike the event paths, this leaves needRefresh unchanged, so onResult clears the list
        // only if an event set that flag.
        pageIndex=1;
        loadData();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Both arguments are ignored; the page comes from pageIndex as advanced by the last
        // non-empty reply.
        requestList();
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long id, int type) {
        // Opens the post's detail screen, passing its post_id along with fixed routing keys.
        launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, "2",item.get("post_id")}, false);
    }


    @Override
    public int getItemType(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.lay_demand_item;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder viewHandler, int position) {
        // ic_default_avatar is passed for both fallback images of the logo.
        ImageLoader2.getInstance().load(item.get("company_logo"), (ImageView)viewHandler.getView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()),R.drawable.ic_default_avatar,R.drawable.ic_default_avatar);
        // Values 1 to 9 pick a level badge. Any other value clears the badge, so a recycled row
        // does not keep the badge of the item it showed before.
        switch (DataUtil.toInt(item.get("group_name")))
        {
            case 1:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level1), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level2), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level3), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level4), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level5), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level6), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level7), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level8), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().loadImage(Integer.valueOf(R.drawable.ic_user_level9), (ImageView)viewHandler.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView)viewHandler.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }
        // category path: all parts if short, else the first and the last two
        String[] parts = DataUtil.toStr(item.get("class_path_name_str")).split(" ");;
        StringBuilder sb=new StringBuilder();
        // Example: "A B C D E" gives "A-D-E-" and "A B" gives "A-B-"; an empty path splits into
        // one empty part and gives "-".
        if(parts.length<=3){
            for (String part:parts
            ) {
                sb.append(part);
                sb.append("-");
            }
        }else {
            sb.append(parts[0]+"-");
            sb.append(parts[parts.length-2]+"-");
            sb.append(parts[parts.length-1]+"-");
        }
        // The path already ends in "-", so the title follows it directly.
        viewHandler.setText(R.id.tv_demand_goods_name, sb+DataUtil.toStr(item.get("post_title")));
        // This matches only when the map holds the string "1"; company_state below goes through
        // toStr first.
        if ("1".equals(item.get("islamic_state"))) {
            setViewVisibility(viewHandler.getView(R.id.tv_demand_muslim),View.VISIBLE);
        } else {
            setViewVisibility(viewHandler.getView(R.id.tv_demand_muslim),View.GONE);
        }
        if (DataUtil.toStr(item.get("company_state")).equals("1")) {
            setViewVisibility(viewHandler.getView(R.id.tv_demand_verified),View.VISIBLE);
        } else {
            setViewVisibility(viewHandler.getView(R.id.tv_demand_verified),View.GONE);
        }
        viewHandler.setText(R.id.tv_demand_firm_name, item.get("company_name"));
        // Integer division truncates: 2500 shows 2, and 999 shows 0.
        viewHandler.setText(R.id.tv_demand_weight, DataUtil.toInt(item.get("post_weight"))/1000);
        viewHandler.setText(R.id.tv_demand_unit_name, item.get("unit_name"));
        // without a user token the middle digits of the phone number are masked
        if(isAnyEmpty(getUserToken())) {
            // Example: "12345678901" becomes "123****8901". A string with no run of 11 digits is
            // shown unchanged.
            viewHandler.setText(R.id.tv_demand_phone, DataUtil.toStr(item.get("company_contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            viewHandler.setText(R.id.tv_demand_phone, item.get("company_contacts_phone"));
        }
        // Only the first space-separated part is shown, so "X Y Z" shows "X".
        if (DataUtil.toStr(item.get("region_value")).contains(" ")) {
            viewHandler.setText(R.id.tv_demand_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);
        } else {
            viewHandler.setText(R.id.tv_demand_address, item.get("region_value"));
        }
        // Names longer than four characters are cut, so "ABCDEF" shows "ABCD...".
        if (DataUtil.toStr(item.get("company_contacts_user")).length()>4) {
            viewHandler.setText(R.id.tv_demand_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0,4)+"...");
        }else {
            viewHandler.setText(R.id.tv_demand_user, item.get("company_contacts_user"));
        }
        // The time is converted to a long and shown as month-day.
        viewHandler.setText(R.id.tv_demand_time, DateUtil.formatDate(DataUtil.toLong(item.get("post_refresh_time")),"MM-dd"));
    }
}
