/*
 * Maps the container calls onto GridView's own adapter, count, selection and fling methods, each
 * doing nothing or returning 0 while no view is set.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.widget.ListAdapter;
import android.widget.GridView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

/**
 * Scrollable container of a {@link GridView}.
 */
public class GridViewScrollableContainer extends BaseScrollableContainer<GridView> {

    @Override
    public void setAdapter(final AdapterExt adapter) {
        if (mScrollableView != null) {
            // The adapter must also implement ListAdapter, or this cast throws ClassCastException.
            mScrollableView.setAdapter((ListAdapter) adapter);
        }
    }

    @Override
    public int getChildCount() {
        // Counts all the adapter's items, including rows scrolled off screen, unlike the base's
        // count of laid-out children.
        return mScrollableView != null ? mScrollableView.getCount() : 0;
    }

    @Override
    public void setSelection(final int position) {
        if (mScrollableView != null) {
            mScrollableView.setSelection(position);
        }
    }

    @Override
    protected void doFling(final GridView scrollableView, final int velocity) {
        scrollableView.fling(velocity);
    }
}
