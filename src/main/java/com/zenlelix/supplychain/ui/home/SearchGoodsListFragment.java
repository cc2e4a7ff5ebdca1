/*
 * Searches goods and shops by keyword and shows the results as a paged list with three tabs:
 * supply, demand and shop. Tab buttons, the search button and the keyboard action store the search
 * type and keyword text in fields and then call reload(). loadData sends both fields, with the
 * presenter's page number, to the search endpoint, and onResult hands each response to the
 * presenter. Every row takes its view type from the current tab, getItemType maps that type to a
 * row layout, and bindItem fills the row by the holder's type. Item clicks open a goods detail
 * screen or a company screen, chosen again by the current tab.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.DeviceUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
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
import com.zenlelix.supplychain.ui.own.CompanyActivity;

import java.util.Map;

/**
 * The fragment is its own click, load-more, refresh and item-binder listener, and initData
 * registers each of these.
 */
public class SearchGoodsListFragment extends RefreshRecyclerFragment implements View.OnClickListener,
        UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * These three values are RecyclerView view types, not the tab numbers 1–3 used by switchTab
     * and searchType. They must stay distinct, because getItemType and bindItem branch on them.
     */
    private int TYPE_SUPPLY = 10;
    private int TYPE_DEMAND = 5;
    private int TYPE_ATTENTION = 3;
    /**
     * Starts at TYPE_SUPPLY, and only switchTab changes it, so an s_search_type argument outside
     * 1–3 leaves the supply row layout in use.
     */
    private int currentViewType = TYPE_SUPPLY;
    /**
     * The islamic_state value that makes the muslim tag visible on supply and demand rows.
     */
    private int islamicStateValue = 1;//穆斯林

    private PageLoader presenter;
    private EditText searchInput;
    /**
     * Sent as search_type. It holds "1", "2" or "3" after a tab click, or the raw s_search_type
     * argument after initViews.
     */
    private String searchType;
    /**
     * Set only on a tab click, a search tap or the keyboard action, so load-more pages repeat the
     * last submitted text even if the box has been edited since.
     */
    private String keywords;//加载更多用

    @Override
    protected int getLayoutId() {
        return R.layout.lay_search_goods_list;
    }

    /**
     * Returns true for every position, whatever the row.
     */
    protected boolean isSwipeEnabled(int position) {
        return true;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before super.initData because loadData and onResult both use presenter.
        presenter = new PageLoader();
        super.initData(savedInstanceState);
        // Registers this fragment as the refresh listener, the load-more listener and the row
        // binder, so onRefresh, loadMore and bindItem below receive those calls.
        setRefreshListener(this);
        setLoadMoreListener(this);
        setItemBinder(this);
        // The three tab buttons, the back icon and the search text all route to onClick.
        setOnClickListenerByIds(this, new int[]{R.id.btn_goods_list_supply_display, R.id.btn_goods_list_demand_display, R.id.btn_shop_normal, R.id.iv_msg, R.id.tv_search,});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shop_normal://店铺

                // Each tab case sets the tab UI, the search_type code and the current input text
                // before reload(), because loadData reads searchType and keywords when it builds
                // the request.
                switchTab(3);
                searchType = "3";
                keywords = DataUtil.toStr(searchInput.getText());
                reload();

                break;
            case R.id.btn_goods_list_supply_display://供应
                switchTab(1);
                searchType = "1";
                keywords = DataUtil.toStr(searchInput.getText());
                reload();

                break;
            case R.id.btn_goods_list_demand_display://采购

                switchTab(2);
                searchType = "2";
                keywords = DataUtil.toStr(searchInput.getText());
                reload();

                break;
            // The back icon leaves the screen without touching the search state.
            case R.id.iv_msg://返回
                navigateBack(true);
                break;
            // Search keeps the current tab and searchType and replaces only keywords.
            case R.id.tv_search:
                keywords = getViewText(searchInput);
                reload();
                break;
        }
    }


    @Override
    public void initViews() {

        // Draws a divider between result rows in colour color_eeeeee.
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_eeeeee)));

        searchInput = (EditText) findView(R.id.et_search);

        // Prefills the box with the s_params argument, the same text that initViews later stores
        // as keywords.
        searchInput.setText(DataUtil.toStr(readArguments("s_params").get("s_params")));

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs a search on the keyboard's send action or on any key event carrying Enter.
                // Returning true consumes the event, and returning false lets other actions
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode()
                        == KeyEvent.KEYCODE_ENTER)) {
                    keywords = getViewText(searchInput);
                    reload();
                    return true;
                }
                return false;
            }
        });

        // The tab passed in by the caller, kept as a string because loadData sends it as-is.
        searchType = DataUtil.toStr(readArguments("s_search_type").get("s_search_type"));

        // A value that converts to anything but 1, 2 or 3 matches no case in switchTab, so the
        // buttons stay as the layout declares them and currentViewType stays TYPE_SUPPLY.
        switchTab(DataUtil.toInt(searchType));

        // Seeds keywords from the same argument as the input box, so the first load searches the
        // prefilled text.
        keywords = DataUtil.toStr(readArguments("s_params").get("s_params"));
    }

    /**
     * Each tab has a clickable button (the _display ids and btn_shop_normal) and a highlighted
     * one. The chosen tab hides its clickable button and shows its highlighted one, and the other
     * two tabs show their clickable buttons and hide their highlighted ones. currentViewType is
     * then set so later rows use that tab's layout.
     */
    private void switchTab(int position) {
        switch (position) {
            case 1://供应
                setViewVisibility(R.id.btn_goods_list_demand_display, View.VISIBLE);
                setViewVisibility(R.id.btn_shop_normal, View.VISIBLE);
                setViewVisibility(R.id.btn_goods_list_supply_display, View.GONE);

                setViewVisibility(R.id.btn_goods_list_supply, View.VISIBLE);
                setViewVisibility(R.id.btn_goods_list_demand, View.GONE);
                setViewVisibility(R.id.btn_shop_selected, View.GONE);

                currentViewType = TYPE_SUPPLY;
                break;
            case 2://采购
                setViewVisibility(R.id.btn_goods_list_demand_display, View.GONE);
                setViewVisibility(R.id.btn_shop_normal, View.VISIBLE);
                setViewVisibility(R.id.btn_goods_list_supply_display, View.VISIBLE);

                setViewVisibility(R.id.btn_goods_list_supply, View.GONE);
                setViewVisibility(R.id.btn_goods_list_demand, View.VISIBLE);
                setViewVisibility(R.id.btn_shop_selected, View.GONE);

                currentViewType = TYPE_DEMAND;

                break;
            case 3:
                setViewVisibility(R.id.btn_goods_list_demand_display, View.VISIBLE);
                setViewVisibility(R.id.btn_shop_normal, View.GONE);
                setViewVisibility(R.id.btn_goods_list_supply_display, View.VISIBLE);

                setViewVisibility(R.id.btn_goods_list_supply, View.GONE);
                setViewVisibility(R.id.btn_goods_list_demand, View.GONE);
                setViewVisibility(R.id.btn_shop_selected, View.VISIBLE);

                currentViewType = TYPE_ATTENTION;
                break;

        }
    }

    /**
     * Branches on the holder's view type, not on currentViewType, so a row is filled to match the
     * layout it was inflated with. Any type other than TYPE_SUPPLY or TYPE_DEMAND is bound as a
     * shop row.
     */
    protected void bindItem(Map<String, Object> items, RecyclerViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_SUPPLY) {//供应
            // Loads the post's default_image over HTTP with rounded corners, showing
            // ic_image_square as the placeholder.
            ImageLoader2.getInstance().load(items.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm), ImageLoader2.ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);

            // group_name 1–9 picks a level icon. Other values clear iv_level.
            switch (DataUtil.toInt(items.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // Builds a category prefix from class_path_name_str split on single spaces. Paths of
            // up to three parts keep every part, and longer paths keep the first part and the last
            // two, each followed by "-". For "A B C D" the prefix is "A-C-D-", and an empty string
            // splits into one empty part, giving just "-".
            String[] title = DataUtil.toStr(items.get("class_path_name_str")).split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            if (title.length <= 3) {
                for (String str : title) {
                    stringBuilder.append(str);
                    stringBuilder.append("-");
                }
            } else {
                stringBuilder.append(title[0] + "-");
                stringBuilder.append(title[title.length - 2] + "-");
                stringBuilder.append(title[title.length - 1] + "-");
            }

            // The row title is the category prefix joined directly to post_title, for example
            // "A-C-D-Apples".
            holder.setText(R.id.tv_supply_goods_name, stringBuilder + DataUtil.toStr(items.get("post_title")));

            // The muslim tag shows only when islamic_state converts to 1.
            if (DataUtil.toInt(items.get("islamic_state")) == islamicStateValue) {//穆斯林
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
            }
            // The verified tag shows only when company_state reads exactly "1".
            if (DataUtil.toStr(items.get("company_state")).equals("1")) {//公司认证
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.GONE);
            }
            holder.setText(R.id.tv_supply_firm_name, items.get("company_name"));
            holder.setText(R.id.tv_supply_price, items.get("supply_price"));
            holder.setText(R.id.tv_supply_phone, items.get("default_phone"));
            // This address is overwritten by the region block just below.
            holder.setText(R.id.tv_supply_address, items.get("region_value"));

            // When region_value contains a space, only the text before the first space is shown,
            // so "Guangdong Shenzhen" shows "Guangdong". A leading space would leave the text
            // empty.
            if (DataUtil.toStr(items.get("region_value")).contains(" ")) {
                String[] region_value = DataUtil.toStr(items.get("region_value")).split(" ", -1);
                String province = region_value[0];
                String city = region_value[1];
                holder.setText(R.id.tv_supply_address, province);
            } else {
                holder.setText(R.id.tv_supply_address, items.get("region_value"));
            }
            // Prefers contacts_user and falls back to company_contacts_user when it is empty.
            // Either name longer than four characters is cut to its first four plus "...", so
            // "Alexander" becomes "Alex...".
            if (!EmptyCheck.isEmpty(items.get("contacts_user"))) {
                if (DataUtil.toStr(items.get("contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(items.get("contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, items.get("contacts_user"));
                }
            } else {
                if (DataUtil.toStr(items.get("company_contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(items.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, items.get("company_contacts_user"));
                }
            }

            // post_refresh_time is read as a long and shown as a date only, such as "2020-05-01"
            // in yyyy-MM-dd form.
            holder.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toLong(items
                    .get("post_refresh_time")), "yyyy-MM-dd"));

        } else if (holder.getItemViewType() == TYPE_DEMAND) {//采购
            // Demand rows show the company_logo, using ic_default_avatar both while loading and on
            // failure.
            ImageLoader2.getInstance().load(items.get("company_logo"), (ImageView) holder.getView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            // Uses the same level-icon rule as supply rows: 1–9 picks an icon and anything else
            // clears iv_level.
            switch (DataUtil.toInt(items.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // Same prefix rule as supply rows: at most three path parts, each followed by "-".
            String[] title = DataUtil.toStr(items.get("class_path_name_str")).split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            if (title.length <= 3) {
                for (String str : title) {
                    stringBuilder.append(str);
                    stringBuilder.append("-");
                }
            } else {
                stringBuilder.append(title[0] + "-");
                stringBuilder.append(title[title.length - 2] + "-");
                stringBuilder.append(title[title.length - 1] + "-");
            }
            holder.setText(R.id.tv_demand_goods_name, stringBuilder + DataUtil.toStr(items.get("post_title")));

            if (DataUtil.toInt(items.get("islamic_state")) == islamicStateValue) {//穆斯林
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.GONE);
            }
            holder.setText(R.id.tv_demand_firm_name, items.get("company_name"));
            // post_weight is divided by 1000 in integer arithmetic, so 2500 shows 2 and any value
            // under 1000 shows 0.
            holder.setText(R.id.tv_demand_weight, DataUtil.toInt(items.get("post_weight")) / 1000);
            holder.setText(R.id.tv_demand_unit_name, items.get("unit_name"));
            holder.setText(R.id.tv_demand_phone, items.get("company_contacts_phone"));
            if (DataUtil.toStr(items.get("region_value")).contains(" ")) {
                String[] region_value = DataUtil.toStr(items.get("region_value")).split(" ", -1);
                String province = region_value[0];
                String city = region_value[1];
                holder.setText(R.id.tv_demand_address, province);
            } else {
                holder.setText(R.id.tv_demand_address, items.get("region_value"));
            }

            // Only company_contacts_user is used here, with the same four-character cut, and there
            // is no contacts_user fallback.
            if (DataUtil.toStr(items.get("company_contacts_user")).length() > 4) {
                holder.setText(R.id.tv_demand_user, DataUtil.toStr(items.get("company_contacts_user")).substring(0, 4) + "...");
            } else {
                holder.setText(R.id.tv_demand_user, items.get("company_contacts_user"));
            }

            holder.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toLong(items
                    .get("post_refresh_time")), "yyyy-MM-dd"));
        }else{//店铺
            // Shop rows describe a company rather than a post: its logo, name, level, region,
            // contact, verified state and star rating.
            ImageLoader2.getInstance().load(items.get("company_logo"), (ImageView) holder.getView(R.id.iv_attention), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            holder.setText(R.id.tv_attention_company,items.get("company_name"));
            switch (DataUtil.toInt(items.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                    break;
            }
            // Shows the part of region_value before the first space, as in supply and demand rows.
            if (DataUtil.toStr(items.get("region_value")).contains(" ")) {
                String[] region_value = DataUtil.toStr(items.get("region_value")).split(" ", -1);
                String province = region_value[0];
                String city = region_value[1];
                holder.setText(R.id.tv_attention_address, province);
            } else {
                holder.setText(R.id.tv_attention_address, items.get("region_value"));
            }
            // The contact name is shown in full here, without the four-character cut used on post
            // rows.
            holder.setText(R.id.tv_attention_contact_name,items.get("company_contacts_user"));
            holder.setText(R.id.tv_attention_phone_num,items.get("company_contacts_phone"));
            // Same verified rule as supply rows. The company_star value, converted to a float,
            // then sets the rating bar.
            if (DataUtil.toStr(items.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_attention_verified), View.GONE);
            }
            ((RatingBar)holder.getView(R.id.rb_evaluation_indicator)).setRating(DataUtil.toFloat(items.get("company_star")));
        }
    }

    @Override
    public void onResult(String eventKey, int eventCode, Object... eventData) {
        // Every network result is passed to the presenter together with this fragment, so list
        // filling and paging follow from PageLoader.loadList.
        presenter.loadList(this, eventKey, eventCode, eventData);
    }

    @Override
    public void initTitle() {
        // Hides the framework title bar so the layout's own search row at rl_search acts as the
        // header.
        getFlexibleBar().setVisibility(View.GONE);
        ViewUtil.setSize(findView(R.id.rl_search), -1, 60.0F);
    }

    @Override
    public void loadData() {

        // Queries the search endpoint with the stored keywords and searchType, the device union
        // id, the user token and the presenter's current page. The response returns through
        // onResult.
        request(ApiUrls.buildUrl("search"), 0, new ParamMap(new String[]{"keywords", "search_type", "user_unionid", "user_token", "page"}, new String[]{keywords, searchType, DeviceUtil.getUnionId(), getUserToken(), presenter.getPage()}), 1, new Object[0]);
    }

    @Override
    public int getItemType(int pos) {
        // The argument is compared with the view-type constants, not with a row position. 10 gives
        // the supply layout, 5 gives the demand layout and any other value gives the shop layout.
        if(pos == TYPE_SUPPLY){return R.layout.lay_supply_item;}
        else if (pos == TYPE_DEMAND){return R.layout.lay_demand_item;}
        else {return R.layout.lay_attention_item;}
    }

    protected int viewTypeFor(int pos, Map<String, Object> object) {
        // Ignores both position and item, so every row gets the current tab's type. After a tab
        // switch, rows bound again take the new layout.
        return currentViewType;
    }

    @Override
    protected void onBindItem(Object item, RecyclerViewHolder viewHolder, int pos) {
        // Rows are assumed to be maps, since the item is cast unchecked before bindItem.
        bindItem((Map) item, viewHolder, pos);
    }

    @Override
    protected int getItemViewType(int pos, Object item) {
        // Routes the framework's view-type query through viewTypeFor, with the same unchecked map
        // cast.
        return viewTypeFor(pos, (Map) item);
    }

    /**
     * The target is chosen by currentViewType, not by the clicked row's holder type. Supply opens
     * GoodsDetailFrag with s_type 1, demand opens it with s_type 2, and shop opens CompanyListFrag
     * in CompanyActivity with the row's company_id.
     */
    public void onItemClick(Map<String, Object> items, View itemView, int position, long actionId, int itemId) {
        if (currentViewType == TYPE_SUPPLY) {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, 1, items.get("post_id")}, false);
        } else if (currentViewType == TYPE_DEMAND) {
            launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, 2, items.get("post_id")}, false);
        }else if(currentViewType == TYPE_ATTENTION){
            launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"}, new Object[]{"key_ultimate_frag_jump", CompanyListFrag.class, items.get("company_id")}, false);
        }
    }

    /**
     * Requests the next page with the same keywords and searchType as the last submitted search.
     * Neither argument is used.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Paging relies on the presenter's page counter, which onRefresh resets.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Hands the reset to the presenter together with this fragment. The pull gesture itself is
        // turned off by isPullRefreshEnabled.
        presenter.reset(this);
    }

    @Override
    public void showEmptyView() {
        // Swaps in the empty layout and stops the loading indicator before filling its icon and
        // text. The message asks the user to try other keywords because no matching products were
        // found.
        setEmptyLayout(R.layout.lay_empty_view);
        hideLoading();
        View weixin_unreadView = getEmptyView();
        ((ImageView) weixin_unreadView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(weixin_unreadView.findViewById(R.id.tv_empty), "暂无相关产品，请换关键词搜索");
    }
}
