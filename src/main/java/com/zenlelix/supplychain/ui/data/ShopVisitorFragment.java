/*
 * Lists users who visited the current user's shop, grouped under sticky day headers. loadData
 * requests the visit statistics with the user token. onResult takes a day label and a day key from
 * user_time, sorts the entries newest day first and passes the list on. Rows show the logo,
 * verified tag, level icon, company name or a fallback text, visit time and user name. initData
 * registers this fragment as the item binder, so onItemClick opens the visitor's company page when
 * a company_id is present.
 */
package com.zenlelix.supplychain.ui.data;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.CompanyDetailFragment;
import com.zenlelix.supplychain.ui.own.CompanyActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ShopVisitorFragment extends StickyRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements ItemBinder<Map<String, Object>> {

    @Override
    protected void initView() {
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Registers this fragment as item binder, so taps on rows reach onItemClick below.
        setItemBinder(this);
    }

    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("viewCompanyStatistics"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}));
    }

    @Override
    protected void onBindItem(Map<String, Object> data, RecyclerViewHolder h, int pos) {
        // Loads the visitor's company logo over HTTP and passes the default avatar as both
        // fallback drawables.
        ImageLoader2.getInstance().load(data.get("company_logo"),
                (ImageView) h.findView(R.id.iv_avatar),
                ImageSource.HTTP,
                new ImageConfig(getContext()),
                R.drawable.ic_default_avatar,
                R.drawable.ic_default_avatar);
        // Only a company_state of "1" shows the verified tag; any other value hides it with GONE.
        if (DataUtil.asString(data.get("company_state")).equals("1")) {
            h.setVisibility(R.id.tv_verified, View.VISIBLE);
        } else {
            h.setVisibility(R.id.tv_verified, View.GONE);
        }
        // group_name values 1 to 9 pick a level icon; any other value clears iv_level.
        switch (DataUtil.asInt(data.get("group_name"))) {
            case 1:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level1, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level2, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level3, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level4, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level5, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level6, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level7, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level8, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().loadImage(R.drawable.ic_user_level9, (ImageView) h.findView(R.id.iv_level),
                        ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) h.findView(R.id.iv_level)).setImageDrawable(null);
                break;
        }
        // An empty company_name is replaced by fixed placeholder text.
        if (EmptyCheck.isEmpty(data.get("company_name"))) {
            h.setText(R.id.tv_own_data_title, "未设置公司名称");
        } else {
            h.setText(R.id.tv_own_data_title, data.get("company_name"));

        }
        // user_time is multiplied by 1000 before formatting, and only hour and minute are shown,
        // followed by fixed text.
        h.setText(R.id.tv_own_date, DateUtil.formatTime(DataUtil.asLong(data.get("user_time")) * 1000, "HH:mm") + "访问了您的店铺");


        h.setText(R.id.tv_contact_name, data.get("user_name"));
    }

    @Override
    protected void onBindStickyItem(Map<String, Object> data, RecyclerViewHolder h, int pos) {
        h.setText(R.id.tv_footprint_time, data.get("header_name"));
    }

    @Override
    protected long getItemId(int pos, Map<String, Object> data) {
        // Returns the day key set in onResult, so rows of one day share an id.
        return DataUtil.asLong(data.get("header_id"));
    }

    @Override
    public int getItemType(int pos) {
        // Every position uses the same row layout, so no row type depends on the data.
        return R.layout.lay_home_page_item;
    }

    @Override
    public void onResult(String result, int disposable, Object... flags) {
        Map<String, Object> map = JsonUtil.parseObject(result);
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
        for (Map<String, Object> data : list) {
            // header_name is the day string that onBindStickyItem shows.
            data.put("header_name", DateUtil.formatDate(DataUtil.asLong(data.get("user_time")), "yyyy.MM.dd"));
            // Formatting user_time to a day string and parsing it back gives the same key to
            // visits on the same formatted day.
            data.put("header_id", DateUtil.parseDate(DateUtil.formatDate(DataUtil.asLong(data
                    .get("user_time")), "yyyy.MM.dd"), "yyyy.MM.dd"));
        }
        // Sorts header_id in descending order so the latest day comes first. Ties return 0, and
        // Collections.sort is stable, so visits of one day keep the server's order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMaps((Map<String, Object>) lhs, (Map<String, Object>) rhs);
            }

            public int compareMaps(Map<String, Object> lhs, Map<String, Object> rhs) {
                if (DataUtil.asLong(lhs.get("header_id")) > DataUtil.asLong(rhs.get("header_id"))) {
                    return -1;
                } else if (DataUtil.asLong(lhs.get("header_id")) < DataUtil.asLong(rhs.get("header_id"))) {
                    return 1;
                } else return 0;
            }
        });
        // Passes the list in the sorted order, which keeps each day's rows together under their
        // header.
        setListData(list, true);
    }

    @Override
    public void initTitle() {
        setBarTitle("店铺访客");
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised first, and the icon and text are then looked up
        // inside it.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ImageView iv = view.findViewById(R.id.iv_empty);
        iv.setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "还没有用户访问您的店铺～");
    }

    @Override
    public void onItemClick(Map<String, Object> data, View v, int pos, long id, int index) {
        // An entry without a company_id only logs a message. Other entries open CompanyActivity on
        // CompanyDetailFragment with the company id and user id.
        if (EmptyCheck.isEmpty(data.get("company_id"))) {
            logMessage("该公司暂未完善资料");
        } else {
            launchActivity(CompanyActivity.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id","s_user_id"},
                    new Object[]{"key_ultimate_frag_jump", CompanyDetailFragment.class, data.get("company_id"),data.get("user_id")},
                    false);
        }
    }
}
