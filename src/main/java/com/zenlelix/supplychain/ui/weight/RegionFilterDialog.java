/*
 * Extends the bottom list dialog into a region drill-down. Clicking a region adds a chip for it to
 * chipContainer and asks the server for that region's children. onResponse shows them in the list
 * or, when there are none, stores the chosen id as the chipContainer tag and dismisses. Clicking a
 * chip removes it and every chip after it and re-lists that region's siblings from allRegions.
 * show() marks the chips to be cleared on the next pick.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.ResponseCallback;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegionFilterDialog extends BaseListDialog
        implements View.OnClickListener, ResponseCallback, RecyclerBaseAdapter.ItemBinder<Map<String,Object>> {

    /**
     * Flat list of every region, filtered locally by region_top_id when a chip is clicked.
     */
    private List<Map<String,Object>> allRegions;
    private ViewGroup chipContainer;
    private MapItemAdapter adapter;
    /**
     * Set by show; the first pick after showing clears the chips left from before.
     */
    private boolean needsReset;
    /**
     * Id of the last clicked region, stored as the chipContainer tag if it has no children.
     */
    private String currentRegionId;

    protected RegionFilterDialog() {
        super(null);
    }

    @Override
    protected void initView() {
        super.initView();
        // The adapter is made after super.initView has built the RecyclerView; setRegions needs
        // it, so initView must run first.
        getRecyclerView().setAdapter(adapter = new MapItemAdapter(getContext()));
        adapter.setOnItemClickListener(this);
    }

    public void setRegions(List<Map<String, Object>> allMaps) {
        this.allRegions = allMaps;
        adapter.setData(allMaps, true);
    }


    @Override
    public void onItemClick(Map<String, Object> item, View childView, int position, long id, int spanIndex) {
        if (needsReset) {
            chipContainer.removeAllViews();
            needsReset = false;
        }
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.lay_close_textview, chipContainer, false);
        // The chip's index is its position before adding, e.g. 2 when two chips exist; onClick
        // reads it back along with the region map.
        v.setTag(R.id.tv_class_name, chipContainer.getChildCount());
        v.setTag(R.id.iv_img, item);
        v.setTag(chipContainer.getChildCount());
        chipContainer.addView(v);
        v.setOnClickListener(this);
        ((TextView) v.findViewById(R.id.tv_class_name)).setText(DataUtil.toStr(item.get("region_name")));
        currentRegionId = DataUtil.toStr(item.get("region_id"));
        RequestBuilder.create(this, this).request(ApiUrls.buildUrl("region"),
                new ParamMap(new String[]{"region_top_id"}, new String[]{currentRegionId}));
    }

    @Override
    public void onClick(View v) {
        // Removes this chip and all after it, e.g. with 4 chips clicking index 1 leaves only chip
        // 0.
        int index = (int) v.getTag(R.id.tv_class_name);
        Map<String, Object> item = (Map<String, Object>) v.getTag(R.id.iv_img);
        int count = chipContainer.getChildCount();
        if (count > index)
            chipContainer.removeViews(index, count - index);
        filterByParent(item,true);
        // super.show() skips this class's override, so needsReset stays false and the remaining
        // chips survive the next pick.
        super.show();
    }

    //根据父级过滤显示
    private void filterByParent(Map<String, Object> item , boolean hasChild) {
        List<Map<String, Object>> children = new ArrayList<>();
        int parent = 0;
        if (hasChild) {
            parent = EmptyCheck.isEmptyMap(item) ? 0 : DataUtil.toInt(item.get("region_top_id"));
        } else {
            parent = EmptyCheck.isEmptyMap(item) ? 0 : DataUtil.toInt(item.get("class_id"));
        }
        for (Map<String, Object> i : allRegions) {
            if (DataUtil.toInt(i.get("region_top_id")) == parent)
                children.add(i);
        }
        // No matches means nothing to list, so the item's region_id becomes the result and the
        // dialog closes.
        if (EmptyCheck.isEmpty(children)) {
            chipContainer.setTag(item.get("region_id"));
            dismiss();
        } else {
            adapter.setData(children, true);
        }
    }

    @Override
    public void show() {
        super.show();
        needsReset = true;
    }

    @Override
    public void onResponse(String result, int requestType, ParamMap params, Object... args) {
        // The msg entry is taken as a list of region maps and given to the adapter unchecked.
        List result1 = (List) JsonUtil.toMap(result).get("msg");
        if (EmptyCheck.isEmpty(result1)) {
            chipContainer.setTag(currentRegionId);
            dismiss();
        } else {
            adapter.setData(result1, true);
        }
    }

    @Override
    public void onError(VolleyError error, int requestType, ParamMap params, Object... args) {
        // The picked region's children could not be loaded, so drop its chip and keep the list.
        int count = chipContainer.getChildCount();
        if (count > 0)
            chipContainer.removeViewAt(count - 1);
        Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
    }

    private class MapItemAdapter extends RecyclerBaseAdapter<Map<String, Object>> {
        MapItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int adapterPosition) {
            // Each row shows only the region_name value.
            holder.setText(R.id.tv_sp, item.get("region_name"));
        }

        @Override
        protected int getItemType(int viewType) {
            // The row layout id doubles as the item type.
            return R.layout.lay_simple_sp_textview;
        }
    }

}
