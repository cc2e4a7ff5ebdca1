/*
 * Shows a list of supply or buy posts for one category, with sort buttons, a filter popup, region
 * and category pickers and a drop-down of three tabs that switches to company or followed-company
 * lists. initView takes the starting category id from the arguments, and initData builds the tab
 * entries and wires the click listeners. Each click or popup choice updates the shared fields
 * sortType, classId, regionId, supplyMode, listType and tabIndex, then sends a request tagged with
 * a request code. onResult routes on that code, either feeding the "result" list to setListData or
 * building a picker dialog. listType decides the view type, layout and bindItem branch of every
 * row, so it must be correct by the time setListData runs.
 */
package com.zenlelix.supplychain.ui.category;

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
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.CompanyListFrag;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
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
 * Acts as its own click listener, load-more listener, refresh listener and item binder. initData
 * registers it as the binder, and bindItem fills each row from one response map.
 */
public class GoodsListFrag extends RefreshRecyclerFragment implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {

    /**
     * Serves both as a list mode and as a RecyclerView view type. getItemType maps it to the
     * supply row layout, and onItemClick sends s_type "1" for it.
     */
    private int TYPE_SUPPLY = 10;

    /**
     * View type and list mode for buy posts. It is chosen when supplyMode is false, and
     * onItemClick sends s_type "2" for it.
     */
    private int TYPE_DEMAND = 5;

    /**
     * View type for the company and followed-company lists. It is set only in onResult for codes 7
     * to 10, after those lists arrive.
     */
    private int TYPE_ATTENTION = 15;

    /**
     * Holds three maps with keys name and id, where id runs "1" to "3". The same list is handed to
     * the drop-down each time it opens, and the id of the picked map selects the branch in the
     * popup's click handler.
     */
    private List<Map<String, Object>> tabs;

    /**
     * 清真 1
     */
    private int STATE_MUSLIM = 1;

    /**
     * Set from the JSON of request code 13 and read once, when showCategoryDialog builds the
     * dialog.
     */
    private CategoryBean categoryBean;

    /**
     * Set from the JSON of request code 12 and read once, when showRegionDialog builds the dialog.
     */
    private AddressBean addressBean;

    /**
     * Starts as the s_class_id argument. The category dialog and the filter popup replace it, and
     * every list request sends it as class_id.
     */
    private String classId;

    /**
     * Stays null until a sort button sets it to price_desc, price_asc, time_desc or time_asc.
     * Choosing a tab clears it back to null.
     */
    private String sortType;

    /**
     * Stays null until the region dialog or the filter popup sets it.
     */
    private String regionId;

    /**
     * Built on the first category tap, after the category tree arrives, and reused on later taps.
     * onDestroy dismisses it and clears it.
     */
    private CategoryDialog categoryDialog;

    /**
     * Built on the first region tap once the region data has loaded, then reused. onDestroy
     * dismisses it and clears it.
     */
    private AddressPickerDialog regionDialog;

    /**
     * Chooses the endpoint for every list request: true uses listSupply, false uses buyList. Only
     * the two display buttons in onClick change it.
     */
    private boolean supplyMode = true;

    /**
     * Every row takes this value as its view type, so changing it changes which layout and
     * bindItem branch the rows use.
     */
    private int listType = TYPE_SUPPLY;

    /**
     * Position 0, 1 or 2 of the selected tab. showPopup passes it so the drop-down marks the
     * current entry, and loadData reads 2 as the followed list.
     */
    private int tabIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_goods_list;
    }

    /**
     * Casts the framework's untyped row data to a map and hands it to bindItem.
     */
    @Override
    protected void onBindItem(Object data, RecyclerViewHolder vh, int position) {
        bindItem((Map<String, Object>) data, vh, position);
    }

    /**
     * Turns a view type into a row layout. Any value other than 10 or 5 falls through to the
     * attention layout, so 15 gets lay_attention_item.
     */
    @Override
    public int getItemType(int viewType) {
        if (viewType == TYPE_SUPPLY) {
            return R.layout.lay_supply_item;
        } else if (viewType == TYPE_DEMAND) {
            return R.layout.lay_demand_item;
        } else {
            return R.layout.lay_attention_item;
        }
    }

    /**
     * The type is read for each position as rows are laid out. Rows that are already bound keep
     * their layout until they are bound again.
     */
    @Override
    protected int getItemViewType(int position, Object data) {
        return getListType(position, (Map<String, Object>) data);
    }

    /**
     * Ignores position and data, so all rows share the current listType. Because it is protected,
     * a subclass can override it to vary the type per row.
     */
    protected int getListType(int position, Map<String, Object> data) {
        return listType;
    }

    /**
     * A supply or buy row opens the post detail inside ShoppingAct with its post_id. A company row
     * starts CompanyListFrag for result with request code 1.
     */
    public void onItemClick(Map<String, Object> data, View view, int position, long itemId, int viewType) {
        if (listType == TYPE_SUPPLY) {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"},
                    new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, "1", data.get("post_id")}, false);
        } else if (listType == TYPE_DEMAND) {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"},
                    new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, "2", data.get("post_id")}, false);
        } else if (listType == TYPE_ATTENTION) {
            startFragmentForResult(new CompanyListFrag().withArguments(new String[]{"s_company_id"}, new Object[]{data.get("company_id")}), 1);
        }
    }

    /**
     * Sends the current sortType, classId and regionId. Fields not yet chosen are still null. The
     * endpoint follows supplyMode, and the company and followed lists reload as themselves (codes 7
     * to 10).
     */
    @Override
    public void loadData() {
        if (listType == TYPE_ATTENTION) {
            // The third tab (tabIndex 2) reloads the followed list. With supplyMode on, the
            // followed list gives code 7 + 1 = 8, and the buy-side company list gives 9 + 0 = 9.
            boolean follow = tabIndex == 2;
            // The user token is sent only for the followed list. For the company list that slot is
            // null.
            request(ApiUrls.buildUrl(supplyMode ? "listSupply" : "buyList"), 0, new ParamMap(new String[]{"list_type", "user_token", "sort_type", "class_id", "region_id"},
                    new String[]{follow ? "follow" : "company", follow ? getUserToken() : null, sortType, classId, regionId}), (supplyMode ? 7 : 9) + (follow ? 1 : 0));
        } else if (supplyMode) {
            requestByType(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}));
        } else {
            requestByType(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}));
        }
    }

    @Override
    protected void initView() {
        // Uses the s_class_name argument as the bar title.
        setBarTitle(DataUtil.toStr(readArguments(new String[]{"s_class_name"}).get("s_class_name")));
        // Scopes the first load to the category passed in by the caller.
        classId = DataUtil.toStr(readArguments(new String[]{"s_class_id"}).get("s_class_id"));
    }

    @Override
    protected void initData(Bundle args) {
        // Lets the parent set up the list first. Only after that is this fragment registered as
        // the item binder.
        super.initData(args);
        setItemBinder(this);
        // The order of entries here sets their position in the drop-down, and that position must
        // match tabIndex 0, 1 and 2.
        tabs = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("name", "综合排序");
        map.put("id", "1");
        tabs.add(map);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("name", "商家列表");
        map2.put("id", "2");
        tabs.add(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("name", "关注列表");
        map3.put("id", "3");
        tabs.add(map3);
        // All sort, filter, picker, tab and mode controls go to onClick.
        setOnClickListenerByIds(this, new int[]{R.id.tv_supply_list, R.id.btn_goods_list_supply_display, R.id.btn_goods_list_demand_display, R.id.lin_supply_filter,
                R.id.lin_price_filter, R.id.lin_price_filter_drop, R.id.lin_price_filter_rise, R.id.lin_date_filter, R.id.lin_date_filter_drop,
                R.id.lin_date_filter_rise, R.id.lin_supply_filter, R.id.lin_supply_region, R.id.lin_supply_cate});
    }

    /**
     * Picks the branch from the holder's view type rather than from listType. A holder created for
     * one mode is therefore filled with that mode's fields.
     */
    protected void bindItem(Map<String, Object> data, RecyclerViewHolder vh, int position) {
        if (vh.getItemViewType() == TYPE_SUPPLY) {
            // Loads the post image from HTTP with 4-unit rounded corners, using ic_image_square as
            // the fallback drawable.
            ImageLoader2.getInstance().load(data.get("default_image"), (ImageView) vh.findView(R.id.iv_supply_firm), ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
            // Maps group_name 1 to 9 to a level icon. Any other value clears iv_level.
            switch (DataUtil.toInt(data.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) vh.findView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // Shortens the class path. Three or fewer space-separated parts are all kept. With
            // more, only the first and the last two are kept. Each part gets a trailing "-" before
            // the title, so "A B C D E" with title T gives "A-D-E-T". An empty path splits into
            // one empty part, which gives "-T".
            String[] arr = DataUtil.toStr(data.get("class_path_name_str")).split(" ");
            StringBuilder sb = new StringBuilder();
            if (arr.length <= 3) {
                for (String a : arr) {
                    sb.append(a);
                    sb.append("-");
                }
            } else {
                sb.append(arr[0] + "-");
                sb.append(arr[arr.length - 2] + "-");
                sb.append(arr[arr.length - 1] + "-");
            }
            vh.setText(R.id.tv_supply_goods_name, sb + DataUtil.toStr(data.get("post_title")));
            // The halal tag shows only when islamic_state converts to STATE_MUSLIM.
            if (DataUtil.toInt(data.get("islamic_state")) == STATE_MUSLIM) {
                setViewVisibility(vh.findView(R.id.tv_supply_muslim), View.VISIBLE);
            } else {
                setViewVisibility(vh.findView(R.id.tv_supply_muslim), View.GONE);
            }
            // The verified tag shows only when company_state is the string "1".
            if (DataUtil.toStr(data.get("company_state")).equals("1")) {
                setViewVisibility(vh.findView(R.id.tv_supply_verified), View.VISIBLE);
            } else {
                setViewVisibility(vh.findView(R.id.tv_supply_verified), View.GONE);
            }
            vh.setText(R.id.tv_supply_firm_name, data.get("company_name"));
            vh.setText(R.id.tv_supply_price, data.get("supply_price"));
            // Shows the unit name behind a fixed currency-per prefix.
            vh.setText(R.id.tv_supply_unit_name, String.format("元/%s", data.get("unit_name")));
            vh.setText(R.id.tv_supply_phone, data.get("default_phone"));
            // A region with a space shows only the part before the first space, so "P C" shows
            // "P". Values without a space are shown whole.
            if (DataUtil.toStr(data.get("region_value")).contains(" ")) {
                String[] regions = DataUtil.toStr(data.get("region_value")).split(" ", -1);
                String province = regions[0];
                String city = regions[1];
                vh.setText(R.id.tv_supply_address, province);
            } else {
                vh.setText(R.id.tv_supply_address, data.get("region_value"));
            }
            // Prefers the post's own contact name and falls back to the company contact. Names
            // longer than four characters are cut to four plus "...", so six characters become
            // four followed by "...".
            if (!EmptyCheck.isEmpty(new Object[]{data.get("contacts_user")})) {
                if (DataUtil.toStr(data.get("contacts_user")).length() > 4) {
                    vh.setText(R.id.tv_supply_user, DataUtil.toStr(data.get("contacts_user")).substring(0, 4) + "...");
                } else {
                    vh.setText(R.id.tv_supply_user, data.get("contacts_user"));
                }
            } else {
                if (DataUtil.toStr(data.get("company_contacts_user")).length() > 4) {
                    vh.setText(R.id.tv_supply_user, DataUtil.toStr(data.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    vh.setText(R.id.tv_supply_user, data.get("company_contacts_user"));
                }
            }
            // Shows the refresh time as month and day only.
            vh.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toLong(data.get("post_refresh_time")), "MM-dd"));
        } else if (vh.getItemViewType() == TYPE_DEMAND) {
            // For buy posts, shows the company logo, with the default avatar given for both
            // fallback drawables.
            ImageLoader2.getInstance().load(data.get("company_logo"), (ImageView) vh.findView(R.id.iv_demand_firm), ImageSource.HTTP, new ImageConfig(getContext()),
                    R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            switch (DataUtil.toInt(data.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) vh.findView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            String[] arr = DataUtil.toStr(data.get("class_path_name_str")).split(" ");
            StringBuilder sb = new StringBuilder();
            if (arr.length <= 3) {
                for (String a : arr) {
                    sb.append(a);
                    sb.append("-");
                }
            } else {
                sb.append(arr[0] + "-");
                sb.append(arr[arr.length - 2] + "-");
                sb.append(arr[arr.length - 1] + "-");
            }
            vh.setText(R.id.tv_demand_goods_name, sb + DataUtil.toStr(data.get("post_title")));
            if (DataUtil.toInt(data.get("islamic_state")) == STATE_MUSLIM) {
                setViewVisibility(vh.findView(R.id.tv_demand_muslim), View.VISIBLE);
            } else {
                setViewVisibility(vh.findView(R.id.tv_demand_muslim), View.GONE);
            }
            if (DataUtil.toStr(data.get("company_state")).equals("1")) {
                setViewVisibility(vh.findView(R.id.tv_demand_verified), View.VISIBLE);
            } else {
                setViewVisibility(vh.findView(R.id.tv_demand_verified), View.GONE);
            }
            vh.setText(R.id.tv_demand_firm_name, data.get("company_name"));
            // Integer division truncates, so a post_weight of 2500 shows 2 and anything under 1000
            // shows 0.
            vh.setText(R.id.tv_demand_weight, DataUtil.toInt(data.get("post_weight")) / 1000);
            vh.setText(R.id.tv_demand_unit_name, data.get("unit_name"));
            vh.setText(R.id.tv_demand_phone, data.get("company_contacts_phone"));
            if (DataUtil.toStr(data.get("region_value")).contains(" ")) {
                String[] regions = DataUtil.toStr(data.get("region_value")).split(" ", -1);
                String province = regions[0];
                String city = regions[1];
                vh.setText(R.id.tv_demand_address, province);
            } else {
                vh.setText(R.id.tv_demand_address, data.get("region_value"));
            }
            // Buy rows take only the company contact, shortened by the same four-character rule as
            // supply rows.
            if (DataUtil.toStr(data.get("company_contacts_user")).length() > 4) {
                vh.setText(R.id.tv_demand_user, DataUtil.toStr(data.get("company_contacts_user")).substring(0, 4) + "...");
            } else {
                vh.setText(R.id.tv_demand_user, data.get("company_contacts_user"));
            }
            vh.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toLong(data.get("post_refresh_time")), "MM-dd"));
        } else if (vh.getItemViewType() == TYPE_ATTENTION) {
            // Company rows show the logo, name, level icon, contact, phone, province and verified
            // tag.
            ImageLoader2.getInstance().load(data.get("company_logo"), (ImageView) vh.findView(R.id.iv_attention), ImageSource.HTTP, new ImageConfig(getContext()),
                    R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            vh.setText(R.id.tv_attention_company, data.get("company_name"));
            switch (DataUtil.toInt(data.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) vh.findView(R.id.iv_level), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) vh.findView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // The company contact name is shown without the four-character cut.
            vh.setText(R.id.tv_attention_contact_name, data.get("company_contacts_user"));
            vh.setText(R.id.tv_attention_phone_num, data.get("company_contacts_phone"));
            if (DataUtil.toStr(data.get("region_value")).contains(" ")) {
                String[] regions = DataUtil.toStr(data.get("region_value")).split(" ", -1);
                String province = regions[0];
                String city = regions[1];
                vh.setText(R.id.tv_attention_address, province);
            } else {
                vh.setText(R.id.tv_attention_address, data.get("region_value"));
            }
            if (DataUtil.toStr(data.get("company_state")).equals("1")) {
                setViewVisibility(vh.findView(R.id.tv_attention_verified), View.VISIBLE);
            } else {
                setViewVisibility(vh.findView(R.id.tv_attention_verified), View.GONE);
            }
            // The star rating comes from company_star converted to a float.
            RatingBar rb = vh.findView(R.id.rb_evaluation_indicator);
            rb.setRating(DataUtil.toFloat(data.get("company_star")));
        }
    }

    @Override
    public void onResult(String response, int requestCode, Object... args) {
        switch (requestCode) {
            // Codes 1 to 6 come from the sort buttons, the buy-mode switch and the first tab. Each
            // puts the "result" list into setListData with true, whatever listType is.
            case 1:
                if (listType == TYPE_SUPPLY) {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                } else {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                }
                break;
            case 2:
                if (listType == TYPE_SUPPLY) {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                } else {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                }
                break;
            case 3:
                if (listType == TYPE_SUPPLY) {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                } else {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                }
                break;
            case 4:
                if (listType == TYPE_SUPPLY) {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                } else {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                }
                break;
            case 5:
                setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                break;
            case 6:
                if (listType == TYPE_SUPPLY) {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                } else {
                    setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                }
                break;
            // Codes 7 to 10 are the supply company, supply followed, buy company and buy followed
            // lists. listType switches to attention only here, when the response arrives, so rows
            // bind with the company layout. Until then the old listType stays in place.
            case 7:
                listType = TYPE_ATTENTION;
                List<Map<String, Object>> dataList2 = (List<Map<String, Object>>) JsonUtil.parse(response).get("result");
                // An empty result calls initEmptyView and skips setListData.
                if (!EmptyCheck.isEmpty(dataList2)) {
                    setListData(dataList2, true);
                } else {
                    initEmptyView();
                }
                break;
            case 8:
                listType = TYPE_ATTENTION;
                List<Map<String, Object>> dataList1 = (List<Map<String, Object>>) JsonUtil.parse(response).get("result");
                if (!EmptyCheck.isEmpty(dataList1)) {
                    setListData(dataList1, true);
                } else {
                    initEmptyView();
                }
                break;
            case 9:
                listType = TYPE_ATTENTION;
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) JsonUtil.parse(response).get("result");
                if (!EmptyCheck.isEmpty(dataList)) {
                    setListData(dataList, true);
                } else {
                    initEmptyView();
                }
                break;
            case 10:
                listType = TYPE_ATTENTION;
                List<Map<String, Object>> dataList10 = (List<Map<String, Object>>) JsonUtil.parse(response).get("result");
                if (!EmptyCheck.isEmpty(dataList10)) {
                    setListData(dataList10, true);
                } else {
                    initEmptyView();
                }
                break;
            // Region data is parsed with Gson into AddressBean. The dialog is built only after it
            // arrives, which is why the first region tap shows nothing until this response.
            case 12:
                addressBean = new Gson().fromJson(response, AddressBean.class);
                showRegionDialog();
                break;
            // Category data is parsed into CategoryBean, and the dialog is shown once it is ready.
            case 13:
                categoryBean = new Gson().fromJson(response, CategoryBean.class);
                showCategoryDialog();
                break;
            // Any other code also parses the "result" list.
            default:
                setListData((List<Map<String, Object>>) JsonUtil.parse(response).get("result"), true);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    public void onLoadMore() {

    }

    /**
     * Tag 1 builds the filter popup and tag 2 builds the tab drop-down. Any other tag returns
     * null.
     */
    @Override
    protected PopupWindow onCreatePopup(int tag, Bundle args, Object popupData) {
        switch (tag) {
            case 1:
                return new FilterPopup(getContext()).setOnConfirmListener(new FilterPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(Map<String, Object> map) {
                        // Confirming replaces both classId and regionId with the popup's values.
                        // loadData then reloads with the current sortType, listType and endpoint.
                        classId = DataUtil.toStr(map.get("class_id"));
                        regionId = DataUtil.toStr(map.get("region_id"));
                        loadData();
                    }
                });
            case 2:
                DropDownPopup popup = new DropDownPopup(getContext());
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long itemId) {
                        // The clicked entry is one of the tab maps set in onPopupShown.
                        Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(index);
                        setViewText(R.id.tv_supply_list, data.get("name"));
                        // Returns both sort buttons to their neutral state, because a tab change
                        // drops the sort order.
                        setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_price_filter, View.VISIBLE);
                        setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                        setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                        setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                        // Cleared so that later loadData calls send no sort order until a sort
                        // button is pressed again.
                        sortType = null;
                        switch (DataUtil.toStr(data.get("id"))) {
                            case "1":
                                // The first tab restores the post list for the current mode and
                                // sends empty page, qty and list_type with code 6.
                                tabIndex = 0;
                                if (supplyMode) {
                                    listType = TYPE_SUPPLY;
                                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"page", "qty", "class_id", "list_type"}, new String[]{"", "", classId, ""}), 6);
                                } else {
                                    listType = TYPE_DEMAND;
                                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"page", "qty", "class_id", "list_type"}, new String[]{"", "", classId, ""}), 6);
                                }
                                break;
                            case "2":
                                // The company tab leaves listType unchanged here. onResult sets
                                // the attention type when code 7 or 9 returns.
                                tabIndex = 1;
                                if (supplyMode) {
                                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"page", "qty", "list_type", "class_id"}, new String[]{"", "", "company", classId}), 7);
                                } else {
                                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"page", "qty", "list_type", "class_id"}, new String[]{"", "", "company", classId}), 9);
                                }
                                break;
                            case "3":
                                // The followed tab sends the user token with code 8 for supply or
                                // 10 for buy.
                                tabIndex = 2;
                                if (supplyMode) {
                                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"page", "qty", "list_type", "user_token", "class_id"}, new String[]{"", "", "follow", getUserToken(), classId}), 8);
                                } else {
                                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"page", "qty", "list_type", "user_token", "class_id"}, new String[]{"", "", "follow", getUserToken(), classId}), 10);
                                }
                                break;
                        }
                        // The popup closes after the request has been sent.
                        popup.dismiss();
                    }
                });
                return popup;
        }
        return null;
    }

    @Override
    protected void onPopupShown(int tag, PopupWindow popup, Bundle args, Object popupData) {
        switch (tag) {
            case 1:
                FilterPopup fp = (FilterPopup) popup;
                // The filter popup is shown against the fragment's root view.
                fp.show(getRootView());
                break;
            case 2:
                DropDownPopup p = (DropDownPopup) popup;
                // The tab list is set each time the drop-down opens. popupData is the tabIndex
                // given to showPopup, so the current tab is shown as selected.
                p.setItems(tabs);
                p.selectItem(DataUtil.toInt(popupData));
                p.show(findView(R.id.lin_supply_drop_down));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to buy mode. It swaps the mode buttons, hides the price row, resets the tab
            // label to the first tab's name and sets tabIndex to 0. It then requests the buy list
            // with code 5, using the current classId and regionId and no sort_type.
            case R.id.btn_goods_list_demand_display:
                setViewVisibility(findView(R.id.btn_goods_list_supply), View.GONE);
                setViewVisibility(findView(R.id.btn_goods_list_supply_display), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_goods_list_demand_display), View.GONE);
                setViewVisibility(findView(R.id.btn_goods_list_demand), View.VISIBLE);
                setViewVisibility(findView(R.id.rl_price), View.GONE);
                setViewText(R.id.tv_supply_list, "综合排序");
                tabIndex = 0;
                listType = TYPE_DEMAND;
                supplyMode = false;
                request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"page", "qty", "class_id", "list_type", "region_id"},
                        new String[]{"", "", classId, "", regionId}), 5);
                break;
            // Switches back to supply mode and reloads through loadData. Any sortType left from
            // earlier is sent with that request.
            case R.id.btn_goods_list_supply_display:
                setViewVisibility(findView(R.id.btn_goods_list_supply), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_goods_list_supply_display), View.GONE);
                setViewVisibility(findView(R.id.btn_goods_list_demand_display), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_goods_list_demand), View.GONE);
                setViewVisibility(findView(R.id.rl_price), View.VISIBLE);
                setViewText(R.id.tv_supply_list, "综合排序");
                tabIndex = 0;
                listType = TYPE_SUPPLY;
                supplyMode = true;
                loadData();
                break;
            case R.id.tv_supply_list:
                showPopup(2, null, tabIndex);
                break;
            // The first tap fetches region data with code 12, and onResult builds and shows the
            // dialog. Later taps reuse the dialog.
            case R.id.lin_supply_region:
                if (regionDialog != null) {
                    regionDialog.show();
                } else {
                    request(ApiUrls.buildUrl("region"), null, 12);
                }
                break;
            // Works the same way for categories, using code 13.
            case R.id.lin_supply_cate:
                if (categoryDialog != null) {
                    categoryDialog.show();
                } else {
                    request(ApiUrls.buildUrl("class"), null, 13);
                }
                break;
            case R.id.lin_supply_filter:
                showPopup(1);
                break;
            // Price sorting cycles neutral → descending → ascending → descending. This first press
            // resets the date buttons, highlights the price label and sends code 1. The buy list
            // gets an empty sort_type.
            case R.id.lin_price_filter:
                setViewVisibility(R.id.lin_price_filter, View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop, View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter, View.VISIBLE);
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                setViewTextColor(R.id.tv_price_filter, getResColor(R.color.color_24c360));
                sortType = "price_desc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 1);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{"", classId, regionId}), 1);
                }
                break;
            // Moves from descending to ascending and sends code 2.
            case R.id.lin_price_filter_drop:
                setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise, View.VISIBLE);
                sortType = "price_asc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 2);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{"", classId, regionId}), 2);
                }
                break;
            // Moves from ascending back to descending. It uses code 1, the same code as the first
            // press.
            case R.id.lin_price_filter_rise:
                setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_price_filter_drop, View.VISIBLE);
                sortType = "price_desc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{"price_desc", classId, regionId}), 1);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{"", classId, regionId}), 1);
                }
                break;
            // Date sorting follows the same cycle. This first press resets the price buttons,
            // restores the price label color and sends time_desc with code 3, for both endpoints.
            case R.id.lin_date_filter:
                setViewVisibility(R.id.lin_date_filter, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter, View.VISIBLE);
                setViewVisibility(R.id.lin_price_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_price_filter_rise, View.GONE);
                setViewTextColor(R.id.tv_price_filter, getResColor(R.color.color_333333));
                sortType = "time_desc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 3);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 3);
                }
                break;
            // Moves from newest-first to oldest-first with code 4.
            case R.id.lin_date_filter_drop:
                setViewVisibility(R.id.lin_date_filter_drop, View.GONE);
                setViewVisibility(R.id.lin_date_filter_rise, View.VISIBLE);
                sortType = "time_asc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 4);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 4);
                }
                break;
            // Moves back to time_desc, reusing code 3.
            case R.id.lin_date_filter_rise:
                setViewVisibility(R.id.lin_date_filter_rise, View.GONE);
                setViewVisibility(R.id.lin_date_filter_drop, View.VISIBLE);
                sortType = "time_desc";
                listType = supplyMode ? TYPE_SUPPLY : TYPE_DEMAND;
                if (listType == TYPE_SUPPLY) {
                    request(ApiUrls.buildUrl("listSupply"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 3);
                } else {
                    request(ApiUrls.buildUrl("buyList"), 0, new ParamMap(new String[]{"sort_type", "class_id", "region_id"}, new String[]{sortType, classId, regionId}), 3);
                }
                break;
        }
    }

    @Override
    public void loadMore(int cur, int total) {

    }

    /**
     * Builds the dialog from the category tree, shows it and then attaches the listener. A
     * selection sets classId, shows the last name of the chosen path and reloads, so a path such
     * as [Meat, Beef] shows "Beef".
     */
    private void showCategoryDialog() {
        categoryDialog = new CategoryDialog.Builder(getContext()).setLayout(R.layout.lay_dialog_category).setTitle("请选择分类")
                .setItems(categoryBean.getResult()).setSize(0.6, 1).setGravity(Gravity.BOTTOM).build();
        categoryDialog.show();
        categoryDialog.setSelectListener(new CategoryDialog.SelectListener() {
            @Override
            public void onSelected(List<String> names, String combination, String id) {
                classId = id;
                ((TextView) findView(R.id.tv_supply_cate)).setText(names.get(names.size() - 1));
                ((TextView) findView(R.id.tv_supply_cate)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_cate)), ImageSource.DRAWABLE);
                loadData();
            }

            @Override
            public void onReset() {

            }
        });
    }


    /**
     * Builds the region dialog from the region data on the same layout as the category dialog. A
     * selection sets regionId, shows the last name of the chosen path, turns the region label
     * green and reloads.
     */
    private void showRegionDialog() {
        regionDialog = new AddressPickerDialog.Builder(getContext()).setContentLayout(R.layout.lay_dialog_category).setTitle("请选择区域")
                .setItems(addressBean.getMsg()).setRatio(0.6, 1).setGravity(Gravity.BOTTOM).build();
        regionDialog.show();
        regionDialog.setListener(new AddressPickerDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> responses, String combinations, String id) {
                regionId = id;
                ((TextView) findView(R.id.tv_supply_region)).setText(responses.get(responses.size() - 1));
                ImageLoader2.getInstance().load(R.drawable.ic_sort_bottom, ((ImageView) findView(R.id.iv_address)), ImageSource.DRAWABLE);
                ((TextView) findView(R.id.tv_supply_region)).setTextColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
                loadData();
            }

            @Override
            public void onReset() {

            }
        });
    }

    /**
     * Dismisses any dialog that is still showing, so it does not outlive the fragment, and drops
     * both references. After that, opening a picker would fetch its data again.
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
