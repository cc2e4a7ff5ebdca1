package com.quavitec.bzframeworkcomponent.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of Data. Subclasses give the item layout in
 * {@link #getItemType(int)} and bind a row in {@link #onBindItem(Object, RecyclerViewHolder, int)}.
 * Row clicks go to an {@link ItemBinder}, long clicks to an {@link OnItemLongClickListener}.
 * <p>
 * The sticky hooks serve a sticky-header decoration: rows whose {@link #getStickyHeaderId(int, Object)}
 * is equal share one header, inflated from {@link #getHeaderLayoutId()}.
 */
public abstract class RecyclerBaseAdapter<Data> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Data> data = new ArrayList<>();
    /**
     * Item layout of each view type, recorded in getItemViewType, which the RecyclerView always
     * calls for a position before it creates a holder of that type.
     */
    private final SparseIntArray typeLayouts = new SparseIntArray();
    private ItemBinder<Data> itemClickListener;
    private OnItemLongClickListener<Data> itemLongClickListener;

    public RecyclerBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the layout to inflate for items of this view type (see getViewTypeAt).
     */
    protected abstract int getItemType(int position);

    protected abstract void onBindItem(Data item, RecyclerViewHolder holder, int position);

    /**
     * @return the view type at this position; the holder reports it by getItemViewType().
     */
    protected int getViewTypeAt(int position) {
        return 0;
    }

    /**
     * Called once for each new holder, before it is bound.
     */
    protected void onViewHolderCreated(RecyclerViewHolder holder) {
    }

    /**
     * In a grid, a full-span item takes the whole row.
     */
    public boolean isFullSpanItem(int position) {
        return false;
    }

    /**
     * Layout of the sticky header; 0 for none.
     */
    protected int getHeaderLayoutId() {
        return 0;
    }

    /**
     * Rows with the same id share one sticky header.
     */
    protected long getStickyHeaderId(int position, Data item) {
        return position;
    }

    protected int getSectionCount() {
        return 0;
    }

    protected void onStickyViewHolderCreated(RecyclerViewHolder holder) {
    }

    /**
     * Binds the sticky header of the section that the item at this position starts.
     */
    protected void onBindStickyItem(Data item, RecyclerViewHolder holder, int position) {
    }

    /**
     * -1 (no header) when there is no header layout.
     */
    @Override
    public long getHeaderId(int position) {
        return getHeaderLayoutId() == 0 ? -1 : getStickyHeaderId(position, getItem(position));
    }

    @Override
    public RecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        RecyclerViewHolder holder = new RecyclerViewHolder(inflater.inflate(getHeaderLayoutId(), parent, false));
        onStickyViewHolderCreated(holder);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerViewHolder holder, int position) {
        onBindStickyItem(getItem(position), holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = getViewTypeAt(position);
        typeLayouts.put(type, getItemType(type));
        return type;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder = new RecyclerViewHolder(inflater.inflate(typeLayouts.get(viewType), parent, false));
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * The listeners get the bound position: every data change here rebinds all rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(itemClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getItem(position), v, position, getItemId(position), holder.getItemViewType());
            }
        });
        holder.itemView.setOnLongClickListener(itemLongClickListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemLongClickListener.onItemLongClick(getItem(position), v, position, getItemId(position), holder.getItemViewType());
                return true;
            }
        });
        onBindItem(getItem(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Data getItem(int position) {
        return data.get(position);
    }

    /**
     * The live list; changes made through it need {@link #notifyDataChanged()}.
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * Appends the items.
     */
    public void setData(List<Data> items) {
        setData(items, false);
    }

    /**
     * @param replace true clears the current items first, false appends. A null list adds nothing.
     */
    public void setData(List<Data> items, boolean replace) {
        if (replace)
            data.clear();
        if (items != null)
            data.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemBinder<Data> listener) {
        itemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setItemBinder(ItemBinder<Data> listener) {
        setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<Data> listener) {
        itemLongClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Row click listener.
     */
    public interface ItemBinder<T> {
        /**
         * @param item     the row's item.
         * @param view     the row's view.
         * @param position adapter position.
         * @param id       item id.
         * @param viewType the row's view type.
         */
        void onItemClick(T item, View view, int position, long id, int viewType);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(T item, View view, int position, long id, int viewType);
    }
}
