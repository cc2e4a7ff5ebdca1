// Stand-in for UltimateRecyclerView's StickyRecyclerHeadersDecoration: draws a header above the first item of each header-id group, the top one pinned.
package com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = itemPosition(parent, view);
        if (startsGroup(position))
            outRect.top = header(parent, position).getHeight();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean top = true;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = itemPosition(parent, child);
            if (position < 0 || adapter.getHeaderId(position) < 0 || !(top || startsGroup(position)))
                continue;
            View header = header(parent, position);
            int y = child.getTop() - (startsGroup(position) ? header.getHeight() : 0);
            if (top) {
                // The first visible group's header sticks to the top until the next one pushes it up.
                y = Math.max(0, y);
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = itemPosition(parent, next);
                    if (startsGroup(nextPosition)) {
                        y = Math.min(y, next.getTop() - header(parent, nextPosition).getHeight() - header.getHeight());
                        break;
                    }
                }
                top = false;
            }
            int saveId = canvas.save();
            canvas.translate(child.getLeft(), y);
            header.draw(canvas);
            canvas.restoreToCount(saveId);
        }
    }

    private int itemPosition(RecyclerView parent, View child) {
        int position = UltimateRecyclerView.toItemPosition(parent, parent.getChildAdapterPosition(child));
        return position < adapter.getItemCount() ? position : -1;
    }

    private boolean startsGroup(int position) {
        if (position < 0)
            return false;
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    /** The bound and laid-out header view for the item's group. */
    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int heightSpec = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
