/*
 * Shows the current user's posts that other users have collected, grouped under sticky day
 * headers. loadData requests the statistics with the user token. onResult gives each entry a day
 * label and a day key taken from add_time, sorts the entries newest day first and passes the list
 * to the framework. Header rows draw the label and getItemId reports the key. onBindItem fills
 * each row with the logo, verified tag, level icon, company name, time and a shortened category
 * path in front of the post title.
 */
package com.zenlelix.supplychain.ui.data;

import android.view.View;
import android.widget.ImageView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CollectedPostFragment extends StickyRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> {
    @Override
    protected void initView() {

    }

    @Override
    public void onResult(String result, int disposable, Object... flags) {
        // The response is read as an object whose result field holds the entries, and the loop
        // below writes extra keys into each entry map.
        Map<String, Object> map = JsonUtil.parseObject(result);
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
        // With an empty or missing list, nothing is annotated and setListData is not called.
        if (!EmptyCheck.isEmptyList(list)) {
            for (Map<String, Object> data : list) {
                // header_name is the day string that onBindStickyItem shows in the header row.
                data.put("header_name", DateUtil.formatDate(DataUtil.asLong(data.get("add_time")), "yyyy.MM.dd"));
                // header_id formats add_time to a day string and parses it back, so entries whose
                // add_time formats to the same day get the same key; sorting and getItemId both
                // rely on it.
                data.put("header_id", DateUtil.parseDate(DateUtil.formatDate(DataUtil.asLong(data
                        .get("add_time")), "yyyy.MM.dd"), "yyyy.MM.dd"));
            }
            // Sorts header_id in descending order: a later day's key compares as -1 and comes
            // first. Equal keys return 0, and Collections.sort is stable, so entries of one day
            // keep the order the server sent them in.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareMaps2((Map<String, Object>) lhs, (Map<String, Object>) rhs);
                }

                public int compareMaps2(Map<String, Object> lhs, Map<String, Object> rhs) {
                    if (DataUtil.asLong(lhs.get("header_id")) > DataUtil.asLong(rhs.get("header_id"))) {
                        return -1;
                    } else if (DataUtil.asLong(lhs.get("header_id")) < DataUtil.asLong(rhs.get("header_id"))) {
                        return 1;
                    } else return 0;
                }
            });
            // The sorted order puts all entries of a day next to each other under one header.
            setListData(list, true);
        }

    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("viewFavoritesPostStatistics"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}));
    }

    @Override
    protected void onBindItem(Map<String, Object> data, RecyclerViewHolder h, int pos) {
        // Loads the company logo over HTTP and passes the default avatar as both fallback
        // drawables.
        ImageLoader2.getInstance().load(data.get("company_logo"),
                (ImageView) h.findView(R.id.iv_avatar),
                ImageSource.HTTP,
                new ImageConfig(getContext()),
                R.drawable.ic_default_avatar,
                R.drawable.ic_default_avatar);
        // Only a company_state of "1" shows the verified tag; any other value hides it with GONE,
        // so no space is kept for it.
        if (DataUtil.asString(data.get("company_state")).equals("1")) {
            h.setVisibility(R.id.tv_verified, View.VISIBLE);
        } else {
            h.setVisibility(R.id.tv_verified, View.GONE);
        }
        // This list reads the level from group_sign; values outside 1 to 9 clear iv_level.
        switch (DataUtil.asInt(data.get("group_sign"))) {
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
        h.setText(R.id.tv_own_data_collected_title, data.get("company_name"));
        // add_time is multiplied by 1000 before formatting, and only hour and minute are shown,
        // followed by fixed text.
        h.setText(R.id.tv_own_data_collected_date, DateUtil.formatTime(DataUtil.asLong(data.get("add_time")) * 1000, "HH:mm") + "收藏了");
        // The category path is split on single spaces. An empty string still gives one empty part,
        // so the prefix becomes just "-".
        String[] path = DataUtil.asString(data.get("class_path_name_str")).split(" ");
        StringBuilder sb = new StringBuilder();
        // long category paths keep only the first and the last two parts
        if (path.length <= 3) {
            for (String str : path) {
                sb.append(str).append("-");
            }
        } else {
            // Example: "A B C D E" has five parts and gives "A-D-E-", while "A B C" keeps all
            // three parts as "A-B-C-".
            sb.append(path[0]).append("-");
            sb.append(path[path.length - 2]).append("-");
            sb.append(path[path.length - 1]).append("-");
        }
        // The prefix already ends in "-", so it joins straight onto post_title inside literal
        // double quotes, for example "A-D-E-Title".
        h.setText(R.id.tv_own_data_collected_date_title, "\"" + sb + data.get("post_title") + "\"");
    }

    @Override
    protected void onBindStickyItem(Map<String, Object> data, RecyclerViewHolder h, int pos) {
        // Header rows show the day label that onResult stored.
        h.setText(R.id.tv_footprint_time, data.get("header_name"));
    }

    @Override
    protected long getItemId(int index, Map<String, Object> entity) {
        // Returns the day key, so every row of one day reports the same id.
        return DataUtil.asLong(entity.get("header_id"));
    }

    @Override
    public int getItemType(int pos) {
        return R.layout.lay_own_data_collected_item;
    }

    @Override
    public void initTitle() {
        setBarTitle("被收藏帖子数");
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised first; iv_empty and tv_empty are then looked up
        // inside the view that getEmptyView returns.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ImageView iv = view.findViewById(R.id.iv_empty);
        iv.setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "还没有用户收藏您的帖子～");

    }
}
