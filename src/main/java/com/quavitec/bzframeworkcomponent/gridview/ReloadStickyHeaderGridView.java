/*
 * Pull-to-reload list frame whose createListView supplies a StickyGridView. setNumColumns forwards
 * to that grid, which also keeps a BaseGridAdapter's column count in step. isReloading and
 * finishReload read and clear the refreshing state.
 */
package com.quavitec.bzframeworkcomponent.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.quavitec.bzframeworkcomponent.listview.LoadMoreListView;

/**
 * Pull-to-reload frame around a {@link StickyGridView}.
 */
public class ReloadStickyHeaderGridView extends LoadMoreListView {

    public ReloadStickyHeaderGridView(Context context) {
        super(context);
    }

    public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AbsListView createListView() {
        return new StickyGridView(getContext());
    }

    /**
     * The empty body reads no attributes.
     */
    @Override
    protected void initAttributes(AttributeSet attrs, int defStyleAttr) {
    }

    public void setNumColumns(int numColumns) {
        ((StickyGridView) getAbsListView()).setNumColumns(numColumns);
    }

    public boolean isReloading() {
        return isRefreshing();
    }

    public void finishReload() {
        setRefreshing(false);
    }
}
