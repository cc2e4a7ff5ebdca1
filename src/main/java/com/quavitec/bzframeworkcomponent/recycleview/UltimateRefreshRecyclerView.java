package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;

/**
 * UltimateRecyclerView with pull-to-refresh ({@link #setRefreshListener(ListRefreshListener)}) and
 * the load state the framework's list fragments read. A load-more or a refresh counts as running
 * until the adapter's data changes, {@link #cancelRefresh()} or {@link #showLoadError(Object)}.
 */
public class UltimateRefreshRecyclerView extends UltimateRecyclerView {
    private SwipeRefreshLayout refreshLayout;
    private View headerView;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private RecyclerView.Adapter adapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            loadingMore = false;
            cancelRefresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public UltimateRefreshRecyclerView(Context context) {
        super(context);
        initRefreshLayout();
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefreshLayout();
    }

    /**
     * The stand-in's recycler view sits in a disabled SwipeRefreshLayout.
     */
    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) mRecyclerView.getParent();
    }

    /**
     * Registers for data changes, which end a running refresh or load-more.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
    }

    public void setRefreshListener(final ListRefreshListener listener) {
        refreshLayout.setEnabled(listener != null);
        refreshLayout.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public boolean isRefreshingData() {
        return refreshLayout.isRefreshing();
    }

    public void cancelRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Load-more requests are passed on only while enabled, and mark load-more as running.
     */
    @Override
    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        loadMoreEnabled = listener != null;
        super.setOnLoadMoreListener(listener == null ? null : new OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                if (loadMoreEnabled && !loadingMore && !isRefreshingData()) {
                    loadingMore = true;
                    listener.loadMore(itemsCount, maxLastVisiblePosition);
                }
            }
        });
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadingMoreData() {
        return loadingMore;
    }

    @Override
    public void setNormalHeader(View view) {
        headerView = view;
        super.setNormalHeader(view);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The decoration added last, or null.
     */
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        int count = mRecyclerView.getItemDecorationCount();
        return count == 0 ? null : mRecyclerView.getItemDecorationAt(count - 1);
    }

    /**
     * Ends a running refresh and load-more; an empty list shows the empty view.
     */
    public void showLoadError(Object error) {
        loadingMore = false;
        cancelRefresh();
        if (adapter == null || adapter.getItemCount() == 0)
            showEmptyView();
    }
}
