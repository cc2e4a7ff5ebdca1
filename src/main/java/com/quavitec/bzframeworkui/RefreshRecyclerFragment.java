/*
 * Fragment showing a pull-to-refresh, load-more list in an UltimateRefreshRecyclerView. initData
 * runs initViews and initTitle, sets a default empty layout, the layout manager and the adapter,
 * adds the header, and then lets the base class start loading. When createAdapter returns null, a
 * DelegateAdapter forwards view types, holder creation and binding back to this fragment's hooks.
 * Subclasses fill the list through setListData, and onResult and showFailure adjust the load-more
 * state and the empty view after each request.
 */
package com.quavitec.bzframeworkui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.WrapContentLinearLayoutManager;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply getItemType from AdapterConfig, since this abstract class leaves it
 * unimplemented and DelegateAdapter forwards to it.
 */
public abstract class RefreshRecyclerFragment<Adapter extends RecyclerBaseAdapter<Data>, Data>
        extends BaseRequestFragment implements RecyclerContract {
    /**
     * Set only through setAdapter; clearData, the listener setters and the grid span lookup
     * dereference it, so they need initData to have run.
     */
    private Adapter adapter;
    /**
     * Looked up lazily and cached by getRefreshRecyclerView.
     */
    private UltimateRefreshRecyclerView refreshRecyclerView;
    /**
     * Kept even when pull-to-refresh is off, so reload can still call it.
     */
    private ListRefreshListener refreshListener;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_simple_ultimate_refresh_recycle_view;
    }

    @CallSuper
    @Override
    protected void initData(Bundle save) {
        initViews();
        initTitle();

        // initViews and initTitle run first, so an empty view a subclass sets there is kept and
        // the progress layout is only a fallback.
        if (getEmptyView() == null)
            setEmptyLayout(R.layout.empty_progressbar);

        setHasFixedSize(false);

        setLayoutManager(createLayoutManager());

        Adapter base = createAdapter();
        // Falls back to DelegateAdapter when createAdapter returns null; the cast is unchecked.
        setAdapter((Adapter) (base != null ? base : new DelegateAdapter(getContext())));
        // Runs after setAdapter, so the header is attached to a list that already has its adapter.
        initHeader();

        // Placed last, so any loadData the base triggers finds the views and adapter ready.
        super.initData(save);
    }

    /**
     * The views are set up in initViews, which initData calls.
     */
    @Override
    protected void initView() {
    }

    /**
     * Set up the views; called first in initData.
     */
    @Override
    public void initViews() {
    }

    /**
     * Set up the title of the flexible bar; called in initData after initViews.
     */
    protected void initTitle() {
    }

    /**
     * The layout of the list header (and of the sticky headers), or 0 for none.
     */
    protected int getHeaderLayoutId() {
        return 0;
    }

    /**
     * Adds the list header inflated from getHeaderLayoutId, if any; called in initData once the
     * adapter is installed.
     */
    protected void initHeader() {
        // The list is passed as the parent only so the header gets matching layout parameters;
        // attachToRoot is false and setNormalHeader attaches it.
        if (getHeaderLayoutId() != 0)
            addHeaderView(LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), getRefreshRecyclerView(), false));
    }

    /**
     * A hook the app's sticky lists override; true by default. Nothing
     * calls it: every row's sticky header id is getItemId.
     */
    protected boolean isTypeEnabled(int viewType) {
        return true;
    }

    /**
     * A hook the app's paged lists override; true by default. Nothing
     * calls it: setLoadMoreListener passes every load-more request on.
     */
    protected boolean isPagingEnabled(int position) {
        return true;
    }

    /**
     * Whether showFailure sets up the empty view for a list of this size; by default when it is
     * empty.
     */
    protected boolean isEmptyViewEnabled(int dataSize) {
        return dataSize == 0;
    }

    /**
     * Set up the empty view (setEmptyLayout, initEmptyView, then getEmptyView); called by
     * showFailure when a load leaves the list empty.
     */
    protected void showEmptyView() {
    }

    /**
     * Returning null selects DelegateAdapter in initData.
     */
    public Adapter createAdapter() {
        return null;
    }

    @NonNull
    public RecyclerView.LayoutManager createLayoutManager() {
        // Default vertical manager; a GridLayoutManager returned here gets a span lookup in
        // setLayoutManager.
        return new WrapContentLinearLayoutManager(getContext());
    }

    public void setAdapter(Adapter item) {
        // Stores the field and installs the adapter in the same step, so the two never differ.
        getRefreshRecyclerView().setAdapter(adapter = item);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public final void initEmptyView() {
        getRefreshRecyclerView().showEmptyView();
    }

    public void setHasFixedSize(boolean enable) {
        getRefreshRecyclerView().setHasFixedSize(enable);
    }

    public void setLayoutManager(final RecyclerView.LayoutManager manager) {
        // For a grid, a full-span item takes every column and any other item takes one; with 3
        // spans, a full-span item gets 3 and a normal item gets 1.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final int spanCount = gridManager.getSpanCount();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter field at layout time, so it follows whichever adapter was
                    // installed last.
                    return adapter.isFullSpanItem(position) ? spanCount : 1;
                }
            });
        }
        getRefreshRecyclerView().setLayoutManager(manager);
    }

    public RecyclerView getRecyclerView() {
        return getRefreshRecyclerView().mRecyclerView;
    }

    /**
     * The unchecked cast lets callers receive their own subclass of the list view.
     */
    public <UR extends UltimateRefreshRecyclerView> UR getRefreshRecyclerView() {
        if (refreshRecyclerView == null)
            refreshRecyclerView = findView(R.id.ultimate_recycler_view);
        return (UR) refreshRecyclerView;
    }

    public void clearItemDecoration() {
        // Removes only the decoration the list reports as current.
        getRefreshRecyclerView().removeItemDecoration(getRefreshRecyclerView().getCurrentItemDecoration());
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getRefreshRecyclerView().addItemDecoration(decoration);
    }

    public void setItemBinder(RecyclerBaseAdapter.ItemBinder<Data> listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(RecyclerBaseAdapter.OnItemLongClickListener<Data> itemLongClickListener) {
        adapter.setOnItemLongClickListener(itemLongClickListener);
    }

    public void setLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener listener) {
        getRefreshRecyclerView().setOnLoadMoreListener(listener);
    }

    public final void setEmptyLayout(int emptyRes) {
        // Uses the library's EMPTY_KEEP_HEADER mode for the empty view.
        getRefreshRecyclerView().setEmptyView(emptyRes, UltimateRecyclerView.EMPTY_KEEP_HEADER);
    }

    public View getEmptyView() {
        return getRefreshRecyclerView().getEmptyView();
    }

    public void addHeaderView(View headerView) {
        if (headerView != null)
            getRefreshRecyclerView().setNormalHeader(headerView);
    }

    public ArrayList<View> getHeaderViews() {
        ArrayList<View> views = new ArrayList<>();
        // Holds a single element: whatever getHeaderView returns.
        views.add(getRefreshRecyclerView().getHeaderView());
        return views;
    }

    /**
     * Also finds the views of the list header, which the list attaches only when it lays it out.
     */
    @Override
    public <T extends View> T findView(int id) {
        T view = super.findView(id);
        // When super finds nothing, the search moves into the list header; the id check stops
        // getRefreshRecyclerView from recursing into this method while looking up the list itself.
        UltimateRefreshRecyclerView list = view != null || id == R.id.ultimate_recycler_view ? null : getRefreshRecyclerView();
        // Returns the super result when there is no header to search; otherwise the header's own
        // lookup, which is null when the id is missing there too.
        return list == null || list.getHeaderView() == null ? view : (T) list.getHeaderView().findViewById(id);
    }

    public void setContentBackground(int color) {
        getRefreshRecyclerView().setRecylerViewBackgroundColor(color);
    }

    public boolean isRefreshing() {
        return getRefreshRecyclerView().isRefreshingData();
    }

    public void stopRefresh() {
        // Guards the call for when the list view was not found.
        if (getRefreshRecyclerView() != null)
            getRefreshRecyclerView().cancelRefresh();
    }

    public boolean isLoadingMore() {
        return getRefreshRecyclerView().isLoadingMoreData();
    }

    public void disableLoadMore() {
        getRefreshRecyclerView().setLoadMoreEnabled(false);
    }

    public void setRefreshListener(ListRefreshListener refreshListener) {
        // Without pull-to-refresh the listener is kept only for refreshData.
        this.refreshListener = refreshListener;
        // With pull-to-refresh disabled, the listener is stored but never given to the list.
        if (isPullRefreshEnabled())
            getRefreshRecyclerView().setRefreshListener(refreshListener);
    }

    /**
     * Reload from the first page through the registered {@link ListRefreshListener}.
     */
    public void reload() {
        // Data is cleared before onRefresh, so the first page fills an empty adapter; without a
        // listener the list is only emptied.
        clearData();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void reloadList() {
        reload();
    }

    public void refreshData() {
        reload();
    }

    public void applyFilters() {
        reload();
    }

    public void resetLoadMore() {
        getRefreshRecyclerView().setLoadMoreEnabled(true);
    }

    public void clearData() {
        adapter.clear();
    }

    public void notifyDataChanged() {
        adapter.notifyDataChanged();
    }

    public void setListData(List<Data> data) {
        adapter.setData(data);
    }

    public void setListData(List<Data> data, boolean at2Head) {
        adapter.setData(data, at2Head);
    }

    @Override
    public void onResult(String response, int requestCode, Object... callbackArgs) {
        // Load-more is turned off only when the list reports it is both loading more and
        // refreshing.
        if (isLoadingMore() && isRefreshing())
            disableLoadMore();
    }

    @Override
    public void showFailure(String response, int requestCode, Object... callbackArgs) {
        // In the same dual state, a failure turns load-more off and redraws; otherwise the empty
        // view may be set up and the list shows its load-error state.
        if (isLoadingMore() && isRefreshing()) {
            disableLoadMore();
            notifyDataChanged();
        } else {
            // With the default rule, an adapter holding 0 items leads to showEmptyView.
            if (isEmptyViewEnabled(adapter.getItemCount()))
                showEmptyView();
            getRefreshRecyclerView().showLoadError(null);
        }
        // The base call then logs the reply's msg when its code is not 200.
        super.showFailure(response, requestCode, callbackArgs);
    }

    protected void onViewHolderCreated(RecyclerViewHolder holder) {
    }

    protected abstract void onBindItem(Data item, RecyclerViewHolder holder, int adapterPosition);

    /**
     * Default 0 gives every row the same view type; DelegateAdapter passes both the position and
     * the item here.
     */
    protected int getItemViewType(int adapterPosition, Data item) {
        return 0;
    }

    /**
     * Forwards view types, holder creation and binding to the enclosing fragment's overridable
     * methods.
     */
    protected class DelegateAdapter extends RecyclerBaseAdapter<Data> {
        public DelegateAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getViewTypeAt(int position) {
            return RefreshRecyclerFragment.this.getItemViewType(position, getItem(position));
        }

        @Override
        protected int getItemType(int position) {
            return RefreshRecyclerFragment.this.getItemType(position);
        }

        @Override
        protected void onViewHolderCreated(RecyclerViewHolder holder) {
            RefreshRecyclerFragment.this.onViewHolderCreated(holder);
        }

        @Override
        protected void onBindItem(Data item, RecyclerViewHolder holder, int adapterPosition) {
            RefreshRecyclerFragment.this.onBindItem(item, holder, adapterPosition);
        }
    }
}
