/*
 * Lists system messages fetched from the articleList endpoint with article_class_id 13, with no
 * paging. Each response replaces the list with the array under its result key. Tapping a row opens
 * a WebFrag showing that article's body and title. Rows always show the time, but show the date
 * and image only when the item carries them.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.List;
import java.util.Map;

public class SystemMsgListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> {

    @Override
    protected int getLayoutId() {
        return R.layout.lay_system_mes;
    }

    @Override
    protected void initView() {
        setContentBackground(getResColor(R.color.color_eeeeee));
    }

    @Override
    public void initTitle() {
        setBarTitle("系统消息");
    }

    @Override
    protected void initData(Bundle arguments) {
        super.initData(arguments);
    }

    @Override
    public void loadData() {
        requestByType(ApiUrls.buildUrl("articleList"), 0,
                new ParamMap(new String[]{"article_class_id"}, new String[]{"13"}), new Object[0]);
    }

    @Override
    public void onResult(String result, int action, Object... extras) {
        // The value under result is cast without a check, so a JSON object there would throw
        // ClassCastException.
        Map<String, Object> map = JsonUtil.parse(result);
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
        setListData(list, true);
    }

    @Override
    protected void onBindItem(final Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // The time is always written from article_add_time in HH:mm:ss. The separate date line
        // below is shown only when that field is non-empty.
        holder.setText(R.id.tv_sys_mes_time, DateUtil.format(DataUtil.toDate(item.get("article_add_time")), "HH:mm:ss"));
        holder.setText(R.id.tv_sys_mes_title, item.get("article_title"));
        holder.setText(R.id.tv_sys_mes_content, item.get("article_description"));
        // Visibility is set in both branches because recycled holders keep the previous item's
        // state.
        if (!EmptyCheck.isEmpty(item.get("article_add_time"))) {
            holder.setVisibility(R.id.tv_sys_mes_day, View.VISIBLE);
            holder.setText(R.id.tv_sys_mes_day, DateUtil.format(DataUtil.toDate(item.get("article_add_time")), "yyyy-MM-dd"));
        } else {
            holder.setVisibility(R.id.tv_sys_mes_day, View.GONE);
        }
        if (!EmptyCheck.isEmpty(item.get("article_image"))) {
            holder.setVisibility(R.id.iv_sys_mes_image, View.VISIBLE);
            // ic_image_detail is passed for both trailing drawable arguments, and no config is
            // given.
            ImageLoader2.getInstance().load(item.get("article_image"), (ImageView) holder.getView(R.id.iv_sys_mes_image), ImageLoader2.ImageSource.HTTP,
                    null, R.drawable.ic_image_detail, R.drawable.ic_image_detail);
        } else {
            holder.setVisibility(R.id.iv_sys_mes_image, View.GONE);
        }
        holder.setOnClickListener(R.id.lin_system_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final item is captured so the listener opens the article bound to this row;
                // b_web_close is passed as false.
                addFragment(new WebFrag().withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"},
                                new Object[]{item.get("article_body"), item.get("article_title"), false}),
                        true);
            }
        });
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "暂无系统消息");
    }

    @Override
    public int getItemType(int viewType) {
        // Every view type maps to the one item layout.
        return R.layout.lay_sysytem_mes_item;
    }

    @Override
    protected boolean shouldShowLoading(int action) {
        // Returns true for every action, so loading is shown for each request.
        return true;
    }
}
