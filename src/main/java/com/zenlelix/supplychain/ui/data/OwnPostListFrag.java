/*
 * Shows the signed-in user's own posts in a date-grouped sticky list with two tabs, supply and
 * demand, and fills the tab labels with post counts. currentType is the shared state: onClick sets
 * it, loadData reads it to pick the endpoint and request code, and getItemViewType returns it for
 * every row so getItemType and bindPostContent pick the matching layout and binding. Paging runs
 * through pager: loadData sends its page and onResult advances it or rewinds it on refresh. The
 * counts come from a chain started in initData, where the company info reply (code 3) supplies the
 * company_id for a second request whose reply fills the labels.
 */
package com.zenlelix.supplychain.ui.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OwnPostListFrag extends StickyRecyclerFragment implements View.OnClickListener,UltimateRecyclerView.OnLoadMoreListener,ListRefreshListener,RecyclerBaseAdapter.ItemBinder<Map<String,Object>> {

    /**
     * Holds the page value sent as the page parameter; onResult advances it after each list reply.
     */
    private PageLoader pager;
    /**
     * The supply and demand type values double as RecyclerView view types (see currentViewType and
     * getItemType), so they must stay distinct.
     */
    private int supplyType = 10;
    private int demandType = 5;
    /**
     * Starts on the supply tab, which matches the green supply label set in initData.
     */
    private int currentType = supplyType;
    @Override
    protected void initData(Bundle savedInstanceState) {
        // onRefresh and loadData both dereference pager, so it is created before the base setup
        // in super.initData runs.
        pager = new PageLoader();
        super.initData(savedInstanceState);
        // The supply label is coloured green and the demand label grey to match the starting
        // currentType; onClick swaps the colours the same way.
        setViewTextColor(R.id.tv_own_data_post_supply, getResColor(R.color.color_24c360));
        setViewTextColor(R.id.tv_own_data_post_demand, getResColor(R.color.color_666666));
        setItemBinder(this);
        setRefreshListener(this);
        setLoadMoreListener(this);
        // Starts the two-step counts chain; its replies arrive in onResult under code 3 and then
        // in the default branch.
        loadCompanyInfo();
        setOnClickListenerByIds(this, R.id.tv_own_data_post_supply, R.id.tv_own_data_post_demand);

    }

    @Override
    public void initTitle() {
        setBarTitle("发帖数");
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised before getEmptyView, because the views looked up
        // below belong to it.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "您还没有发布任何帖子～");
        setViewVisibility(view.findViewById(R.id.btn_empty), View.VISIBLE);
        setViewText(view.findViewById(R.id.btn_empty), "去首页逛逛～");
        // The button closes every activity except MainActivity and then switches that activity to
        // its first tab; the cast expects AppManager to still hold a MainActivity.
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishAllExcept(new Class[]{MainActivity.class});
                ((MainActivity) AppManager.getInstance().getActivity(MainActivity.class)).selectTab(0);
            }
        }, new View[]{findView(R.id.btn_empty)});
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Ignores the counts it is given and fetches whatever page pager currently holds.
        loadData();
    }

    @Override
    public void loadData() {
        // Both endpoints use the same page size of 20. Request code 1 means supply and 2 means
        // demand, and onResult treats them alike.
        if(currentType == supplyType){
            request(ApiUrls.buildUrl("userListSupply"),0, new ParamMap(new String[]{"user_token","page","qty"}, new String[]{getUserToken(),pager.getPage(),"20"}),1, new Object[0]);
        }else{
            request(ApiUrls.buildUrl("userBuyList"),0, new ParamMap(new String[]{"user_token","page","qty"}, new String[]{getUserToken(),pager.getPage(),"20"}),2, new Object[0]);
        }
    }


    @Override
    public void onRefresh() {
        // Passes this fragment to pager.reset; the refresh reply is then handled in onResult,
        // which sets the page back to 1 before advancing it.
        pager.reset(this);
    }

    @Override
    public void onResult(String data, int requestCode, Object... params) {

        Map<String,Object> map;
        switch (requestCode){
            case 1:
            case 2:
                // Both list replies carry the posts under result, and the cast expects a list of
                // JSON objects.
                final List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.parse(data).get("result");

                // On a refresh reply the page is first forced to 1, so after the increment below
                // the next load-more asks for page 2, however many pages had been loaded before.
                if(isRefreshing()){
                    pager.setPage(1);
                    stopRefresh();
                    notifyDataChanged();
                }
                // The page is advanced before the emptiness check, so it also moves forward on an
                // empty reply.
                pager.setPage(DataUtil.getInt(pager.getPage()) + 1);
                if(!EmptyCheck.isEmpty(list)) {
                    String headerName = "";
                    for(Map<String,Object> item:list){
                        // Each post gets a day key: post_refresh_time is formatted as yyyy.MM.dd
                        // and header_id is parsed back from that string, so two posts from the
                        // same day, at any hour, get the same header_id and share one sticky
                        // header.
                        headerName = DateUtil.formatDate(DataUtil.getLong(item.get("post_refresh_time")), "yyyy.MM.dd");
                        item.put("header_name", headerName);
                        item.put("header_id",DateUtil.parseDate(headerName,"yyyy.MM.dd"));
                    }
                    // Sorts by header_id, newest day first. Collections.sort is stable, so posts
                    // within a day keep the server order. Only the current page is sorted, so the
                    // order across pages stays the server's.
                    Collections.sort(list, new Comparator() {
                        @Override
                        public int compare(Object o1,Object o2) {
                            return compareByHeaderId((Map<String,Object>)o1, (Map<String,Object>) o2);
                        }

                        public int compareByHeaderId(Map<String,Object> a,Map<String,Object> b){
                            if (DataUtil.getLong(a.get("header_id")) > DataUtil.getLong(b.get("header_id")))
                                return -1;
                            else if (DataUtil.getLong(a.get("header_id")) < DataUtil.getLong(b.get("header_id")))
                                return 1;
                            else return 0;
                        }
                    });
                    setListData(list, true);
                }
                else showFailure(data,requestCode,params);
                break;
            case 3:
                // The company info reply only provides company_id, which is passed on to
                // showCompany; that request is made without a request code argument.
                Map<String,Object> companyInfo = (Map<String, Object>) JsonUtil.parse(data).get("result");
                request(ApiUrls.buildUrl("showCompany"), new ParamMap(new String[]{"user_token", "company_id"}, new String[]{getUserToken(),DataUtil.getString(companyInfo.get("company_id"))}), new Object[0]);
                break;
            default:
                // Any other code is treated as the counts reply: supply_num and buy_num go into
                // the tab labels, so 7 and 3 give 供应(7) and 求购(3).
                map = (Map<String, Object>) JsonUtil.parse(data).get("result");
                setViewText(R.id.tv_own_data_post_supply,"供应(" + map.get("supply_num") + ")");
                setViewText(R.id.tv_own_data_post_demand,"求购(" + map.get("buy_num") + ")");
        }
    }

    private void loadCompanyInfo(){
        // Request code 3 sends the reply to the branch in onResult that chains the count request.
        request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}),3, new Object[0]);
    }

    @Override
    public int getItemType(int viewType) {
        // viewType is the currentType value returned by currentViewType, so 10 picks the supply
        // row layout and any other value picks the demand layout.
        if(viewType == supplyType){
            return R.layout.lay_supply_item;
        }else return R.layout.lay_demand_item;
    }


    @Override
    protected void onBindItem(Object dataBean, RecyclerViewHolder viewHolder, int position) {
        bindPostContent((Map<String, Object>) dataBean,viewHolder,position);
    }

    @Override
    protected int getItemViewType(int position, Object dataBean) {
        // Every row gets the current tab's type, so after a tab switch and reload all rows use the
        // other layout.
        return currentViewType(position,(Map<String, Object>) dataBean);
    }

    protected int currentViewType(int position,Map<String,Object> data){
        return currentType;
    }

    @Override
    protected long getItemId(int position, Object dataBean) {
        // Returns the day key rather than a unique id, so rows posted on the same day report the
        // same id.
        return headerIdOf(position,(Map<String, Object>) dataBean);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    protected void onBindStickyItem(Object dataBean, RecyclerViewHolder viewHolder, int position) {
        bindHeader((Map<String, Object>) dataBean,viewHolder,position);
    }

    protected void bindHeader(Map<String,Object> data,RecyclerViewHolder holder, int position){
        // A null data bean leaves the header text as it was.
        if (data != null)
            holder.setText(R.id.tv_footprint_time,data.get("header_name"));
    }

    protected long headerIdOf(int position,Map<String,Object> data){
        return DataUtil.getLong(data.get("header_id"));
    }

    protected void bindPostContent(Map<String,Object> data,RecyclerViewHolder holder, int position){
        // Branches on the holder's view type, which was currentType when the row was created.
        if(holder.getItemViewType() == supplyType){

            ImageLoader2.getInstance().load(data.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm), ImageLoader2.ImageSource.HTTP,new RoundedImageConfig(getContext(),4), true, R.drawable.ic_image_square);
            DataUtil.getString(data.get("group_name")).replace("L","");
            // class_path_name_str is a space-separated category path that is shortened into a
            // prefix for the title. Up to three parts are all kept; with more, the first and the
            // last two are kept, each followed by a dash. So A B C D E gives A-D-E-, A B gives
            // A-B-, and an empty path splits into one empty part and gives a lone dash.
            String depositName = DataUtil.getString(data.get("class_path_name_str"));
            String[] depositContent = depositName.split(" ");
            StringBuilder depositContentFinal = new StringBuilder();
            if(depositContent.length <= 3){
                for(String s:depositContent){
                    depositContentFinal.append(s);
                    depositContentFinal.append("-");
                }
            }else {
                depositContentFinal.append(depositContent[0]+"-");
                depositContentFinal.append(depositContent[depositContent.length - 2]+"-");
                depositContentFinal.append(depositContent[depositContent.length - 1]+"-");
            }
            holder.setText(R.id.tv_supply_goods_name,depositContentFinal + DataUtil.getString(data.get("post_title")));
            // Only the exact string 1 shows the tag; any other value, including a missing one,
            // hides it.
            if(DataUtil.getString(data.get("islamic_state")).equals("1")){
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
            }else setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
            if(DataUtil.getString(data.get("company_state")).equals("1")){
                setViewVisibility(holder.getView(R.id.tv_supply_verified),View.VISIBLE);
            }else setViewVisibility(holder.getView(R.id.tv_supply_verified),View.GONE);
            holder.setText(R.id.tv_supply_firm_name,data.get("company_name"));
            holder.setText(R.id.tv_supply_price,data.get("supply_price"));
            holder.setText(R.id.tv_supply_unit_name,String.format("元/%s",data.get("unit_name")));
            // contacts_phone is used when present; otherwise the row falls back to default_phone.
            if (TextUtils.isEmpty(DataUtil.getString(data.get("contacts_phone")))) {
                holder.setText(R.id.tv_supply_phone,data.get("default_phone"));
            } else {
                holder.setText(R.id.tv_supply_phone,data.get("contacts_phone"));
            }
            // The contact name prefers contacts_user and falls back to company_contacts_user.
            // Names longer than four characters are cut, so ABCDEF shows as ABCD...
            if (!EmptyCheck.hasEmpty(data.get("contacts_user"))){
                if (DataUtil.getString(data.get("contacts_user")).length() > 4)
                    holder.setText(R.id.tv_supply_user, DataUtil.getString(data.get("contacts_user")).substring(0, 4) + "...");
                else
                    holder.setText(R.id.tv_supply_user, data.get("contacts_user"));
            }else {
                if (DataUtil.getString(data.get("company_contacts_user")).length() > 4)
                    holder.setText(R.id.tv_supply_user, DataUtil.getString(data.get("company_contacts_user")).substring(0, 4) + "...");
                else
                    holder.setText(R.id.tv_supply_user, data.get("company_contacts_user"));
            }
            // Only the first space-separated part of region_value is shown.
            if (DataUtil.getString(data.get("region_value")).contains(" ")) {
                holder.setText(R.id.tv_supply_address,DataUtil.getString(data.get("region_value")).split(" ")[0]);
            } else {
                holder.setText(R.id.tv_supply_address,data.get("region_value"));
            }
            holder.setText(R.id.tv_supply_time,DateUtil.formatDate(DataUtil.getLong(data.get("post_refresh_time")), "MM-dd"));
        }else {
            //设置头像
            ImageLoader2.getInstance().load(data.get("company_logo"), (ImageView) holder.getView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP,new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            //供应等级
            DataUtil.getString(data.get("group_name")).replace("L", "");
            //物品名称
            String depositName = DataUtil.getString(data.get("class_path_name_str"));
            //分割物品名称
            String[] depositContent = depositName.split(" ");
            //截取
            StringBuilder depositContentFinal = new StringBuilder();
            if (depositContent.length <= 3) {
                for (String s : depositContent) {
                    depositContentFinal.append(s);
                    depositContentFinal.append("-");
                }
            } else {
                depositContentFinal.append(depositContent[0] + "-");
                depositContentFinal.append(depositContent[depositContent.length - 2] + "-");
                depositContentFinal.append(depositContent[depositContent.length - 1] + "-");
            }
            holder.setText(R.id.tv_demand_goods_name,depositContentFinal + DataUtil.getString(data.get("post_title")));
            //设置穆斯林
            if (DataUtil.getString(data.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.VISIBLE);
            } else setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.GONE);
            //设置认证
            if (DataUtil.getString(data.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.VISIBLE);
            } else
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.GONE);
            //设置公司名称
            holder.setText(R.id.tv_demand_firm_name, data.get("company_name"));
            // post_weight is divided by 1000 in integer arithmetic, so 2500 shows as 2 and any
            // value under 1000 shows as 0.
            holder.setText(R.id.tv_demand_weight,DataUtil.getInt(data.get("post_weight")) / 1000);
            //设置单位
            holder.setText(R.id.tv_demand_unit_name, data.get("unit_name"));
            //设置电话
            holder.setText(R.id.tv_demand_phone, data.get("company_contacts_phone"));
            //设置地址
            if (DataUtil.getString(data.get("region_value")).contains(" "))
                holder.setText(R.id.tv_demand_address, DataUtil.getString(data.get("region_value")).split(" ")[0]);
            else
                holder.setText(R.id.tv_demand_address, data.get("region_value"));
            //设置用户名
            if (DataUtil.getString(data.get("company_contacts_user")).length() > 4)
                holder.setText(R.id.tv_demand_user, DataUtil.getString(data.get("company_contacts_user")).substring(0, 4) + "...");
            else
                holder.setText(R.id.tv_demand_user, data.get("company_contacts_user"));
            //设置时间
            holder.setText(R.id.tv_demand_time, DateUtil.formatDate(DataUtil.getLong(data.get("post_refresh_time")), "MM-dd"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // currentType is set before reload because loadData and the row view type both
            // read it.
            case R.id.tv_own_data_post_supply:
                setViewTextColor(R.id.tv_own_data_post_supply, getResColor(R.color.color_24c360));
                setViewTextColor(R.id.tv_own_data_post_demand, getResColor(R.color.color_666666));
                currentType = supplyType;
                reload();
                break;
            case R.id.tv_own_data_post_demand:
                setViewTextColor(R.id.tv_own_data_post_supply, getResColor(R.color.color_666666));
                setViewTextColor(R.id.tv_own_data_post_demand, getResColor(R.color.color_24c360));
                currentType = demandType;
                reload();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_own_data_post;
    }

    @Override
    protected boolean isTypeEnabled(int position) {
        return true;
    }


    @Override
    public void onItemClick(final Map<String, Object> item, View view, int itemsCount, long headerId, int position) {
        // The post detail opens through ShoppingAct with GoodsDetailFrag. s_type is 1 on the
        // supply tab and 2 on the demand tab, matching the request codes in loadData.
        launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, currentType == supplyType ? "1" : "2", item.get("post_id")}, false);
    }

    @Override
    protected void initView() {

    }
}
