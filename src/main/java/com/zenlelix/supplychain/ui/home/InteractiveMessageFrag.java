/*
 * Shows a fixed two-row menu built in memory with no network request. Each row's
 * "interactive_name" is both the label it shows and the key onItemClick switches on to choose
 * which page opens in ShoppingAct. "互动消息" opens SystemMessageFrag and "系统消息" opens
 * SystemMsgListFrag.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;

import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.util.DataUtil;
import com.zenlelix.supplychain.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息推送：互动消息与系统消息的入口列表
 */
public class InteractiveMessageFrag extends
        RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // Only the label is bound, into android.R.id.text1 of the row layout.
        holder.setText(android.R.id.text1, item.get("interactive_name"));
    }

    @Override
    protected void initView() {
        addItemDecoration(new DividerDecoration(getContext(), 1, 2, getResColor(R.color.color_eeeeee)));
    }

    @Override
    public void initTitle() {
        setBarTitle("消息推送");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        super.initData(savedInstanceState);
        setItemBinder(this);

        // The labels here must match the strings in onItemClick exactly; a row with any other
        // label opens nothing when tapped.
        List<Map<String, Object>> mData = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("interactive_name", "互动消息");
        mData.add(map1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("interactive_name", "系统消息");
        mData.add(map2);
        setListData(mData);
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view,
                            int holderPosition, long itemId, int viewType) {

        // A label that matches no case falls through and nothing happens.
        switch (DataUtil.toStr(item.get("interactive_name"))) {
            case "互动消息":
                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", SystemMessageFrag.class}, false);
                break;
            case "系统消息":
                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", SystemMsgListFrag.class}, false);
                break;
        }

    }

    @Override
    public int getItemType(int viewType) {
        // Every row uses this one layout whatever its view type.
        return R.layout.lay_simple_accessory;
    }

}
