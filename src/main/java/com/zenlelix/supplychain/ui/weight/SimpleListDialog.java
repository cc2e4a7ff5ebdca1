/*
 * List dialog that shows one text row per map, using the map's "name" value. initView builds the
 * base list and installs the adapter on its recycler view. setItems and setItemClickListener both
 * go through that adapter, so they need initView to have run first.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.zenlelix.supplychain.ui.R;

import java.util.List;
import java.util.Map;

public class SimpleListDialog extends BaseListDialog {

    /**
     * The adapter has a single row layout, so every position returns the same item type.
     */
    private class ListAdapter2 extends RecyclerBaseAdapter<Map<String, Object>> {
        ListAdapter2(Context context) {
            super(context);
        }

        @Override
        protected void onBindItem(Map<String, Object> stringObjectMap, RecyclerViewHolder holder, int position) {
            // A map with no "name" key passes null to setText.
            holder.setText(R.id.tv_sp, stringObjectMap.get("name"));
        }

        @Override
        protected int getItemType(int position) {
            return R.layout.lay_simple_sp_textview;
        }
    }


    private List<Map<String, Object>> items;
    private ListAdapter2 adapter;

    public SimpleListDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        getRecyclerView().setAdapter(adapter = new ListAdapter2(getContext()));
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
        adapter.setData(this.items, true);
    }


    /**
     * Clicks are handled by the supplied ItemBinder, which the adapter uses for its rows.
     */
    public void setItemClickListener(RecyclerBaseAdapter.ItemBinder itemClickListener) {
        adapter.setItemBinder(itemClickListener);
    }
}
