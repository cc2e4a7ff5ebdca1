/*
 * Paged list of supply posts. requestSupplyList sends page and user_token to listSupply with
 * request code 2. onResult parses the "result" array, appends it with setListData and advances
 * pageIndex, so each loadMore fetches the next page. Pull to refresh and the two reload events
 * reset the page and set refreshing. The next non-empty reply then clears the rows and posts
 * refresh_home_list_done. onBindItem fills each row, and a tap opens GoodsDetailFrag inside
 * ShoppingAct.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SupplyListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>,
        Map<String, Object>> implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * The page the next request asks for. It rises only after a non-empty reply, so a failed or
     * empty reply makes the next load ask for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Set by the two reload events and by pull to refresh. The next non-empty reply clears it and posts
     * refresh_home_list_done.
     */
    private boolean refreshing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_shopping;
    }

    @Override
    protected void initView() {
        getFlexibleBar().setVisibility(View.GONE);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        // Both event names take the same path as onRefresh: page back to 1, a new request, and
        // refreshing set so the reply replaces the rows instead of being appended.
        if (eventMessage.getName().equals("event_modify_home")) {
            pageIndex = 1;
            loadData();
            refreshing = true;
        } else if (eventMessage.getName().equals("refresh_home_list")) {
            pageIndex = 1;
            loadData();
            refreshing = true;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setLoadMoreListener(this);
        setItemBinder(this);
        addItemDecoration(new DividerDecoration(getContext(), 1,
                2,
                getResColor(R.color.color_e6e6e6)));
    }

    @Override
    public void onResult(String result, int requestCode, Object... args) {
        // Only code 2, the one requestSupplyList passes, is handled. Replies for any other code
        // are ignored.
        if (requestCode == 2) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)
                    JsonUtil.toMap(result)
                    .get("result");
            // A missing or empty "result" shows a failure and changes neither pageIndex nor
            // refreshing, so a pending refresh is still applied to the next non-empty reply.
            if (EmptyCheck.isEmpty(dataList)) {
                showFailure(result, requestCode, args);
            } else {
                // A pending refresh resets the list and tells listeners it has finished
                if (refreshing) {
                    refreshing = false;
                    // Reset to 1 here and incremented to 2 below, so after a refresh reply the
                    // next loadMore asks for page 2.
                    pageIndex = 1;
                    clearData();
                    stopRefresh();
                    hideLoading();
                    EventBus.getDefault().post(EventMessage.create("refresh_home_list_done", 74040));
                }
                // On a refresh, clearData has just run, so these rows become the whole list rather
                // than being added to the old one.
                pageIndex++;
                setListData(dataList);
            }
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        requestSupplyList();
    }

    public void requestSupplyList() {
        // The 2 here is the request code that onResult checks. The page number is sent as text,
        // for example "3".
        request(ApiUrls.buildUrl("listSupply"), 0,
                new ParamMap(new String[]{"page", "user_token"},
                new String[]{DataUtil.toStr(pageIndex), getUserToken()}), 2, new Object[0]);
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Like the reload events, this sets refreshing so the reply replaces the shown rows.
        pageIndex = 1;
        refreshing = true;
        loadData();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The counts are ignored. The request simply uses the current pageIndex, and the rows
        // arrive through onResult.
        requestSupplyList();
    }

    protected boolean isSelectable(int position) {
        return false;
    }

    @Override
    public void onItemClick(Map<String, Object> item, View clickedView, int position, long mLastClickTime, int state) {
        // The detail screen is identified by the row's post_id, with s_type "1".
        launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"},
                new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, "1", item.get("post_id")}, false);
    }

    @Override
    public int getItemType(int itemType) {
        // Every row uses lay_supply_item, whatever itemType is passed.
        return R.layout.lay_supply_item;
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder viewHolder, int position) {
        ImageLoader2.getInstance().load(item.get("default_image"), (ImageView) viewHolder.getView(R.id.iv_supply_firm), ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
        // Member level badge
        switch (DataUtil.toInt(item.get("group_name"))) {
            // group_name values 1 to 9 each load the matching level icon. Any other value falls to
            // default, which clears the image so a recycled row does not keep the previous row's
            // badge.
            case 1:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 3:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 4:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 5:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 6:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 7:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 8:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            case 9:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) viewHolder.getView(R.id.iv_level), ImageSource.DRAWABLE);

                break;
            default:
                ((ImageView) viewHolder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }

        // Category path shortened to the first and the last two levels
        String[] strings = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        // Each kept part gets a trailing "-": "A B C D E" becomes "A-D-E-" and "A B" becomes
        // "A-B-". An empty string splits into one empty part and yields "-".
        if (strings.length <=3) {
            for (String str : strings) {
                stringBuilder.append(str + "-");
            }
        } else {
            stringBuilder.append(strings[0] + "-");
            stringBuilder.append(strings[strings.length - 2] + "-");
            stringBuilder.append(strings[strings.length - 1] + "-");
        }


        // The path prefix is followed directly by the title, for example "A-D-E-Title".
        viewHolder.setText(R.id.tv_supply_goods_name, stringBuilder + DataUtil.toStr(item.get("post_title")));

        // Visibility is set in both branches so a recycled row is reset. Only the exact text "1"
        // shows the tag.
        if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
            setViewVisibility(viewHolder.getView(R.id.tv_supply_muslim), View.VISIBLE);

        } else {
            setViewVisibility(viewHolder.getView(R.id.tv_supply_muslim), View.GONE);
        }

        // Same rule as above: only "1" shows the verified tag, and every other value hides it.
        if (DataUtil.toStr(item.get("company_state")).equals("1")) {
            setViewVisibility(viewHolder.getView(R.id.tv_supply_verified), View.VISIBLE);

        } else {
            setViewVisibility(viewHolder.getView(R.id.tv_supply_verified), View.GONE);
        }

        viewHolder.setText(R.id.tv_supply_firm_name, item.get("company_name"));
        viewHolder.setText(R.id.tv_supply_price, item.get("supply_price"));
        // For example, a unit_name of 箱 gives "元/箱".
        viewHolder.setText(R.id.tv_supply_unit_name, String.format("元/%s", item.get("unit_name")));
        // Without a user token the middle digits of the phone number are masked
        if (TextUtils.isEmpty(DataUtil.toStr(item.get("contacts_phone")))) {
            if (isAnyEmpty(getUserToken())) {
                // The first run of eleven digits has its middle four masked: 13812345678 becomes
                // 138****5678. Text without eleven consecutive digits is shown unchanged.
                viewHolder.setText(R.id.tv_supply_phone, DataUtil.toStr(item.get("default_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }else
            viewHolder.setText(R.id.tv_supply_phone, item.get("default_phone"));

        } else {
            if (isAnyEmpty(getUserToken())) {
                viewHolder.setText(R.id.tv_supply_phone, DataUtil.toStr(item.get("contacts_phone")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }else
                viewHolder.setText(R.id.tv_supply_phone, item.get("contacts_phone"));

        }
        // contacts_user is preferred over company_contacts_user. Names longer than four chars are
        // cut: "ABCDEFG" becomes "ABCD...". Length counts UTF-16 chars.
        if (!EmptyCheck.isEmpty(item.get("contacts_user"))) {
            if (DataUtil.toStr(item.get("contacts_user")).length() > 4) {
                viewHolder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("contacts_user")).substring(0, 4) + "...");
            } else viewHolder.setText(R.id.tv_supply_user, item.get("contacts_user"));
        } else {
            if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
                viewHolder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
            } else
                viewHolder.setText(R.id.tv_supply_user, item.get("company_contacts_user"));
        }

        // Only the text before the first space is kept: "ProvinceA CityB" shows "ProvinceA".
        if (DataUtil.toStr(item.get("region_value")).contains(" ")) {
            viewHolder.setText(R.id.tv_supply_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);

        } else {
            viewHolder.setText(R.id.tv_supply_address, item.get("region_value"));
        }
        // The refresh time is shown as month and day only, for example "03-07".
        viewHolder.setText(R.id.tv_supply_time, DateUtil.formatDate(DataUtil.toDate(item.get("post_refresh_time")), "MM-dd"));
    }
}
