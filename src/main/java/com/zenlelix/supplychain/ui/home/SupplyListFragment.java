/*
 * Shows a paged list of supply posts that can switch to a company list or a followed-company list,
 * all loaded from the "listSupply" endpoint. Filter state in classId, regionId, sortType and
 * listType is sent with every loadData request, and the sort toggles, the filter popup, the
 * dropdown and the category and region dialogs each change some of it and then call reload.
 * currentType decides both the row layout and which branch of onBindItem binds a row. Responses
 * arrive in onResult: request codes 2 and 3 carry the category and region trees, which build
 * dialogs that are then kept for reuse, and any other code goes to the PageLoader. Popup id 1 is
 * the filter popup and id 2 is the list-mode dropdown.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;
import com.zenlelix.supplychain.ui.weight.DropDownPopup;
import com.zenlelix.supplychain.ui.weight.FilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in initData as refresh listener, load-more listener and item binder, so paging,
 * refresh and row binding all run through the methods below.
 */
public class SupplyListFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String,Object>> {

    /**
     * View type codes returned by getItemViewType and tested by getItemType and onBindItem; they
     * only need to differ from each other.
     */
    private final int attentionType=5;
    private final int supplyType=6;
    /**
     * Request filters, null until set: classId and regionId come from the filter popup or the
     * dialogs, sortType from the price and date toggles, and listType is null, "company" or
     * "follow" from the dropdown.
     */
    private String classId,regionId,sortType,listType;
    /**
     * Dropdown entries built in initData; their position in this list is the index passed to
     * selectItem, and their "id" string is matched in the dropdown click handler.
     */
    private List<Map<String,Object>> sortItems;
    /**
     * Parsed category and region responses, read only when the matching dialog is built.
     */
    private CategoryBean categoryBean;
    private AddressBean addressBean;
    /**
     * Supplies the page number for loadData and is reset by onRefresh.
     */
    private PageLoader pageHelper;
    /**
     * Starts on supply rows; dropdown entries 2 and 3 switch it to attention rows.
     */
    private int currentType=supplyType;
    /**
     * Built on the first category or region response and reused afterwards; onDestroy dismisses
     * and clears both.
     */
    private CategoryDialog categoryDialog;
    private AddressPickerDialog regionDialog;
    /**
     * Binds one row by its view type: attention rows show company logo, name, level, country,
     * verified tag, rating, contact and phone; other rows show the post image, level, tags,
     * category-prefixed title, price, contact, country and refresh date.
     */
    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
       if (holder.getItemViewType()==attentionType){
           // Loads the company logo over HTTP, with the default avatar as its fallback image.
           ImageLoader2.getInstance().load(item.get("company_logo"),(ImageView)holder.getView(R.id.iv_attention), ImageLoader2.ImageSource.HTTP,new ImageConfig(getContext()),R.drawable.ic_default_avatar,R.drawable.ic_default_avatar);
           holder.setText(R.id.tv_attention_company,item.get("company_name"));
           // group_name maps to a level badge from 1 to 9. Any other value, including non-numeric
           // text, clears the badge.
           switch (DataUtil.toInt(item.get("group_name"))){
               case 1:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level1,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 2:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level2,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 3:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level3,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 4:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level4,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 5:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level5,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 6:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level6,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 7:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level7,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 8:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level8,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 9:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level9,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               default:
                   ((ImageView)holder.getView(R.id.iv_level)).setImageDrawable(null);
                   break;
           }
           // region_value holds a country and region separated by a space, and only the country
           // part is shown; "A B" shows "A". The contains check guarantees split yields at least
           // two parts, so split[1] exists.
           if (DataUtil.toStr(item.get("region_value")).contains(" ")) {
                       String[] split = DataUtil.toStr(item.get("region_value")).split(" ", -1);
                String contryName=split[0];
                String regionName=split[1];
                holder.setText(R.id.tv_attention_address, contryName);
           }else {
               holder.setText(R.id.tv_attention_address, item.get("region_value"));
           }
           // Only a company_state of "1" shows the verified tag; any other value hides it, so
           // recycled rows never keep a stale tag.
           if (DataUtil.toStr(item.get("company_state")).equals("1")){
               setViewVisibility(holder.getView(R.id.tv_attention_verified),View.VISIBLE);
           }else {
               setViewVisibility(holder.getView(R.id.tv_attention_verified),View.GONE);
           }
           ((RatingBar)holder.getView(R.id.rb_evaluation_indicator)).setRating(DataUtil.toFloat(item.get("company_star")));
           holder.setText(R.id.tv_attention_contact_name,item.get("company_contacts_user"));
           // Without a user token the middle digits of the phone number are masked
           if (isAnyEmpty(getUserToken())){
               // The pattern masks the middle four digits of an 11-digit run: "13812345678"
               // becomes "138****5678". Numbers without such a run are shown unchanged.
               holder.setText(R.id.tv_attention_phone_num,   DataUtil.toStr(item.get("company_contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
           }else {
               holder.setText(R.id.tv_attention_phone_num,  item.get("company_contacts_phone"));
           }
       }else {
           // Post image is drawn with rounded corners of radius 4 and falls back to the square
           // placeholder.
           ImageLoader2.getInstance().load(item.get("default_image"),(ImageView)holder.getView(R.id.iv_supply_firm), ImageLoader2.ImageSource.HTTP,new RoundedImageConfig(getContext(),4),true,R.drawable.ic_image_square);
           // Same level badge mapping as the attention rows, including clearing the badge for any
           // other value.
           switch (DataUtil.toInt(item.get("group_name"))){
               case 1:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level1,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 2:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level2,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 3:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level3,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 4:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level4,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 5:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level5,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 6:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level6,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 7:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level7,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 8:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level8,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               case 9:
                   ImageLoader2.getInstance().load(R.drawable.ic_user_level9,(ImageView)holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                   break;
               default:
                   ((ImageView)holder.getView(R.id.iv_level)).setImageDrawable(null);
                   break;
           }
           // Only an islamic_state of "1" shows this tag; each branch sets visibility explicitly
           // because row views are recycled.
           if (DataUtil.toStr(item.get("islamic_state")).equals("1")){
               setViewVisibility(holder.getView(R.id.tv_supply_muslim),View.VISIBLE);
           }else {
               setViewVisibility(holder.getView(R.id.tv_supply_muslim),View.GONE);
           }
           if (DataUtil.toStr(item.get("company_state")).equals("1")){
               setViewVisibility(holder.getView(R.id.tv_supply_verified),View.VISIBLE);
           }else {
               setViewVisibility(holder.getView(R.id.tv_supply_verified),View.GONE);
           }
           // Category path prefix: all parts when short, otherwise the first and the last two
           String[] split = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
           // Example: "A B C D E" has five parts, so the prefix is "A-D-E-" and the title reads
           // "A-D-E-" followed by post_title. An empty path splits to one empty part, giving a
           // lone "-".
           StringBuilder sb=new StringBuilder();
           if (split.length<=3){
               for (String s : split) {
                   sb.append(s + "-");
               }
           }else {
               sb.append(split[0]+ "-");
               sb.append(split[split.length-2]+ "-");
               sb.append(split[split.length-1]+ "-");
           }
           holder.setText(R.id.tv_supply_goods_name,sb+ DataUtil.toStr(item.get("post_title")));
           holder.setText(R.id.tv_supply_firm_name,item.get("company_name"));
           holder.setText(R.id.tv_supply_price,item.get("supply_price"));
           // The price unit label is the yuan sign followed by a slash and unit_name.
           holder.setText(R.id.tv_supply_unit_name,String.format("元/%s",item.get("unit_name")));
           // Without a user token the middle digits of the phone number are masked
           if (TextUtils.isEmpty(DataUtil.toStr(item.get("contacts_phone")))){
               // contacts_phone wins when present; default_phone is used only when contacts_phone
               // is empty, and both follow the same masking rule.
               if (isAnyEmpty(getUserToken())){
                   holder.setText(R.id.tv_supply_phone,DataUtil.toStr(item.get("default_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
               }else {
                   holder.setText(R.id.tv_supply_phone, item.get("default_phone"));
               }
           }else {
               if (isAnyEmpty(getUserToken())) {
               holder.setText(R.id.tv_supply_phone, DataUtil.toStr(item.get("contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
               }else {
                   holder.setText(R.id.tv_supply_phone, item.get("contacts_phone"));
               }
           }
           // contacts_user wins; company_contacts_user is used only when it is empty. Names longer
           // than four characters are cut: "ABCDEF" shows "ABCD...".
           if (EmptyCheck.isEmpty(item.get("contacts_user"))){
               if (DataUtil.toStr(item.get("company_contacts_user")).length()>4) {
                   holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
               } else {
                   holder.setText(R.id.tv_supply_user, item.get("company_contacts_user"));
               }
           }else {
               if (DataUtil.toStr(item.get("contacts_user")).length()>4) {
                   holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("contacts_user")).substring(0, 4) + "...");
               } else {
                   holder.setText(R.id.tv_supply_user, item.get("contacts_user"));
               }
            }
           // Same country-only display as the attention rows.
           if (DataUtil.toStr(item.get("region_value")).contains(" ")) {
               String[] split2 = DataUtil.toStr(item.get("region_value")).split(" ", -1);
               String contryName=split2[0];
               String regionName=split2[1];
               holder.setText(R.id.tv_supply_address, contryName);
           }else {
               holder.setText(R.id.tv_supply_address, item.get("region_value"));
           }
           // post_refresh_time is read as a long and shown as month and day only.
           holder.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toLong(item.get("post_refresh_time")),"MM-dd"));
       }
    }

    /**
     * Any type other than attentionType, including supplyType, gets the supply row layout.
     */
    @Override
    public int getItemType(int itemType) {
        // The layout must provide the view ids that onBindItem uses for the same type.
        if (itemType==attentionType){
            return R.layout.lay_attention_item;
        }
        return R.layout.lay_supply_item;
    }

    /**
     * Every row gets currentType whatever its section or data, so the list holds one row shape at
     * a time; the handlers that change currentType also call reload so loaded rows match it.
     */
    @Override
    protected int getItemViewType(int section, Map<String, Object> item) {
        return currentType;
    }

    /**
     * The loading indicator is shown for every request code, including list pages and dialog data.
     */
    @Override
    protected boolean shouldShowLoading(int what) {
        return true;
    }

    @Override
    protected void initView() {

    }

    /**
     * Creates the PageLoader first, since loadData and onRefresh both read it, then wires
     * listeners, builds the three dropdown entries and routes header clicks to onClick.
     */
    @Override
    protected void initData(Bundle state) {
        pageHelper = new PageLoader();
        super.initData(state);
        setRefreshListener((ListRefreshListener)this);
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener)this);
        setItemBinder((RecyclerBaseAdapter.ItemBinder)this);
        // Entry ids "1", "2" and "3" select supply rows, the company list and the follow list in
        // the dropdown handler.
        sortItems=new ArrayList<Map<String,Object>>();
        Map<String,Object> item;
           item=new HashMap<>();
           item.put("name","综合排序");
           item.put("id","1");
        sortItems.add(item);
        item=new HashMap<>();
        item.put("name","商家列表");
        item.put("id","2");
        sortItems.add(item);
        item=new HashMap<>();
        item.put("name","关注列表");
        item.put("id","3");
        sortItems.add(item);
        // Every header control in this array is handled in onClick; an id missing here never
        // reaches it.
        setOnClickListenerByIds(this,new int[]{R.id.lin_supply_filter,R.id.lin_price_filter,R.id.lin_price_filter_drop,R.id.lin_price_filter_rise,R.id.lin_date_filter,R.id.lin_date_filter_drop,R.id.lin_date_filter_rise,R.id.lin_supply_drop_down,R.id.lin_supply_cate,R.id.lin_supply_region});
    }

    /**
     * Routes by request code: 2 is category JSON and 3 is region JSON, each parsed with Gson and
     * shown as a dialog; every other code, including 0 from loadData, goes to the PageLoader with
     * this fragment.
     */
    @Override
    public void onResult(String content, int what, Object... args) {
        switch (what){
            case 2:
                categoryBean =new Gson().fromJson(content, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3:
                addressBean =new Gson().fromJson(content, AddressBean.class);
                showRegionDialog();
                break;
            default:
                pageHelper.loadList(SupplyListFragment.this,content,what,args);
            break;
        }

    }

    /**
     * Uses request code 0 so onResult sends the reply to the PageLoader. Parameter names and
     * values are paired by position, so both arrays must keep the same order and length.
     */
    @Override
    public void loadData(){
        requestByType(ApiUrls.buildUrl("listSupply"),0,new ParamMap(new String[]{"class_id","region_id","sort_type","list_type","user_token","page"},
                new String[]{classId,regionId,sortType,listType,getUserToken(),pageHelper.getPage()}));
    }
    @Override
    public void initTitle() {
      setBarTitle("供应大厅");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_supply;
    }
    /**
     * Attention rows open CompanyListFrag with the row's company_id for a result with code 1;
     * supply rows launch ShoppingAct hosting GoodsDetailFrag with the post_id and s_type "1".
     */
    public void onItemClick(Map<String, Object> item, View view, int section, long row, int type) {
        if (currentType==attentionType){
            startFragmentForResult(new CompanyListFrag().withArguments(new String[]{"s_company_id"},new Object[]{item.get("company_id")}),1);
        }else {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_post_id", "s_type"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, item.get("post_id"), "1"}, false);
        }
    }
    /**
     * Price and date columns each cycle through three views: idle, drop and rise. The visible view
     * shows the current order; for price, idle to drop sorts price_desc, drop to rise sorts
     * price_asc, and rise back to drop sorts price_desc. Choosing one column resets the other to
     * idle. Every sort choice returns to supply rows, clears listType and reloads.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Popup id 1 is the filter popup, built in onCreatePopup and shown in onPopupShown.
            case R.id.lin_supply_filter:
                 showPopup(1);
                 // The filter returns to supply rows. Leaving the company or follow list reloads
                 // at once; otherwise the list reloads when the filter popup is confirmed.
                 currentType=supplyType;
                 if (listType!=null){
                     listType=null;
                     reload();
                 }
               break;
            // First tap on the date column: shows its drop view, resets price to idle and greys
            // the price label, then sorts newest first.
            case R.id.lin_date_filter:
                setViewVisibility(R.id.lin_date_filter,View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop,View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter,View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter_drop,View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise,View.GONE);
                setViewTextColor(R.id.tv_price_filter,getResColor(R.color.color_333333));
                currentType=supplyType;
                listType=null;
                sortType="time_desc";
                reload();
                break;
            // First tap on the price column: shows its drop view, resets the date column to idle,
            // then sorts highest price first.
            case R.id.lin_price_filter:
                setViewVisibility(R.id.lin_price_filter,View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop,View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter,View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter_drop,View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise,View.GONE);
                currentType=supplyType;
                listType=null;
                sortType="price_desc";
                reload();
                 break;
            // Drop visible means descending now, so this tap switches to ascending and shows the
            // rise view.
            case R.id.lin_price_filter_drop:
                setViewVisibility(R.id.lin_price_filter_drop,View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise,View.VISIBLE);
                currentType=supplyType;
                listType=null;
                sortType="price_asc";
                reload();
               break;
            case R.id.lin_date_filter_drop:
                setViewVisibility(R.id.lin_date_filter_drop,View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise,View.VISIBLE);
                currentType=supplyType;
                listType=null;
                sortType="time_asc";
                reload();
                break;
            // Rise visible means ascending now, so this tap returns to descending and shows the
            // drop view again.
            case R.id.lin_price_filter_rise:
                setViewVisibility(R.id.lin_price_filter_rise,View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop,View.VISIBLE);
                currentType=supplyType;
                listType=null;
                sortType="price_desc";
                reload();
                break;
            case R.id.lin_date_filter_rise:
                setViewVisibility(R.id.lin_date_filter_rise,View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop,View.VISIBLE);
                currentType=supplyType;
                listType=null;
                sortType="time_desc";
                reload();
                break;
            // Passes the dropdown index matching listType: 1 for company, 2 for follow, 0
            // otherwise; onPopupShown uses it to preselect the entry at that position in
            // sortItems.
            case R.id.lin_supply_drop_down:
                if(listType!=null&&listType.equals("company")) {
                    showPopup(2,null, 1);
                }else if(listType!=null&&listType.equals("follow")){
                    showPopup(2,null, 2);
                }else {
                    showPopup(2,null, 0);
                }
                break;
            // Before the first category response there is no dialog, so the tap requests "class"
            // with code 2 and onResult builds and shows the dialog.
            case R.id.lin_supply_cate:
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else{
                    request(ApiUrls.buildUrl("class"),null,2);
                }
                break;
            // Same as the category dialog, using the "region" request with code 3.
            case R.id.lin_supply_region:
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"),null,3);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Pull-to-refresh hands this fragment to the PageLoader to reset paging.
     */
    @Override
    public void onRefresh() {
        pageHelper.reset(this);
    }

    /**
     * The scroll arguments are not used; the page number comes from pageHelper inside loadData.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        loadData();
    }
    /**
     * Id 1 builds the filter popup, whose confirm sets classId and regionId from the returned map
     * and reloads, leaving sortType and listType unchanged. Id 2 builds the list-mode dropdown.
     * Any other id yields null.
     */
    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object data) {
        switch (id){
            case 1:
                return new FilterPopup(getContext()).setOnConfirmListener(new FilterPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(Map<String,Object> map) {
                        classId=DataUtil.toStr(map.get("class_id"));
                        regionId=DataUtil.toStr(map.get("region_id"));
                        reload();
                    }
                });
            case 2:
                final DropDownPopup popup=new DropDownPopup(getContext());
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked entry comes from sortItems; its name becomes the header
                        // text, and both sort columns return to idle while sortType keeps its last
                        // value.
                        Map<String,Object> item= (Map<String, Object>) parent.getItemAtPosition(position);
                        setViewText(R.id.tv_supply_list,item.get("name"));
                        setViewVisibility(R.id.lin_price_filter_drop,View.GONE);
                        setViewVisibility(R.id.lin_price_filter_rise,View.GONE);
                        setViewVisibility(R.id.lin_price_filter,View.VISIBLE);
                        setViewVisibility(R.id.lin_date_filter_drop,View.GONE);
                        setViewVisibility(R.id.lin_date_filter_rise,View.GONE);
                        setViewVisibility(R.id.lin_date_filter,View.VISIBLE);
                        // Entry id picks the row type and the list_type sent to the server; ids
                        // other than "1" to "3" change nothing and only dismiss.
                        switch (DataUtil.toStr(item.get("id"))){
                            case "1":
                                currentType=supplyType;
                                listType=null;
                                reload();
                                break;
                            case "2":
                                currentType=attentionType;
                                listType="company";
                                reload();
                                break;
                            case "3":
                                currentType=attentionType;
                                listType="follow";
                                reload();
                                break;
                        }
                        // Dismisses after every selection, whether or not the id matched.
                        popup.dismiss();
                    }
                });
                return popup;
        }
        return null;
    }

    /**
     * Id 1 shows the filter popup over the root view; id 2 sets the entries each time, preselects
     * the index passed in as data, and anchors the dropdown under its header.
     */
    @Override
    protected void onPopupShown(int id, PopupWindow popup, Bundle args, Object data){
        switch (id){
            case 1:
                ((FilterPopup)popup).show(getRootView());
                break;
            case 2:
                ((DropDownPopup)popup).setItems(sortItems);
                ((DropDownPopup)popup).selectItem(DataUtil.toInt(data));
                ((DropDownPopup)popup).show(findView(R.id.lin_supply_drop_down));
                break;
        }
    }

    /**
     * Replaces the base empty layout with one showing a crying face and a no-data message.
     */
    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView=getEmptyView();
        ImageView iv_empty2 = emptyView.findViewById(R.id.iv_empty);
        iv_empty2.setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无数据");
    }
    /**
     * Builds the category dialog from the parsed tree, anchored at the bottom with size 0.67 by 1,
     * and shows it; the listener is attached after show.
     */
    private void showCategoryDialog(){
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryBean.getResult())
                .setSize(0.67,1)
                .setGravity(Gravity.BOTTOM)
                .build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onReset() {
            }

            // Sets classId to the chosen node, shows the last path name in the highlight colour
            // and reloads. pathNames must hold at least one name.
            @Override
            public void onSelected(List<String> pathNames, String path, String id) {
                classId=id;
                ((TextView) findView(R.id.tv_supply_cate)).setText(pathNames.get(pathNames.size()-1));
                ((TextView) findView(R.id.tv_supply_cate)).setTextColor(ContextCompat.getColor(getContext(),R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView)findView(R.id.iv_cate), ImageLoader2.ImageSource.DRAWABLE);
                reload();
            }
        });
    }
    /**
     * Builds the region dialog from the parsed region list, anchored at the bottom with ratio 0.67
     * by 1, and shows it before attaching its listener.
     */
    private void showRegionDialog(){
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择区域")
                .setItems(addressBean.getMsg())
                .setRatio(0.67,1)
                .setGravity(Gravity.BOTTOM)
                .build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onReset() {

            }

            // Sets regionId to the chosen node, shows the last path name in the highlight colour
            // and reloads; pathNames must not be empty.
            @Override
            public void onSelected(List<String> pathNames, String path, String id) {
                regionId=id;
                ((TextView) findView(R.id.tv_supply_region)).setText(pathNames.get(pathNames.size()-1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView)findView(R.id.iv_address), ImageLoader2.ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_supply_region)).setTextColor(ContextCompat.getColor(getContext(),R.color.color_24c360));
                reload();
            }
        });
    }
    /**
     * Dismisses any dialog still showing and drops both references after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryDialog != null) {
            if (categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
            categoryDialog = null;
        }
        if (regionDialog != null) {
            if (regionDialog.isShowing()) {
                regionDialog.dismiss();
            }
            regionDialog = null;
        }
    }
}
