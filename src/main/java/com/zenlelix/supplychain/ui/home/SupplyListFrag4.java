/*
 * Shows a refreshable, paged list of supply posts or companies fetched from the "likeListSupply"
 * endpoint, narrowed by category, region, sort order and list type. Header taps, the drop-down
 * popup and the two picker dialogs change the shared fields sortOrder, categoryCode, regionCode,
 * filterType and viewType, then call reloadList. loadData sends those fields with the page number
 * from presenter. onResult routes replies by request code: 1 goes to presenter.loadList, while 2
 * and 3 parse category or region data and build the matching dialog. viewType chooses the row
 * layout, the binding branch and the click target for every row at once.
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
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.net.ParamMap;
import com.quavitec.common.EmptyCheck;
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

/**
 * 供应商列表
 */
public class SupplyListFrag4 extends RefreshRecyclerFragment implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * Row view-type codes. getItemType maps 10 to the supply layout and every other value to the
     * attention layout.
     */
    private int supplyViewType = 10;//供应信息列表
    private int attentionViewType = 15;//关注的供应商列表
    /**
     * Changed only by the drop-down popup: option "1" sets the supply code, options "2" and "3"
     * set the attention code. onItemClick also reads it to choose where a tap leads.
     */
    private int viewType = supplyViewType;
    /**
     * Null until a price or date header is tapped. After that it holds one of "price_desc",
     * "price_asc", "time_desc" or "time_asc", and is sent as sort_type. Picking a drop-down entry
     * does not change it.
     */
    private String sortOrder;//排序方式
    /**
     * Set from the category dialog's classCode and sent as class_id. Null until a category is
     * picked.
     */
    private String categoryCode;//分类编号
    /**
     * Set from the region dialog's regionCode and sent as region_id. Null until a region is
     * picked.
     */
    private String regionCode;//地区
    /**
     * Built on the first reply to request code 2 and reused on later taps. onDestroy dismisses it
     * and sets it back to null.
     */
    private CategoryDialog categoryDialog;//分类
    private CategoryBean categoryBean;
    private AddressBean addressBean;
    private AddressPickerDialog regionDialog;//地区
    private String listType = "2";//默认进来就是商家列表
    /**
     * Holds null, "company" or "follow". It is sent as list_type, and onClick reads it to pick
     * which drop-down entry starts selected.
     */
    private String filterType;//公司，还是关注列表，null代表是全部，正常
    /**
     * Built once in initData with three entries whose ids are "1", "2" and "3", in that order.
     */
    private List<Map<String, Object>> sortOptions;//排序选项
    /**
     * Supplies the page number for each request and handles the list reply for request code 1.
     */
    private PageLoader presenter;


    /**
     * The base class passes rows as Object. Each row is cast to a Map, so the list data must be
     * maps.
     */
    @Override
    protected void onBindItem(Object data, RecyclerViewHolder holder, int position) {
        bindItem((Map) data, holder, position);
    }

    /**
     * Casts the row the same way and passes it to resolveItemType.
     */
    @Override
    protected int getItemViewType(int position, Object data) {
        return resolveItemType(position, (Map) data);
    }

    /**
     * Ignores position and data and returns the current viewType. So every row of a load gets the
     * same layout, and changing viewType before reloadList switches all rows at once.
     */
    protected int resolveItemType(int position, Map<String, Object> data) {
        return viewType;
    }

    /**
     * Example: itemType 10 returns lay_supply_item, 15 returns lay_attention_item. Any other value
     * also falls to the attention layout.
     */
    @Override
    public int getItemType(int itemType) {
        if (itemType == supplyViewType) {
            return R.layout.lay_supply_item;
        } else {
            return R.layout.lay_attention_item;
        }
    }

    /**
     * Branches on the holder's own view type, not the viewType field, so each row fills the views
     * its layout actually has. Because holders are reused, every badge and level icon is set in
     * both directions so a row never keeps the previous row's state.
     */
    protected void bindItem(Map<String, Object> data, RecyclerViewHolder holder, int position) {
        //绑定数据
        if (holder.getItemViewType() == supplyViewType) {
            //供应信息列表
            ImageLoader2.getInstance().load(data.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm),
                    ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
            //设置用户等级
            switch (DataUtil.toInt(data.get("group_name"))) {
                // group_name is read as an int. Only 1 to 9 load a level icon; any other value
                // clears iv_level.
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    // Clearing the drawable here stops a reused holder from showing the level icon
                    // of the row it showed before.
                    break;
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
            }
            // class_path_name_str is split on single spaces. Up to three segments are kept, each
            // followed by "-". With more than three, only the first and the last two are kept.
            // Example: "A B C D" gives "A-C-D-". An empty string splits into one empty segment,
            // which gives a lone "-".
            String[] temp = DataUtil.asString(data.get("class_path_name_str")).split(" ");
            StringBuilder str = new StringBuilder();
            if (temp.length <= 3) {
                for (String s : temp) {
                    str.append(s);
                    str.append("-");
                }
            } else {
                str.append(temp[0] + "-");
                str.append(temp[temp.length - 2] + "-");
                str.append(temp[temp.length - 1] + "-");
            }
            // The shortened category path goes in front of the post title. Example: "A-C-D-" plus
            // "Rice" shows "A-C-D-Rice".
            holder.setText(R.id.tv_supply_goods_name, str + DataUtil.asString(data.get("post_title")));
            // Only the exact string "1" shows the badge. Any other value hides it with GONE, so it
            // takes no layout space.
            if (DataUtil.asString(data.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
            }
            // Same rule for the verified badge: "1" shows it, anything else removes it.
            if (DataUtil.asString(data.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.GONE);
            }
            holder.setText(R.id.tv_supply_firm_name, data.get("company_name"));
            holder.setText(R.id.tv_supply_price, data.get("supply_price"));
            // Appends the unit to the currency prefix. Example: unit_name "kg" shows "元/kg".
            holder.setText(R.id.tv_supply_unit_name, String.format("元/%s", data.get("unit_name")));
            holder.setText(R.id.tv_supply_phone, data.get("default_phone"));
            // When region_value contains a space, only the text before the first space is shown.
            // Example: "P C" shows "P". A limit of -1 keeps empty trailing parts, so the split
            // always yields at least two elements here. A value with no space is shown whole.
            if (DataUtil.asString(data.get("region_value")).contains(" ")) {
                String[] tempStr = DataUtil.asString(data.get("region_value")).split(" ", -1);
                String province = tempStr[0];//省
                String city = tempStr[1];//市
                holder.setText(R.id.tv_supply_address, province);
            } else {
                holder.setText(R.id.tv_supply_address, data.get("region_value"));
            }
            // The post's own contacts_user wins. company_contacts_user is used only when
            // contacts_user is empty. Either name longer than four characters is cut to its first
            // four plus "...". Example: "ABCDEF" shows "ABCD...".
            if (!EmptyCheck.allEmpty(new Object[]{data.get("contacts_user")})) {
                if (DataUtil.asString(data.get("contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.asString(data.get("contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, data.get("contacts_user"));
                }
            } else {
                if (DataUtil.asString(data.get("company_contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.asString(data.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, data.get("company_contacts_user"));
                }
            }

            // post_refresh_time is converted to a date and shown as month and day only.
            holder.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toDate(data.get("post_refresh_time")), "MM-dd"));
        } else {
            // Attention rows show the company logo from HTTP. ic_default_avatar is passed for both
            // fallback drawable slots.
            ImageLoader2.getInstance().load(data.get("company_logo"), (ImageView) holder.getView(R.id.iv_attention), ImageSource.HTTP,
                    new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            holder.setText(R.id.tv_attention_company, data.get("company_name"));
            // Same level mapping as the supply branch. The default case clears the icon for the
            // same reuse reason.
            switch (DataUtil.toInt(data.get("group_name"))) {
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

            // Unlike the supply branch, the contact name and phone here are not shortened and have
            // no fallback field.
            holder.setText(R.id.tv_attention_contact_name, data.get("company_contacts_user"));
            holder.setText(R.id.tv_attention_phone_num, data.get("company_contacts_phone"));
            // Same province-only rule as the supply branch.
            if (DataUtil.asString(data.get("region_value")).contains(" ")) {
                String[] tempStr = DataUtil.asString(data.get("region_value")).split(" ", -1);
                String province = tempStr[0];//省
                String city = tempStr[1];//市
                holder.setText(R.id.tv_attention_address, province);
            } else {
                holder.setText(R.id.tv_attention_address, data.get("region_value"));
            }
            // The verified badge shows only when company_state is "1".
            if (DataUtil.asString(data.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.GONE);
            }
            //设置评分
            ((RatingBar) (holder.getView(R.id.rb_evaluation_indicator))).setRating(DataUtil.toFloat(data.get("company_star")));
        }
    }

    @Override
    protected void initData(Bundle bd) {
        // loadData goes through presenter, so it is created before super.initData in case the base
        // setup already starts a load.
        presenter = new PageLoader();
        // Runs the base setup after presenter exists. The listeners and binder are then attached,
        // so refresh and item binding reach this class.
        super.initData(bd);
        setRefreshListener(this);
        setItemBinder(this);
        //初始化排序选项
        sortOptions = new ArrayList<>();
        // Each option is a map with a display "name" and an "id". The drop-down listener switches
        // on the id, so ids must stay "1", "2" and "3".
        Map<String, Object> comprehensive = new HashMap<>();
        comprehensive.put("name", "综合排序");
        comprehensive.put("id", "1");
        sortOptions.add(comprehensive);
        Map<String, Object> shoppingList = new HashMap<>();
        shoppingList.put("name", "商家列表");
        shoppingList.put("id", "2");
        sortOptions.add(shoppingList);
        Map<String, Object> focusList = new HashMap<>();
        focusList.put("name", "关注列表");
        focusList.put("id", "3");
        sortOptions.add(focusList);
        // All nine header views send taps to onClick: the three price states, the three date
        // states, the list-type drop-down, and the category and region pickers.
        setOnClickListenerByIds(this, new int[]{R.id.lin_price_filter, R.id.lin_price_filter_drop, R.id.lin_price_filter_rise,
                R.id.lin_date_filter, R.id.lin_date_filter_drop, R.id.lin_date_filter_rise, R.id.lin_supply_drop_down,
                R.id.lin_supply_cate, R.id.lin_supply_region});
    }

    /**
     * Pull-to-refresh is handed to presenter.reset with this fragment.
     */
    @Override
    public void onRefresh() {
        presenter.reset(this);
    }

    /**
     * The page arguments are ignored. loadData takes the page from presenter.getPage().
     */
    @Override
    public void loadMore(int lastPage, int currentPage) {
        loadData();
    }

    /**
     * Replaces the empty layout, then sets the crying-face image and the "no data" text on its
     * views.
     */
    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无数据");
    }

    /**
     * Returns false for every data size.
     */
    @Override
    protected boolean isEmptyViewEnabled(int dataSize) {
        return false;
    }

    /**
     * Request codes: 1 is a list page, 2 is category data, 3 is region data. Other codes are
     * ignored.
     */
    @Override
    public void onResult(String content, int reqCode, Object... param) {
        switch (reqCode) {
            case 1:
                presenter.loadList(this, content, reqCode, param);
                break;
            case 2:
                // Code 2 is sent only while categoryDialog is null, so this builds the dialog and
                // shows it for the first time.
                categoryBean = new Gson().fromJson(content, CategoryBean.class);
                showCategoryDialog();
                break;
            case 3:
                // Same pattern for regions with request code 3.
                addressBean = new Gson().fromJson(content, AddressBean.class);
                showRegionDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void showFailure(String content, int reqCode, Object... param) {
        // Passes failures to the base class unchanged, for every request code.
        super.showFailure(content, reqCode, param);
    }

    /**
     * 加载供应商列表
     */
    @Override
    public void loadData() {
        // Uses request code 1, which onResult hands to presenter.loadList.
        request(ApiUrls.buildUrl("likeListSupply"), 0, new ParamMap(new String[]{"class_id", "region_id", "sort_type", "list_type", "user_token", "page"},
                new String[]{categoryCode, regionCode, sortOrder, filterType, getUserToken(), presenter.getPage()}), 1);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initView() {

    }

    /**
     * Returns false, so this list does not use the base class cache.
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_rec_supply;
    }

    /**
     * Every row can be selected, whatever its position.
     */
    protected boolean isSelectable(int position) {
        return true;
    }

    /**
     * Chooses the target from the viewType field. Attention rows open the company fragment with
     * company_id. Supply rows open the goods detail fragment with post_id and type "1". Both go
     * through ShoppingAct, with the fragment class passed as an extra.
     */
    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long viewId, int itemType) {
        if (viewType == attentionViewType) {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"},
                    new Object[]{"key_ultimate_frag_jump", CompanyListFrag.class, item.get("company_id")}, false);
        } else {
            //供应商综合排序跳商品详情
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_post_id", "s_type"},
                    new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, item.get("post_id"), "1"}, false);
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle params, Object result) {
        // Only id 2 builds a popup, the list-type drop-down. Any other id returns null.
        switch (id) {
            case 2:
                DropDownPopup dropDown = new DropDownPopup(getContext());
                dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is one of the sortOptions maps set in onPopupShown.
                        Map<String, Object> object = (Map<String, Object>) parent.getItemAtPosition(position);
                        setViewText(R.id.tv_supply_list, object.get("name"));
                        //重置价格和日期排序图标
                        setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_price_filter, View.VISIBLE);
                        setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                        // "1" shows supply rows with no list_type. "2" shows attention rows for
                        // companies, and "3" shows attention rows for followed entries. The sort
                        // icons above are reset to neutral, but sortOrder keeps its value. An
                        // unknown id changes nothing and does not reload.
                        switch (DataUtil.asString(object.get("id"))) {
                            case "1":
                                viewType = supplyViewType;
                                filterType = null;//全部
                                reloadList();
                                break;
                            case "2":
                                viewType = attentionViewType;
                                filterType = "company";//公司
                                reloadList();
                                break;
                            case "3":
                                viewType = attentionViewType;
                                filterType = "follow";//关注
                                reloadList();
                                break;
                            default:
                                break;
                        }
                        // The popup is dismissed after any selection, even an unknown id.
                        dropDown.dismiss();
                    }
                });
                return dropDown;
            default:
                return null;
        }
    }

    @Override
    protected void onPopupShown(int id, PopupWindow popupWindow, Bundle params, Object result) {
        // The index passed from onClick selects the matching entry in sortOptions, so the order
        // built in initData (1 overall, 2 merchants, 3 followed) must stay in step with the 0, 1,
        // 2 chosen from filterType.
        switch (id) {
            case 2:
                DropDownPopup dropDown = (DropDownPopup) popupWindow;
                dropDown.setItems(sortOptions);
                // result is the third argument given to showPopup in onClick, turned back into an
                // int index.
                dropDown.selectItem(DataUtil.toInt(result));
                dropDown.show(findView(R.id.lin_supply_drop_down));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The price and date headers each cycle through three views. Neutral leads to descending,
        // descending to ascending, and ascending back to descending. Tapping one header's neutral
        // view resets the other header to neutral.
        switch (v.getId()) {
            case R.id.lin_supply_drop_down:
                //提供排序条件
                if (filterType != null && filterType.equals("company")) {
                    showPopup(2, null, 1);
                } else if (filterType != null && filterType.equals("follow")) {
                    showPopup(2, null, 2);
                } else {
                    showPopup(2, null, 0);
                }
                break;
            case R.id.lin_date_filter:
                // Example: the first tap on the date header sets "time_desc" and shows the drop
                // icon. The next tap shows the rise icon and sets "time_asc".
                setViewVisibility(R.id.lin_date_filter, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter, View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                setViewTextColor(R.id.tv_price_filter, getResColor(R.color.color_333333));
                sortOrder = "time_desc";
                reloadList();
                break;
            case R.id.lin_date_filter_drop:
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.VISIBLE);
                sortOrder = "time_asc";
                reloadList();
                break;
            case R.id.lin_date_filter_rise:
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                sortOrder = "time_desc";
                reloadList();
                break;
            // Same cycle for price, starting at "price_desc". The date header returns to neutral.
            case R.id.lin_price_filter:
                setViewVisibility(R.id.lin_price_filter, View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop, View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                sortOrder = "price_desc";
                reloadList();
                break;
            case R.id.lin_price_filter_drop:
                setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise, View.VISIBLE);
                sortOrder = "price_asc";
                reloadList();
                break;
            case R.id.lin_price_filter_rise:
                setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop, View.VISIBLE);
                sortOrder = "price_desc";
                reloadList();
                break;
            // The first tap requests category data with code 2, and onResult builds the dialog.
            // Later taps reuse the dialog without a request.
            case R.id.lin_supply_cate:
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 2);
                }
                break;
            // Same lazy pattern for regions with request code 3.
            case R.id.lin_supply_region:
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 3);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示分类
     */
    private void showCategoryDialog() {
        // Built from categoryBean's result list, sized 0.6 by 1.0 and anchored to the bottom.
        categoryDialog = new CategoryDialog.Builder(getContext())
                .setLayout(R.layout.lay_dialog_category)
                .setTitle("请选择分类")
                .setItems(categoryBean.getResult())
                .setSize(0.6, 1.0)
                .setGravity(Gravity.BOTTOM).build();
        categoryDialog.show();
        // The listener is attached right after the dialog is first shown.
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> displayNameList, String classCodePath, String classCode) {
                // Stores the leaf classCode for class_id, then shows the last display name in
                // green with the down arrow. The list then reloads with the new filter.
                categoryCode = classCode;
                ((TextView) findView(R.id.tv_supply_cate)).setText(displayNameList.get(displayNameList.size() - 1));
                ((TextView) findView(R.id.tv_supply_cate)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_cate), ImageSource.DRAWABLE);
                reloadList();
            }

            // Reset does nothing, so categoryCode keeps its last value.
            @Override
            public void onReset() {
            }
        });
    }

    /**
     * 显示地区
     */
    private void showRegionDialog() {
        // Built from addressBean's message list, with the same size and bottom anchor as the
        // category dialog.
        regionDialog = new AddressPickerDialog.Builder(getContext())
                .setContentLayout(R.layout.lay_dialog_category)
                .setTitle("请选择区域")
                .setItems(addressBean.getMsg())
                .setRatio(0.6, 1.0)
                .setGravity(Gravity.BOTTOM).build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> displayNameList, String mergerNamePath, String regionCode) {
                // The outer reference is needed because the regionCode parameter hides the field
                // of the same name.
                SupplyListFrag4.this.regionCode = regionCode;
                ((TextView) findView(R.id.tv_supply_region)).setText(displayNameList.get(displayNameList.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, (ImageView) findView(R.id.iv_address), ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_supply_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                // Reloads so the next request sends the new region_id.
                reloadList();
            }

            // Reset does nothing, so regionCode keeps its last value.
            @Override
            public void onReset() {
            }
        });
    }

    @Override
    public void onDestroy() {
        // After the base teardown, each dialog is dismissed if showing and set to null, so a later
        // tap requests the data again and builds a new dialog.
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
