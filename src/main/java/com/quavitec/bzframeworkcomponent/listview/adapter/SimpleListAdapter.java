package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * List adapter with both a single selection and a multiple selection. Single-choice subclasses
 * bind in {@link #bindView(Object, ListViewHolder, int, boolean)}, which sees the position given
 * to {@link #setSelectedPosition(int)} (0 until set); multi-choice subclasses bind in the
 * five-argument bindView, which sees the positions selected by select/deselect.
 */
public abstract class SimpleListAdapter<Data> extends SelectableListAdapter<Data> {
    private int selectedPosition;
    private Map<String, Object> params;

    public SimpleListAdapter(Context context) {
        super(context);
    }

    protected void bindView(Data data, ListViewHolder holder, int position, boolean selected) {
    }

    @Override
    protected void bindView(Data data, ListViewHolder holder, int position, int viewType, boolean selected) {
        bindView(data, holder, position, position == selectedPosition);
    }

    /**
     * @param position the single selected position, -1 for none.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Clears the single selection.
     */
    public void reset() {
        setSelectedPosition(-1);
    }

    /**
     * Items of later data that hold all these entries (compared as text) are selected.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void setData(List<Data> data, boolean replace) {
        super.setData(data, replace);
        if (params == null)
            return;
        List<Data> items = getItems();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) instanceof Map && matches((Map<?, ?>) items.get(i)))
                select(i);
    }

    private boolean matches(Map<?, ?> item) {
        for (Map.Entry<String, Object> entry : params.entrySet())
            if (!String.valueOf(entry.getValue()).equals(String.valueOf(item.get(entry.getKey()))))
                return false;
        return true;
    }
}
