/*
 * Sticky-header variant of RefreshRecyclerFragment. createAdapter always supplies a
 * StickyDelegateAdapter whose header ids, header layout, section count and header binding come
 * from this fragment. initData then adds a StickyRecyclerHeadersDecoration over that adapter, and
 * initHeader adds nothing because the header layout is used for the sticky headers.
 */
package com.quavitec.bzframeworkui;

import android.content.Context;
import android.os.Bundle;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;

public abstract class StickyRecyclerFragment<Adapter extends RecyclerBaseAdapter<Data>, Data> extends RefreshRecyclerFragment<Adapter, Data> implements StickyContract {
    @Override
    protected void initData(Bundle save) {
        super.initData(save);
        // Must follow super.initData, which installs the adapter; the decoration stays bound to
        // that adapter even if setAdapter later replaces it.
        addItemDecoration(new StickyRecyclerHeadersDecoration(getAdapter()));
    }

    /**
     * The header layout serves the sticky headers instead of a list header, so no list header is
     * added.
     */
    @Override
    protected void initHeader() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public Adapter createAdapter() {
        // Always returns the sticky adapter, so the DelegateAdapter fallback in the parent never
        // applies here; the cast is unchecked.
        return (Adapter) new StickyDelegateAdapter(getContext());
    }

    protected void onStickyViewHolderCreated(RecyclerViewHolder holder) {
    }

    protected abstract void onBindStickyItem(Data item, RecyclerViewHolder holder, int adapterPosition);

    /**
     * Supplies each row's sticky header id; takes position first, then item, the reverse of the
     * grid fragment's getItemId.
     */
    protected abstract long getItemId(int position, Data item);

    /**
     * Default 0 is passed unchanged to the adapter's getSectionCount.
     */
    protected int getSectionCount() {
        return 0;
    }

    class StickyDelegateAdapter extends DelegateAdapter {
        public StickyDelegateAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindStickyItem(Data item, RecyclerViewHolder holder, int adapterPosition) {
            StickyRecyclerFragment.this.onBindStickyItem(item, holder, adapterPosition);
        }

        @Override
        protected void onStickyViewHolderCreated(RecyclerViewHolder holder) {
            StickyRecyclerFragment.this.onStickyViewHolderCreated(holder);
        }

        @Override
        protected int getHeaderLayoutId() {
            return StickyRecyclerFragment.this.getHeaderLayoutId();
        }

        @Override
        protected long getStickyHeaderId(int position, Data item) {
            return StickyRecyclerFragment.this.getItemId(position, item);
        }

        @Override
        protected int getSectionCount() {
            return StickyRecyclerFragment.this.getSectionCount();
        }
    }
}
