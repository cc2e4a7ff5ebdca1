/*
 * Shows a paged, filterable list that holds either demand posts or company entries, depending on
 * the option picked in a drop-down popup. Each filter tap (date order, drop-down option, category
 * or region) updates a field and calls reloadList, and loadData builds the likeListBuy request
 * from categoryCode, regionCode, timeOrder, sortType, the user token and pagingHelper's page.
 * Responses arrive in onResult by request type: 1 goes to pagingHelper, while 2 and 3 parse
 * category and region data and build the matching picker dialog, which is kept and reused.
 * currentType is returned as the view type of every row, so it decides both the layout from
 * getItemType and which branch bindItem fills.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.DropDownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplyListFrag3 extends RefreshRecyclerFragment implements View.OnClickListener,
        UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        ItemBinder<Map<String, Object>> {

    /**
     * These are view types. getItemType maps demandType to lay_demand_item and any other value
     * to lay_attention_item.
     */
    private int demandType=5;
    private int attentionType=15;

    private PageLoader pagingHelper;

    /**
     * Options of the drop-down popup, each a map with a display "name" and an "id" of "1", "2" or
     * "3"; their list order must match the preselect index passed from onClick.
     */
    private List<Map<String,Object>> filterItems;
    /**
     * null for the demand listing, "company" or "follow" for the company lists; it is sent as
     * list_type and also decides which popup option starts selected.
     */
    private String sortType;
    private boolean autoRefresh = true;

    /**
     * code2 from the category dialog, sent as class_id; stays null until a category is picked.
     */
    private String categoryCode;

    /**
     * View type handed back for every item, so all rows share one layout at a time; only the
     * drop-down popup changes it.
     */
    private int currentType = demandType;

    private CategoryBean categoryBean;
    private AddressBean addressBean;
    /**
     * Built from the first category response and reused on later taps; while it is null, a tap
     * fetches categories instead.
     */
    private CategoryDialog categoryDialog;
    private AddressPickerDialog addressDialog;

    /**
     * code2 from the region dialog, sent as region_id.
     */
    private String regionCode;
    private String sortId = "1";
    /**
     * null until a date toggle is tapped, then "time_desc" or "time_asc"; sent as sort_type.
     */
    private String timeOrder;

    // 父类为原始类型，转到带类型的重载
    @Override
    protected void onBindItem(Object item, RecyclerViewHolder holder, int position) {
        bindItem((Map) item, holder, position);
    }

    @Override
    protected int getItemViewType(int position, Object item) {
        return itemType(position, (Map) item);
    }

    protected void bindItem(Map<String, Object> stringObjectMap, RecyclerViewHolder holder, int position) {
        // The branch follows the holder's view type, which comes from currentType through
        // getItemViewType.
        if(holder.getItemViewType()==demandType){
            // 需求

            ImageLoader2.getInstance().load(stringObjectMap.get("company_logo"),  (ImageView)holder.getView(R.id.iv_demand_firm), ImageSource.HTTP,
                    new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);

            // group_name values 1 to 9 pick a level icon. Any other value clears iv_level.
            switch (DataUtil.toInt(stringObjectMap.get("group_name"))){
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // 分类路径超过三级时只取首级和末两级
            String names = DataUtil.toStr(stringObjectMap.get("class_path_name_str"));
            // Worked example: "A B C D E" gives "A-D-E-" and "A B" gives "A-B-", and the result is
            // placed directly before post_title.
            String[] split = names.split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            if(split.length<=3){
                for (String name : split) {
                    stringBuilder.append(name).append("-");
                }
            }else {
                stringBuilder.append(split[0]+"-");
                stringBuilder.append(split[split.length-2]+"-");
                stringBuilder.append(split[split.length-1]+"-");
            }
            holder.setText(R.id.tv_demand_goods_name,stringBuilder+""+ DataUtil.toStr(stringObjectMap.get("post_title")));

            // Both branches set visibility because row views are reused; setting only VISIBLE
            // would leave the tag showing on rows that should hide it.
            if(DataUtil.toStr(stringObjectMap.get("islamic_state")).equals("1")){
                setViewVisibility(holder.getView(R.id. tv_demand_muslim), View.VISIBLE);
            }
            else {
                setViewVisibility(holder.getView(R.id. tv_demand_muslim), View.GONE);
            }

            if(DataUtil.toStr(stringObjectMap.get("company_state")).equals("1")){
                setViewVisibility(holder.getView(R.id. tv_demand_verified), View.VISIBLE);
            }
            else {
                setViewVisibility(holder.getView(R.id. tv_demand_verified), View.GONE);
            }

            holder.setText(R.id.tv_demand_firm_name,stringObjectMap.get("company_name"));
            // post_weight is divided by 1000 as an int, so the fraction is dropped: 2500 shows as
            // 2 and 999 shows as 0.
            holder.setText(R.id.tv_demand_weight,DataUtil.toInt(stringObjectMap.get("post_weight"))/1000);
            holder.setText(R.id.tv_demand_unit_name,stringObjectMap.get("unit_name"));
            holder.setText(R.id.tv_demand_phone,stringObjectMap.get("company_contacts_phone"));

            // A value with a space shows only the part before the first space, e.g. "A B" shows
            // "A"; split with limit -1 keeps empty pieces, so split1 has at least two elements
            // whenever this check passes.
            if(DataUtil.toStr(stringObjectMap.get("region_value")).contains(" ")){
                String region = DataUtil.toStr(stringObjectMap.get("region_value"));
                String[] split1 = region.split(" ", -1);
                String regionSheng = split1[0];
                String regionShi = split1[1];
                holder.setText(R.id.tv_demand_address,regionSheng);
            }else {
                holder.setText(R.id.tv_demand_address,stringObjectMap.get("region_value"));
            }

            // Names longer than four characters are cut to their first four plus "...", so a
            // six-character name shows four characters and the dots; names of four or fewer show
            // unchanged.
            if(DataUtil.toStr(stringObjectMap.get("company_contacts_user")).length()>4){
                holder.setText(R.id.tv_demand_user,DataUtil.toStr(stringObjectMap.get("company_contacts_user")).substring(0,4)+"...");
            }else {
                holder.setText(R.id.tv_demand_user,stringObjectMap.get("company_contacts_user"));
            }

            // Only the month and day of post_refresh_time are shown.
            holder.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toDate(stringObjectMap.get("post_refresh_time")), "MM-dd"));
        }
        else
        {
            // 关注
            ImageLoader2.getInstance().load(stringObjectMap.get("company_logo"),  (ImageView)holder.getView(R.id.iv_attention), ImageSource.HTTP,
                    new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            holder.setText(R.id.tv_attention_company,stringObjectMap.get("company_name"));

            // Mirrors the demand branch's level mapping, so a reused company row also loses its
            // icon when group_name is outside 1 to 9.
            switch (DataUtil.toInt(stringObjectMap.get("group_name"))){
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, ((ImageView) holder.getView(R.id.iv_level)), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }

            holder.setText(R.id.tv_attention_contact_name,stringObjectMap.get("company_contacts_user"));
            holder.setText(R.id.tv_attention_phone_num,stringObjectMap.get("company_contacts_phone"));
            // Same region handling as the demand branch: only the text before the first space is
            // shown.
            if(DataUtil.toStr(stringObjectMap.get("region_value")).contains(" ")){
                String region = DataUtil.toStr(stringObjectMap.get("region_value"));
                String[] split1 = region.split(" ", -1);
                String regionSheng = split1[0];
                String regionShi = split1[1];
                holder.setText(R.id.tv_attention_address,regionSheng);
            }else {
                holder.setText(R.id.tv_attention_address,stringObjectMap.get("region_value"));
            }



            if(DataUtil.toStr(stringObjectMap.get("company_state")).equals("1")){
                setViewVisibility(holder.getView(R.id. tv_attention_verified), View.VISIBLE);
            }
            else {
                setViewVisibility(holder.getView(R.id. tv_attention_verified), View.GONE);
            }

            RatingBar ratingBar = holder.getView(R.id.rb_evaluation_indicator);
            // company_star is converted to a float and passed to the RatingBar as is.
            ratingBar.setRating(DataUtil.toFloat(stringObjectMap.get("company_star")));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // pagingHelper is created before super.initData, so it exists before any list callback can
        // reach loadData, onRefresh or onResult.
        pagingHelper=new PageLoader();
        super.initData(savedInstanceState);
        setRefreshListener(this);
        setItemBinder(this);
        // Builds the popup options in the order of ids "1", "2", "3", that is indexes 0, 1 and 2,
        // which onClick uses as the preselected index.
        filterItems = new ArrayList<>();
        Map<String,Object> map1 = new HashMap<>();
        map1.put("name","综合排序");
        map1.put("id","1");
        filterItems.add(map1);
        Map<String,Object> map2 = new HashMap<>();
        map2.put("name","商家列表");
        map2.put("id","2");
        filterItems.add(map2);
        Map<String,Object> map3 = new HashMap<>();
        map3.put("name","关注列表");
        map3.put("id","3");
        setOnClickListenerByIds(this, R.id.lin_date_filter,R.id.lin_date_filter_drop,R.id.lin_date_filter_rise,
                R.id.lin_supply_drop_down,R.id.lin_supply_cate,R.id.lin_supply_region);
        // The third option is appended last, after the click listeners are set, which keeps it at
        // index 2.
        filterItems.add(map3);
    }

    @Override
    public void onResult(String s, int reqType, Object... extra) {
        // Request type 1 is the list request from loadData; 2 and 3 are the category and region
        // fetches from onClick; any other type is ignored.
        switch (reqType) {
            case 1:
                pagingHelper.loadList(this, s, reqType, extra);
                break;
            case 2:
                // Each category response replaces categoryBean and builds a new dialog that is
                // shown at once.
                categoryBean = new Gson().fromJson(s, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3:
                addressBean = new Gson().fromJson(s, AddressBean.class);
                showRegionDialog();
               break;
        }
    }

    @Override
    public void showFailure(String s, int reqType, Object... extra) {
        super.showFailure(s, reqType, extra);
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
    protected boolean shouldShowLoading(int reqType) {
        // A loading indicator is requested for every request type, including the category and
        // region fetches.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_rec_demand;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        // Filters not yet chosen are passed as null. Example: after choosing option "2" and
        // tapping the date toggle once, list_type is "company" and sort_type is "time_desc".
        ParamMap pm = new ParamMap(new String[]{"class_id", "region_id", "sort_type", "list_type", "user_token", "page"},
                new String[]{categoryCode, regionCode, timeOrder, sortType, getUserToken(), pagingHelper.getPage()});
        // The last argument 1 is the request type handled by case 1 in onResult.
        request(ApiUrls.buildUrl("likeListBuy"), 0, pm, 1);
    }

    @Override
    public void onRefresh() {
        pagingHelper.reset(this);
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无数据");
    }

    @Override
    public int getItemType(int viewType) {
        if(viewType==demandType){
            return R.layout.lay_demand_item;
        }else {
            return R.layout.lay_attention_item;
        }
    }

    protected int itemType(int position, Map<String, Object> item) {
        return currentType;
    }

    @Override
    public void onClick(View v) {
        // The three date views work as a toggle with one visible at a time: the first tap sets
        // time_desc, then taps alternate between time_asc and time_desc, each reloading the list.
        switch (v.getId()) {
            case R.id.lin_date_filter:
                setViewVisibility(R.id.lin_date_filter, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                timeOrder="time_desc";
                reloadList();
                break;
            case R.id.lin_date_filter_drop:
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.VISIBLE);
                timeOrder="time_asc";
                reloadList();
                break;
            case R.id.lin_date_filter_rise:
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                timeOrder="time_desc";
                reloadList();
                break;
            case R.id.lin_supply_drop_down:{
                // The third argument becomes the tag that onPopupShown turns into the preselected
                // index.
                if(sortType!=null&&sortType.equals("company"))
                    showPopup(2,null,1);
                else if(sortType!=null&&sortType.equals("follow"))
                    showPopup(2,null,2);
                else
                    showPopup(2,null,0);
            }
            break;
            // On the first tap the categories are fetched with request type 2 and the dialog is
            // built in onResult; later taps reuse that dialog.
            case R.id.lin_supply_cate:
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 2);
                }
                break;
            // Same lazy pattern for regions, with request type 3.
            case R.id.lin_supply_region:
                if (addressDialog != null) {
                    addressDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;
        }
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long id, int viewType) {
        // Company rows open the company list screen with company_id; demand rows open goods detail
        // with post_id and s_type "2".
        if(currentType==attentionType){
             launchActivity(ShoppingAct.class,new String[]{    "what_ultimate_key",
                    "ultimate_jump_class",
                    "s_company_id"},
                    new Object[]{"key_ultimate_frag_jump",
                            CompanyListFrag.class,
                            item.get("company_id")}, false);
        }else {
            launchActivity(ShoppingAct.class,new String[]{    "what_ultimate_key",
                            "ultimate_jump_class",
                            "s_post_id","s_type"},
                    new Object[]{"key_ultimate_frag_jump",
                            GoodsDetailFrag.class,
                            item.get("post_id"),"2"}, false);
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int type, Bundle params, Object tag) {
        // Only type 2 builds a popup; any other type returns null.
        switch (type) {
            case 2:{
                DropDownPopup dialog = new DropDownPopup(getContext());
                AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // A pick resets the price and date filter views to their unsorted view and
                        // shows the picked name as the label, then maps the id to a view type and
                        // list_type before reloading.
                        Map<String,Object> item = (Map<String, Object>) adapterView.getItemAtPosition(position);
                        setViewText(R.id.tv_supply_list,item.get("name"));
                        setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_price_filter, View.VISIBLE);
                        setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                        // "1" gives demandType with no list_type, "2" gives attentionType with
                        // "company", and "3" gives attentionType with "follow"; an unknown id
                        // changes only the views above.
                        switch (DataUtil.toStr(item.get("id"))){
                            case "1":{
                                currentType = demandType;
                                sortType=null;
                                reloadList();;
                            }
                            break;
                            case "2":{
                                currentType = attentionType;
                                sortType="company";
                                reloadList();;

                            }
                            break;
                            case "3":
                                currentType = attentionType;
                                sortType="follow";
                                reloadList();;

                                break;
                        }
                        // The popup is dismissed after the reload has started, whatever id was
                        // picked.
                        dialog.dismiss();
                    }
                };

                dialog.setOnItemClickListener(itemClickedListener);
                return dialog;
            }
        }
        return null;
    }

    @Override
    protected void onPopupShown(int type, PopupWindow popup, Bundle params, Object tag) {
        switch (type) {
            case 2:{
                // Items and the selected index are set on each show, so the tag from onClick
                // decides the selected option; for example, sortType "follow" gives tag 2, the
                // third option.
                DropDownPopup popup1 = (DropDownPopup)popup;
                popup1.setItems(filterItems);
                popup1.selectItem(DataUtil.toInt(tag));
                // The popup is anchored to the drop-down view.
                popup1.show(findView(R.id.lin_supply_drop_down));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a new category dialog from categoryBean's result list and shows it; the select
     * listener is attached right after show.
     */
    private void showCategoryDialog() {
        //分类
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryBean.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onSelected(List<String> names,String code1,String code2) {
                // code2 becomes categoryCode and the last entry of names becomes the label, so
                // names must be non-empty or get throws; the label takes color_24c360 and the icon
                // switches to ic_sort_bottom before the list reloads.
                categoryCode=code2;
                ((TextView) findView(R.id.tv_supply_cate)).setText(names.get(names.size() - 1));
                ((TextView) findView(R.id.tv_supply_cate)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_cate)), ImageSource.DRAWABLE);
                reloadList();
            }
        });
    }

    /**
     * Region counterpart of showCategoryDialog, fed from addressBean.getMsg(); a pick sets
     * regionCode from code2, updates the region label and icon, and reloads.
     */
    private void showRegionDialog() {
        addressDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择区域")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM)
                .build();
        addressDialog.show();
        addressDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onReset() {

            }
            @Override
            public void onSelected(List<String> names, String code1, String code2) {
                regionCode=code2;
                ((TextView) findView(R.id.tv_supply_region)).setText(names.get(names.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_address)), ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_supply_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                reloadList();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(categoryDialog!=null){
            if(categoryDialog.isShowing()){
                categoryDialog.dismiss();
            }
            categoryDialog=null;
        }
        if(addressDialog!=null){
            if(addressDialog.isShowing()){
                addressDialog.dismiss();
            }
            addressDialog=null;
        }

    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Scrolling to the end resends the list request with whatever page pagingHelper reports at
        // that moment.
        loadData();
    }
}
