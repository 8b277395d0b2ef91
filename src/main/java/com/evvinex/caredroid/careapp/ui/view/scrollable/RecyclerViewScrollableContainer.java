/*
 * Adapts a RecyclerView: it takes the adapter, counts rows from the adapter's item count, and
 * scrolls by position.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.support.v7.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

/**
 * Scrollable container of a {@link RecyclerView}.
 */
public class RecyclerViewScrollableContainer extends BaseScrollableContainer<RecyclerView> {

    @Override
    public void setAdapter(final AdapterExt adapter) {
        if (mScrollableView != null) {
            // The adapter must also be a RecyclerView.Adapter, or the cast throws
            // ClassCastException.
            mScrollableView.setAdapter((RecyclerView.Adapter) adapter);
        }
    }

    @Override
    public int getChildCount() {
        // Without a view or an adapter the count is 0.
        return mScrollableView != null && mScrollableView.getAdapter() != null ? mScrollableView.getAdapter().getItemCount() : 0;
    }

    @Override
    public void setSelection(final int position) {
        if (mScrollableView != null) {
            mScrollableView.scrollToPosition(position);
        }
    }

    @Override
    protected void doFling(final RecyclerView scrollableView, final int velocity) {
        // Only the vertical velocity is used; the horizontal velocity is passed as 0.
        scrollableView.fling(0, velocity);
    }
}
