package com.quavitec.bzframeworkcomponent.gridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Grid adapter that groups its items in sections: consecutive items with the same
 * {@link #getHeaderId(Object, int)} form a section, which starts a new row under a header cell as
 * wide as the grid (from {@link #getHeaderLayoutId()}; no headers when it is 0). Invisible filler
 * cells complete the header row and a section's last row. Grid positions are cells; getItem
 * returns a cell's item (a header's is its section's first item), and only item cells are enabled.
 */
public abstract class BaseGridAdapter<Data> extends BaseListAdapter<Data> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_HEADER_FILLER = 2;
    private static final int TYPE_ITEM_FILLER = 3;

    private int numColumns;
    /**
     * One {type, item index, section} per cell.
     */
    private final List<int[]> cells = new ArrayList<>();
    private int layoutPosition;
    /**
     * The layout each cell view was created from.
     */
    private final Map<View, Integer> viewLayouts = new WeakHashMap<>();

    public BaseGridAdapter(Context context, int numColumns) {
        super(context);
        this.numColumns = numColumns;
    }

    /**
     * Set by the grid, so the cells follow its column count.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        notifyDataSetChanged();
    }

    /**
     * Items with the same id share one header.
     */
    protected abstract long getHeaderId(Data item, int position);

    /**
     * @return the item layout for the item at this data position.
     */
    protected abstract int getItemType(int position);

    protected int getHeaderLayoutId() {
        return 0;
    }

    protected void onBindStickyHeader(Data item, ListViewHolder holder) {
    }

    /**
     * Called once when an item view is created.
     */
    protected void onBindItemView(Data item, ListViewHolder holder) {
    }

    protected void onBindItem(Data item, ListViewHolder holder, int position) {
    }

    /**
     * Binds an item; by default calls {@link #onBindItem(Object, ListViewHolder, int)}.
     *
     * @param headerPosition  the item's section.
     * @param adapterPosition the item's position in the data.
     */
    protected void onBindItem(Data item, ListViewHolder holder, int headerPosition, int adapterPosition) {
        onBindItem(item, holder, adapterPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        cells.clear();
        List<Data> items = getItems();
        int columns = Math.max(numColumns, 1);
        boolean headers = getHeaderLayoutId() != 0;
        int section = -1;
        long lastId = 0;
        for (int i = 0; i < items.size(); i++) {
            long id = getHeaderId(items.get(i), i);
            if (i == 0 || id != lastId) {
                section++;
                lastId = id;
                if (headers) {
                    while (cells.size() % columns != 0)
                        cells.add(new int[]{TYPE_ITEM_FILLER, i - 1, section - 1});
                    cells.add(new int[]{TYPE_HEADER, i, section});
                    for (int c = 1; c < columns; c++)
                        cells.add(new int[]{TYPE_HEADER_FILLER, i, section});
                }
            }
            cells.add(new int[]{TYPE_ITEM, i, section});
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Data getItem(int position) {
        return getItems().get(cells.get(position)[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position)[0];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return cells.get(position)[0] == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        layoutPosition = position;
        int layout = getLayoutRes(cells.get(position)[0]);
        if (convertView != null && !Integer.valueOf(layout).equals(viewLayouts.get(convertView)))
            convertView = null;
        View view = super.getView(position, convertView, parent);
        viewLayouts.put(view, layout);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A fixed width in the layout params lets the header cell span the row.
        if (cells.get(position)[0] == TYPE_HEADER && width > 0)
            view.getLayoutParams().width = width;
        return view;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return viewType == TYPE_HEADER || viewType == TYPE_HEADER_FILLER
                ? getHeaderLayoutId() : getItemType(cells.get(layoutPosition)[1]);
    }

    @Override
    protected void onHolderCreated(Data data, ListViewHolder holder) {
        if (cells.get(layoutPosition)[0] == TYPE_ITEM)
            onBindItemView(data, holder);
    }

    @Override
    protected void bindView(Data data, ListViewHolder holder, int position, int viewType) {
        int[] cell = cells.get(position);
        holder.getView().setVisibility(viewType == TYPE_HEADER || viewType == TYPE_ITEM ? View.VISIBLE : View.INVISIBLE);
        if (viewType == TYPE_HEADER)
            onBindStickyHeader(data, holder);
        else if (viewType == TYPE_ITEM)
            onBindItem(data, holder, cell[2], cell[1]);
    }
}
