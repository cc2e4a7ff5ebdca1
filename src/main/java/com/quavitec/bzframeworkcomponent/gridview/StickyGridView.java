package com.quavitec.bzframeworkcomponent.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quavitec.bzframeworkcomponent.gridview.adapter.BaseGridAdapter;

/**
 * GridView showing a {@link BaseGridAdapter}'s sections, each under its header row. It keeps the
 * adapter's column count equal to its own.
 */
public class StickyGridView extends GridView {

    public StickyGridView(Context context) {
        super(context);
    }

    public StickyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (getAdapter() instanceof BaseGridAdapter)
            ((BaseGridAdapter) getAdapter()).setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof BaseGridAdapter && getNumColumns() > 0)
            ((BaseGridAdapter) adapter).setNumColumns(getNumColumns());
        super.setAdapter(adapter);
    }
}
