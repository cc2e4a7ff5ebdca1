/*
 * Fragment showing a grid with sticky section headers in a ReloadStickyHeaderGridView. initView
 * finds the grid, then initData runs initViews and attachPresenter, installs the adapter from
 * initBase or a GridDelegateAdapter built with the current column count, and finally lets the base
 * class start loading. The delegate adapter takes header ids, header layout and binding from this
 * fragment's hooks. After each request, onResult and showFailure end a running reload.
 */
package com.quavitec.bzframeworkui;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;

import com.quavitec.bzframeworkcomponent.gridview.ReloadStickyHeaderGridView;
import com.quavitec.bzframeworkcomponent.gridview.StickyGridView;
import com.quavitec.bzframeworkcomponent.gridview.adapter.BaseGridAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;

import java.util.List;

public abstract class StickyGridFragment<Adapter extends BaseGridAdapter<Data>, Data> extends BaseRequestFragment implements GridContract<Adapter, Data> {
    private Adapter adapter;
    private ReloadStickyHeaderGridView gridView;
    /**
     * Passed to GridDelegateAdapter's constructor once in initData; a later setNumColumns updates
     * the grid view and this field but not that constructor value.
     */
    private int numColumns = 1;

    @Override
    public int getLayoutId() {
        return R.layout.lay_simple_reload_stickyheadergridview;
    }

    @Override
    public void initView() {
        // The grid field stays null until this runs, and setAdapter, setNumColumns,
        // popChildBackStack and stopRefresh all dereference it.
        gridView = findView(R.id.ultimate_abs_list_view);
    }

    @Override
    protected void initData(Bundle save) {
        initViews();
        attachPresenter();
        final Adapter base = initBase();
        // Falls back to GridDelegateAdapter when initBase returns null; the cast is unchecked.
        setAdapter((Adapter) (base != null ? base : new GridDelegateAdapter(getContext(), getNumColumns())));

        // Placed last, so any loadData the base triggers finds the adapter installed.
        super.initData(save);
    }

    public void attachPresenter() {
    }

    public Adapter initBase() {
        return null;
    }

    /**
     * Set up the views; called first in initData.
     */
    @Override
    public void initViews() {
    }

    /**
     * The layout of the sticky headers.
     */
    protected int getHeaderLayoutId() {
        return 0;
    }

    protected int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        gridView.setNumColumns(numColumns);
    }

    public void setAdapter(Adapter adapter) {
        // Stores the field and installs the adapter in the same step.
        gridView.setAdapter(this.adapter = adapter);
    }

    @SuppressWarnings("unchecked")
    public <HLV extends StickyGridView> HLV getListView() {
        return (HLV) gridView.getAbsListView();
    }

    public boolean popChildBackStack() {
        // Reports whether the grid is still reloading; showFailure uses it to decide whether to
        // finish the reload.
        return gridView.isReloading();
    }

    public void stopRefresh() {
        gridView.finishReload();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setData(List<Data> data, boolean at2Head) {
        adapter.setData(data, at2Head);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    @Override
    public void onResult(String response, int requestCode, Object... callbackArgs) {
        // Only a running reload is finished; otherwise a result leaves the grid untouched.
        if (gridView.isReloading())
            stopRefresh();
    }

    @Override
    public void showFailure(String response, int requestCode, Object... callbackArgs) {
        // This override does not call super, so the base class's msg logging is skipped for grid
        // failures.
        if (popChildBackStack())
            stopRefresh();
    }

    /**
     * Returned as each item's header id through the adapter's getHeaderId.
     */
    protected abstract long getItemId(Data item, int position);

    protected void onBindItemView(Data item, ListViewHolder holder) {
    }

    /**
     * The delegate adapter's three-argument onBindItem forwards here with the adapter position.
     */
    protected void onBindItem(Data item, ListViewHolder holder, int position) {
    }

    /**
     * Receives the delegate adapter's header position and adapter position, in that order.
     */
    protected abstract void onBindItem(Data item, ListViewHolder holder, int position, int realPosition);

    protected void onBindStickyHeader(Data item, ListViewHolder holder) {
    }

    /**
     * Forwards header ids, header layout, view types and every bind step to the enclosing
     * fragment.
     */
    protected class GridDelegateAdapter extends BaseGridAdapter<Data> {

        public GridDelegateAdapter(Context context, int numColumns) {
            super(context, numColumns);
        }

        @Override
        protected long getHeaderId(Data item, int position) {
            return StickyGridFragment.this.getItemId(item, position);
        }

        @Override
        protected int getHeaderLayoutId() {
            return StickyGridFragment.this.getHeaderLayoutId();
        }

        @Override
        protected void onBindStickyHeader(Data item, ListViewHolder holder) {
            StickyGridFragment.this.onBindStickyHeader(item, holder);
        }

        @Override
        protected void onBindItem(Data item, ListViewHolder holder, int adapterPosition) {
            StickyGridFragment.this.onBindItem(item, holder, adapterPosition);
        }

        @Override
        protected int getItemType(int position) {
            return StickyGridFragment.this.getItemType(position);
        }

        @Override
        protected void onBindItemView(Data item, ListViewHolder holder) {
            StickyGridFragment.this.onBindItemView(item, holder);
        }

        @Override
        protected void onBindItem(Data item, ListViewHolder holder, int headerPosition, int adapterPosition) {
            StickyGridFragment.this.onBindItem(item, holder, headerPosition, adapterPosition);
        }

    }
}
