// Stand-in for UltimateRecyclerView: a RecyclerView inside a SwipeRefreshLayout, with a scrolling header, an empty view and load-more at the end of the list.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The RecyclerView's parent is a SwipeRefreshLayout, disabled until a subclass gives it a
 * listener. Load more fires once when a scroll down shows the last item; it is armed
 * again by the adapter's next data change. With a header (setNormalHeader) the adapter is
 * wrapped: the header is RecyclerView position 0 and the app adapter's items follow, bound with
 * their own positions (toItemPosition maps a holder's getAdapterPosition back).
 */
public class UltimateRecyclerView extends FrameLayout {

    /** Empty view policy: the header stays in the list above the empty view. */
    public static final int EMPTY_KEEP_HEADER = 2;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    /** True from a load-more call until the adapter's data next changes. */
    private boolean mIsLoadingMore;
    private View mHeader;
    private View mEmptyView;
    private int mEmptyPolicy;
    private RecyclerView.Adapter mAdapter;
    private OnLoadMoreListener mLoadMoreListener;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dataChanged();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                    checkLoadMore();
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterAdapterDataObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null)
            adapter.registerAdapterDataObserver(mObserver);
        mRecyclerView.setAdapter(adapter == null || mHeader == null ? adapter : new HeaderAdapter(adapter));
        dataChanged();
    }

    public void setHasFixedSize(boolean fixedSize) {
        mRecyclerView.setHasFixedSize(fixedSize);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null)
            mRecyclerView.removeItemDecoration(decoration);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Scrolls the RecyclerView position (the header is 0) to the top. */
    public void scrollVerticallyToPosition(int position) {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager)
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        else
            mRecyclerView.scrollToPosition(position);
    }

    public void setRecylerViewBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    /** Adds a header that scrolls as the list's first row. */
    public void setNormalHeader(View header) {
        mHeader = header;
        if (mAdapter != null)
            mRecyclerView.setAdapter(new HeaderAdapter(mAdapter));
    }

    /** Inflates the empty view, replacing any earlier one; it shows while the adapter is empty. */
    public void setEmptyView(int layoutRes, int policy) {
        if (mEmptyView != null)
            removeView(mEmptyView);
        mEmptyPolicy = policy;
        mEmptyView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(mEmptyView);
        dataChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void showEmptyView() {
        if (mEmptyView == null)
            return;
        MarginLayoutParams lp = (MarginLayoutParams) mEmptyView.getLayoutParams();
        lp.topMargin = mEmptyPolicy == EMPTY_KEEP_HEADER && mHeader != null ? mHeader.getHeight() : 0;
        mEmptyView.setLayoutParams(lp);
        mEmptyView.setVisibility(VISIBLE);
    }

    private void dataChanged() {
        mIsLoadingMore = false;
        if (mEmptyView == null)
            return;
        if (mAdapter == null || mAdapter.getItemCount() == 0)
            showEmptyView();
        else
            mEmptyView.setVisibility(GONE);
    }

    private void checkLoadMore() {
        if (mLoadMoreListener == null || mIsLoadingMore || mAdapter == null)
            return;
        int count = mAdapter.getItemCount();
        int last = lastVisiblePosition() - (mHeader != null ? 1 : 0);
        if (count > 0 && last >= count - 1) {
            mIsLoadingMore = true;
            mLoadMoreListener.loadMore(count, last);
        }
    }

    private int lastVisiblePosition() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // Any layout manager that is not a LinearLayoutManager gives -1 in this stub, so load more
        // never fires for a StaggeredGridLayoutManager. The library's UltimateRecyclerView also
        // finds the last visible item of a staggered grid.
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : -1;
    }

    /** The app adapter's position of a RecyclerView adapter position (minus the header row). */
    public static int toItemPosition(RecyclerView parent, int adapterPosition) {
        return parent.getAdapter() instanceof HeaderAdapter ? adapterPosition - 1 : adapterPosition;
    }

    /** Puts the header in front of the app adapter's rows (full width in a grid). */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = Integer.MIN_VALUE;
        private final RecyclerView.Adapter inner;
        private GridLayoutManager grid;
        private GridLayoutManager.SpanSizeLookup itemLookup;
        private final RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + 1, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        HeaderAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.registerAdapterDataObserver(forward);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                grid = (GridLayoutManager) recyclerView.getLayoutManager();
                itemLookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? grid.getSpanCount() : itemLookup.getSpanSize(position - 1);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(forward);
            if (grid != null)
                grid.setSpanSizeLookup(itemLookup);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : inner.getItemViewType(position - 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_HEADER)
                return inner.onCreateViewHolder(parent, viewType);
            if (mHeader.getParent() != null)
                ((ViewGroup) mHeader.getParent()).removeView(mHeader);
            ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
            mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            return new RecyclerView.ViewHolder(mHeader) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position > 0)
                inner.onBindViewHolder(holder, position - 1);
        }
    }
}
