/*
 * Tracks which positions are selected and turns the base bindView into a five-argument version
 * that also receives each row's selected state. select and deselect update the stored positions
 * and call notifyDataSetChanged, so visible rows rebind with the new state.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选的List Adapter.
 * 通过设置selected, 自动回调bindView.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class SelectableListAdapter<Data>
        extends BaseListAdapter<Data> {

    /**
     * Only true values are stored; deselect removes the key. The LinkedHashMap keeps
     * first-selection order, and selecting an already selected position keeps its original place.
     */
    private final Map<Integer, Boolean> selectedPositions;

    public SelectableListAdapter(Context context) {
        super(context);
        selectedPositions = new LinkedHashMap<>();
    }

    protected abstract void bindView(Data data,
                                     ListViewHolder holder,
                                     int position,
                                     int viewType,
                                     boolean selected);

    @Override
    protected final void bindView(Data data, ListViewHolder holder, int position, int viewType) {
        // Selection is keyed by position, not by item, so it does not follow items when the list
        // changes.
        Boolean selected = selectedPositions.get(position);
        if (selected != null && selected) {
            bindView(data, holder, position, viewType, true);
        } else {
            bindView(data, holder, position, viewType, false);
        }
    }

    /**
     * @return 选中的positons list.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> selectedPosition : selectedPositions.entrySet()) {
            result.add(selectedPosition.getKey());
        }
        return result;
    }

    public void select(int position) {
        selectedPositions.put(position, true);
        notifyDataSetChanged();
    }

    public void deselect(int position) {
        selectedPositions.remove(position);
        notifyDataSetChanged();
    }
}
