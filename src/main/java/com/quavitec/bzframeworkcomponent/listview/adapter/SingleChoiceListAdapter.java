/*
 * Keeps one selected position and routes the base bindView to a four-argument version that reports
 * whether each row is that position; the view type is not forwarded.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;

/**
 * 单选列表适配器，继承自BaseListAdapter.
 * <p>
 * 具体，可参考{@link #bindView(Object, ListViewHolder, int, boolean)}
 */
public abstract class SingleChoiceListAdapter<Data> extends BaseListAdapter<Data> {
    /**
     * 选中项position.
     */
    private int selectedPosition = -1;

    public SingleChoiceListAdapter(Context context) {
        super(context);
    }


    /**
     * 绑定ItemView.
     * @param data              相应bean对象.
     * @param holder            Holder.
     * @param position          Position.
     * @param itemSelectable    ItemView是否选中.
     */
    protected abstract void bindView(Data data,
                                     ListViewHolder holder,
                                     int position,
                                     boolean itemSelectable);

    @Override
    protected final void bindView(Data data, ListViewHolder holder, int position, int viewType) {
        // With the initial -1 no row matches, and setSelectedPosition(-1) clears the selection the
        // same way.
        if (selectedPosition == position) {
            bindView(data, holder, position, true);
        } else {
            bindView(data, holder, position, false);
        }
    }

    public void setSelectedPosition(int position) {
        // Each call rebinds all visible rows, so the old row loses the selected state and the new
        // row gains it.
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
