/*
 * Adapter, count and selection go to the StickyListHeadersListView itself; only the top check and
 * the fling reach through getWrappedList.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Scrollable container of a {@link StickyListHeadersListView}, which scrolls through its inner list.
 */
public class StickyListViewScrollableContainer extends BaseScrollableContainer<StickyListHeadersListView> {

    @Override
    public void setAdapter(final AdapterExt adapter) {
        if (mScrollableView != null) {
            // The adapter must also be a StickyListHeadersAdapter, or the cast throws
            // ClassCastException.
            mScrollableView.setAdapter((StickyListHeadersAdapter) adapter);
        }
    }

    @Override
    public int getChildCount() {
        return mScrollableView != null ? mScrollableView.getCount() : 0;
    }

    @Override
    public void setSelection(final int position) {
        if (mScrollableView != null) {
            mScrollableView.setSelection(position);
        }
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // Asks the wrapped list, not the outer view as the base would, whether it can still scroll
        // up; true means a view is set and the list is at its top.
        return mScrollableView != null && !mScrollableView.getWrappedList().canScrollVertically(-1);
    }

    @Override
    protected void doFling(final StickyListHeadersListView scrollableView, final int velocity) {
        scrollableView.getWrappedList().fling(velocity);
    }
}
