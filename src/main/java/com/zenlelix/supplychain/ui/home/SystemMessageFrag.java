/*
 * Lists articles of class 12 as message cards with pull-to-refresh and a loading indicator on
 * every request. loadData sends one articleList request, and onResult puts its "result" list into
 * the adapter. If that list is empty, a custom empty view with a crying icon and text is shown.
 * Each row shows a time, title, description, an optional date line and an optional image. Tapping
 * the card area or the row opens WebFrag with the article body and title.
 */
package com.zenlelix.supplychain.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.WebFrag;

import java.util.List;
import java.util.Map;

/** 互动消息列表 */
public class SystemMessageFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements RecyclerBaseAdapter.ItemBinder<Map<String,Object>> {

    @Override
    protected boolean shouldShowLoading(int requestCode) {
        // True for every request code, so each load shows the loading view.
        return true;
    }

    @Override
    protected void initView() {
        setContentBackground(getResColor(R.color.color_eeeeee));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setItemBinder(this);
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, Color.parseColor("#e6e6e6")));

    }

    @Override
    public void initTitle() {
        setBarTitle("互动消息");
    }

    @Override
    public void loadData() {
        // Only this one request is sent, so onResult does not need to check the request code.
        requestByType(ApiUrls.buildUrl("articleList"), 0,
                new ParamMap(new String[]{"article_class_id"},new String[]{"12"})
                ,new Object[0]);
    }

    @Override
    public void onResult(String result, int requestCode, Object... params) {
        Map<String, Object> map = JsonUtil.toMap(result);
        // The whole "result" list replaces the adapter data; each element is bound as one row.
        setListData((List) map.get("result"),true);
    }

    @Override
    public void showEmptyView() {
        // Order matters: set the empty layout, initialise it, then fetch the view to fill its icon
        // and text.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View empty = getEmptyView();
        ((ImageView) empty.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(empty.findViewById(R.id.tv_empty), "暂无互动消息");
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_sysytem_mes_item;
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {

        // The time is formatted even when article_add_time is missing, while the date line below
        // is hidden in that case.
        holder.setText(R.id.tv_sys_mes_time, DateUtil.format(DataUtil.toLong(item.get("article_add_time")),"HH:mm:ss"));
        holder.setText(R.id.tv_sys_mes_title,item.get("article_title"));
        holder.setText(R.id.tv_sys_mes_content,item.get("article_description"));

        // Both branches set visibility because row views are recycled; without the GONE branch, a
        // row with no date could keep the date line of an earlier row.
        if (!EmptyCheck.isEmpty(new Object[]{item.get("article_add_time")})) {
            holder.setVisibility(R.id.tv_sys_mes_day,View.VISIBLE);
            holder.setText( R.id.tv_sys_mes_day, DateUtil.format(DataUtil.toLong(item.get("article_add_time")),"yyyy-MM-dd"));
        }else {
            holder.setVisibility(R.id.tv_sys_mes_day,View.GONE);
        }
        // Same recycling rule for the image, which shows ic_image_detail as both placeholder and
        // error image.
        if (!EmptyCheck.isEmpty(new Object[]{item.get("article_image")})) {
            holder.setVisibility(R.id.iv_sys_mes_image,View.VISIBLE);
            ImageLoader2.getInstance().load(
                    item.get("article_image"),
                    (ImageView) holder.getView(R.id.iv_sys_mes_image),
                    ImageLoader2.ImageSource.HTTP,
                    null, R.drawable.ic_image_detail,
                    R.drawable.ic_image_detail);
        }else {
            holder.setVisibility(R.id.iv_sys_mes_image,View.GONE);
        }

        holder.setOnClickListener(R.id.lin_system_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the article body, its title as the page title and b_web_close false, the
                // same arguments onItemClick uses.
                addFragment(new WebFrag()
                        .withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"}
                                , new Object[]{item.get("article_body"),item.get("article_title"),false}), true);
            }
        });

    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int holderPosition, long itemId, int viewType) {
        // Row taps open the same web page as the card click inside onBindItem.
        addFragment(new WebFrag()
                .withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"}
                        , new Object[]{item.get("article_body"),item.get("article_title"),false}), true);
    }
}
