/*
 * Wraps a subclass-supplied AbsListView inside a pull-to-refresh frame and adds an automatic
 * load-more footer. The constructor builds the list view before initAttributes runs. Adapter,
 * empty view, scroll bar and item-click calls are forwarded to that list view. The frame registers
 * itself as the list's scroll listener and passes each event on to listeners added through
 * addOnScrollListener. The two scroll callbacks share load-more state: onScroll records the last
 * visible index and the item count, and onScrollStateChanged calls OnLoadMoreListener once the
 * list comes to rest at its end.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.common.EmptyCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载更多ListView，同时支持PTR.
 * <p>
 * ListView里一些你想监听的东西，
 * 可以通过addOnScrollListener(OnScrollListener)的方式进行监听。
 *
 * @see #addOnScrollListener(AbsListView.OnScrollListener)
 */
public abstract class LoadMoreListView extends CompatPtrFrame implements
        AbsListView.OnScrollListener {

    private AbsListView listView;
    private final List<AbsListView.OnScrollListener> scrollListeners =
            new ArrayList<>();

    /**
     * initView runs before initAttributes so subclasses can style the list view there;
     * createListView is called during this constructor, before subclass instance fields are
     * initialized.
     */
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
        initAttributes(attrs, defStyleAttr);
    }

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        listView = createListView();
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setAbsListViewBackgroundColor(Color.WHITE);
        addView(listView);
    }

    protected abstract AbsListView createListView();

    protected abstract void initAttributes(AttributeSet attrs, int defStyleAttr);

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public void setEmptyView(int layoutId) {
        final View emptyView = LayoutInflater.from(getContext())
                .inflate(layoutId, this, false);
        setEmptyView(emptyView);
    }

    /**
     * Requires this frame to already have a ViewGroup parent. The empty view is added to that
     * parent as a sibling of the frame, using the frame's layout params, so it takes the frame's
     * place when shown.
     */
    public void setEmptyView(View emptyView) {
        final ViewGroup parent = (ViewGroup) getParent();
        emptyView.setLayoutParams(getLayoutParams());
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    public View getEmptyView() {
        return listView.getEmptyView();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setScrollBarStyle(int scrollBarStyle) {
        listView.setScrollBarStyle(scrollBarStyle);
    }

    /**
     * The frame becomes the list's scroll listener on the first registration. This frame itself is
     * never stored, so the fan-out loops never call back into it; other listeners are not
     * de-duplicated, and one added twice receives each event twice.
     */
    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        if (EmptyCheck.isEmpty(scrollListeners)) {
            // 之前没有listeners,这里监听第一次addOnScrollListener
            // 将自身传递过去.
            // 则onScrollStateChanged()和onScroll()就会调用.
            listView.setOnScrollListener(this);
        }

        if (!listener.equals(this)) {
            scrollListeners.add(listener);
        }
    }

    public void setAbsListViewBackgroundColor(int color) {
        listView.setBackgroundColor(color);
    }

    public <ALV extends AbsListView> ALV getAbsListView() {
        return (ALV) listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);

    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    /* 加载更多 */

    private final ArrayList<View> footerViewList = new ArrayList<>();
    private final ArrayList<View> headerViewList = new ArrayList<>();
    private boolean loadMoreEnabled;
    private View loadMoreView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    private String loadMoreLabel;

    private View headerView;
    private boolean headerParallax;
    private View footerView;
    private int lastVisibleItem;
    private int totalItemCount;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set when onLoadMore is called and cleared only by an item-count change in onScroll, which
     * blocks repeat triggers while a page loads.
     */
    private boolean loading;
    private boolean loadMorePending;

    public ArrayList<View> getHeaderViewList() {
        return headerViewList;
    }

    public ArrayList<View> getFooterViewList() {
        return footerViewList;
    }

    public View getAbsFooterView() {
        return footerView;
    }

    public View getAbsHeaderView() {
        return headerView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: firstVisibleItem 10 and visibleItemCount 5 give lastVisibleItem 15, so with 15
        // items the list is at its end. The request then fires only once scrolling settles to
        // idle, with load-more enabled, no load in progress and isRefreshing() false.
        if (loadMoreEnabled &&
                totalItemCount == lastVisibleItem
                && scrollState == SCROLL_STATE_IDLE
                && !loading
                && !isRefreshing()) {
            // when visible item is the last item.
            // loadMoreEnabled is the controller used to enable or disable
            // the load-more feature.
            if (loadMoreListener != null) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                // The footer label is read from resources on the first trigger and cached in
                // loadMoreLabel.
                loadMoreText.setText(
                        loadMoreLabel == null
                                ? loadMoreLabel = getContext().getString(R.string.text_load_more)
                                : loadMoreLabel
                );
                loading = true;
                loadMorePending = false;
                loadMoreListener.onLoadMore();
            }
        }

        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;

        // Any change in item count, up or down, clears loading.
        if (totalItemCount != this.totalItemCount) {
            loading = false;
        }
        this.totalItemCount = totalItemCount;
        if (headerView != null && headerParallax && firstVisibleItem == 0) {
            translateHeader(getFirstChildTop(view));
        }

        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private int getFirstChildTop(AbsListView view) {
        View child = view.getChildAt(0);
        return child == null ? 0 : child.getTop();
    }

    private void translateHeader(int top) {
        // The offset is clamped at minus the header height, and the second call leaves the final
        // translation at -offset/3. Example: a header 60 px tall with first child top -90 gives
        // offset -60 and translation 20.
        float offset = Math.max(top, -headerView.getHeight());
        headerView.setTranslationY(offset);
        headerView.setTranslationY(-offset / 3);
    }

    public void setLoadMoreEnable(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Enables load-more and hooks this frame up as a scroll listener so the end-of-list check
     * runs. The footer is attached only when the list view is a ListView; for other AbsListView
     * types the label and progress bar exist but are never shown. Each call inflates and adds
     * another footer.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        setLoadMoreEnable(true);
        this.loadMoreListener = loadMoreListener;
        addOnScrollListener(this);

        loadMoreView = LayoutInflater.from(getContext())
                .inflate(R.layout.lay_load_more, this, false);
        loadMoreText = loadMoreView.findViewById(
                R.id.tv_footer
        );
        loadMoreProgress = loadMoreView.findViewById(R.id.pro_bar);
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(loadMoreView);
        }
    }

    public interface OnLoadMoreListener {

        void onLoadMore();
    }
}
