/*
 * A refreshable list screen titled "主题换肤" (theme skin). It has no header, every row uses the
 * lay_theme_setting_item layout, and binding a row sets nothing on it.
 */
package com.zenlelix.supplychain.ui.own;

import android.os.Bundle;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;

import java.util.Map;

public class ThemeSettingFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
{
    @Override
    protected void initHeader()
    {

    }

    @Override
    public void initTitle()
    {
        setBarTitle("主题换肤");
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);

    }

    @Override
    public int getItemType(int viewType)
    {
        // Every view type maps to the same row layout.
        return R.layout.lay_theme_setting_item;
    }

    @Override
    protected void onBindItem(Map<String, Object> data, RecyclerViewHolder holder, int position)
    {
    }
}
