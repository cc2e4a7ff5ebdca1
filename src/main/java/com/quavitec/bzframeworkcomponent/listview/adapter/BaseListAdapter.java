/*
 * Provides a generic BaseAdapter over an internal item list, leaving layout choice and binding to
 * subclasses. Every mutator changes the list and then calls notifyDataSetChanged. getView resolves
 * a layout from the view type and gets a holder from obtainHolder, which is CommonViewHolder by
 * default. It runs onHolderCreated and AutoUtils.auto only for freshly inflated rows, and calls
 * bindView for every row.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavitec.common.EmptyCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务无关的ListAdapter.继承该类，可快速实现ListView或SpinnerView的列表适配器.
 * 一般情况下，不需要具体地业务偶合在其中使用.
 * 具体业务可查看{@link #getItem(int)}.
 */
public abstract class BaseListAdapter<Data> extends BaseAdapter {

    private final List<Data> items = new ArrayList<>();

    private final LayoutInflater inflater;

    protected BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return EmptyCheck.isEmpty(items)
                ? 0
                : items.size();
    }

    @Override
    public Data getItem(int position) {
        // Positions wrap with a modulo: with 5 items, position 7 returns item 2. An empty list
        // returns null instead of throwing.
        return EmptyCheck.isEmpty(items)
                ? null
                : items.get(position % items.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(Data data) {
        items.add(data);
        notifyDataSetChanged();
    }

    public void addAll(List<Data> data) {
        addAll(data, false);
    }

    /**
     * A null list is ignored entirely, so even with cleanBefore true the old items stay. When
     * clearing, notifyDataSetChanged runs once for the clear and again after adding.
     */
    public void addAll(List<Data> data, boolean cleanBefore) {
        if (data != null) {
            if (cleanBefore) {
                clear();
            }

            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * This appends to the current items rather than replacing them.
     */
    public void setData(List<Data> data) {
        addAll(data);
    }

    /**
     * @param replace true replaces the current items, false appends.
     */
    public void setData(List<Data> data, boolean replace) {
        addAll(data, replace);
    }

    public void remove(int pos) {
        // An out-of-range pos throws IndexOutOfBoundsException from the list.
        items.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it are not shown until
     * notifyDataSetChanged is called.
     */
    public List<Data> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        @LayoutRes final int layoutRes = getLayoutRes(viewType);
        ListViewHolder h = obtainHolder(
                position, convertView, parent, layoutRes, viewType
        );
        Data data = getItem(position);
        View itemView = h.getView();

        // A null convertView means obtainHolder just inflated a new row, so one-time setup runs
        // here and recycled rows skip it.
        if (convertView == null) {
            onHolderCreated(data, h);
            com.zhy.autolayout.utils.AutoUtils.auto(itemView);
        }
        // 绑定...
        bindView(data, h, position, viewType);

        return itemView;
    }

    /**
     * 获得对应View的Holder
     *
     * @param position      item position.
     * @param convertView   旧的ItemView.
     * @param parent        parent view group.
     * @param layoutRes     ItemView LayoutId.
     * @param viewType      view type,使用于多ItemType时.
     * @return Holder.
     */
    protected ListViewHolder obtainHolder(int position, View convertView,
                                          ViewGroup parent, int layoutRes,
                                          int viewType) {
        return CommonViewHolder.obtain(
                position, inflater, convertView, parent, layoutRes, this, viewType
        );
    }

    /**
     * 创建了Holder后，绑定Holder.
     *
     * @param data    Data Bean.
     * @param holder  具体tab holder.
     */
    protected void onHolderCreated(Data data, ListViewHolder holder) {

    }

    protected abstract void bindView(Data data,
                                     ListViewHolder holder,
                                     int position,
                                     int viewType);

    /**
     * 获得ItemView LayoutId.
     *
     * @param viewType view type.
     * @return Layout ID.
     */
    @LayoutRes
    protected abstract int getLayoutRes(int viewType);
}
