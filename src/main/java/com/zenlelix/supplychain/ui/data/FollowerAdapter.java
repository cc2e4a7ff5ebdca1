/*
 * Shows a list of followers, grouped under sticky headers, one header per calendar day. loadData
 * requests viewFollowStatistics with the user token, and onResult parses the response. For each
 * row, onResult stores a day label in header_name and a day key in header_id, sorts the rows by
 * that key, and passes them to setListData. The framework then calls onBindItem and
 * onBindStickyItem. These forward to bindItem and bindHeader, which read those same map fields.
 * getItemId returns the header key, so it depends on onResult having added header_id to every row
 * first.
 */
package com.zenlelix.supplychain.ui.data;

import android.view.View;
import android.widget.ImageView;

import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.CompanyDetailFragment;
import com.zenlelix.supplychain.ui.own.CompanyActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * @describe 粉丝量.
 */
public class FollowerAdapter extends StickyRecyclerFragment {
    @Override
    protected void onBindItem(Object o, RecyclerViewHolder viewHolder, int position) {
        // Every row is one of the maps built in onResult, so this unchecked cast holds only for
        // data passed in through setListData there.
        bindItem((Map<String, Object>) o, viewHolder, position);
    }

    @Override
    protected void onBindStickyItem(Object o, RecyclerViewHolder viewHolder, int position) {
        bindHeader((Map<String, Object>) o, viewHolder, position);
    }

    @Override
    protected long getItemId(int position, Object o) {
        // The id returned for a row is its day key, not a per-row value. All rows added on the
        // same day therefore share one id.
        return getHeaderId(position, (Map<String, Object>)o);
    }

    protected void bindHeader(final Map<String, Object> item, RecyclerViewHolder viewHolder, int position) {
        // Shows the day label that onResult stored in the row, for example "2020.03.05".
        viewHolder.setValue(R.id.tv_footprint_time, item.get("header_name"));
    }

    protected long getHeaderId(int position, Map<String, Object> item) {
        return DataUtil.toLong(item.get("header_id"));
    }

    @Override
    public void onResult(String tag, int method, Object... args) {
        // tag holds the response body, and rows come from its "result" array. An empty or missing
        // list leaves the shown data as it was, because setListData is never called.
        Map<String, Object> result = JsonUtil.parse(tag);
        // The cast assumes "result" is a JSON array of objects. Each element becomes a mutable map
        // that the loop below adds fields to.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");
        if (!EmptyCheck.isEmpty(list)) {
            String year;
            for (Map<String, Object> item : list) {
                // The add time is formatted to a yyyy.MM.dd string and then parsed back. Two rows
                // from different hours of the same day give the same string, and so the same
                // header_id, which puts them under one header.
                year = DateUtil.formatDate(DataUtil.toLong(item.get("add_time")), "yyyy.MM.dd");
                item.put("header_name", year);
                item.put("header_id", DateUtil.parseDate(year, "yyyy.MM.dd"));
            }
            // Sorts by header_id from largest to smallest. Rows with equal keys compare as 0, and
            // Collections.sort is stable, so rows within one day keep the order the server sent.
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    if (DataUtil.toLong(o1.get("header_id")) > DataUtil.toLong(o2.get("header_id"))) {
                        return -1;
                    } else if (DataUtil.toLong(o1.get("header_id")) < DataUtil.toLong(o2.get("header_id"))) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Runs only after every row has its header fields and the list is sorted, so binding
            // never sees a row without header_id.
            setListData(list, true);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    public void initTitle() {
        setBarTitle("粉丝量");
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised before getEmptyView is read, so the icon and
        // text lookups below search that layout.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View empty = getEmptyView();
        ImageView ivEmpty = empty.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.ic_cry);
        setViewText(empty.findViewById(R.id.tv_empty), "还没有用户关注您～");
    }

    @Override
    public void loadData() {
        // No method code is passed, and onResult here does not branch on the method code, so every
        // response from this request is treated as the follower list.
        request(ApiUrls.buildUrl("viewFollowStatistics"), new ParamMap(new String[]{"user_token"}
                , new String[]{getUserToken()}));
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_own_data_followed_item;
    }

    protected void bindItem(final Map<String, Object> item, RecyclerViewHolder viewHolder, int position) {
        //粉丝头像
        ImageLoader2.getInstance().load(item.get("company_logo")
                , (ImageView) viewHolder.getView(R.id.iv_avatar)
                , ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext())
                , R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
        // Both branches set visibility explicitly. A recycled row view would otherwise keep the
        // verified tag from the row it showed before.
        if (DataUtil.toStr( item.get("company_state")).equals("1")) {
            viewHolder.setVisibility(R.id.tv_verified, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.tv_verified, View.GONE);
        }
        //粉丝等级
        switch (DataUtil.toInt(item.get("group_name"))) {
            case 1:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) viewHolder.getView(R.id.iv_level)
                        , ImageLoader2.ImageSource.DRAWABLE);
                break;
            // Any other level clears the badge. Without this, a recycled view would keep a badge
            // from an earlier row.
            default:
                ((ImageView) viewHolder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }
        // A missing or empty company_name shows placeholder text instead of a blank title.
        if (EmptyCheck.isEmpty(new Object[]{item.get("company_name")})) {
            viewHolder.setValue(R.id.tv_own_data_title, "未设置公司名称");
        } else {
            viewHolder.setValue(R.id.tv_own_data_title, item.get("company_name"));
        }
        // add_time is multiplied by 1000 before formatMillis, so it is read as seconds. For
        // example, 3600 becomes 3,600,000 ms, and only the hour and minute are shown, followed by
        // the fixed suffix.
        viewHolder.setValue(R.id.tv_own_date, DateUtil.formatMillis(DataUtil.toLong(item.get("add_time")) * 1000, "HH:mm") + "关注了您的店铺");
        viewHolder.setValue(R.id.tv_contact_name, item.get("user_name"));
        viewHolder.setOnClickListener(R.id.iv_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar with no user token logs out. With a token but no company_id,
                // a message is shown. Otherwise the company page opens.
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    if (EmptyCheck.isEmpty(new Object[]{item.get("company_id")})) {
                        logMessage("该公司暂未完善资料");
                    } else {
                        // The key and value arrays are paired by position. CompanyDetailFragment
                        // is passed as the jump class, together with this row's company_id and
                        // user_id, which the listener captured from the final item when the row
                        // was bound.
                        launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id","s_user_id"}
                                , new Object[]{"key_ultimate_frag_jump", CompanyDetailFragment.class, item.get("company_id"), item.get("user_id")}, false);
                    }
                }
            }
        });
    }
}
