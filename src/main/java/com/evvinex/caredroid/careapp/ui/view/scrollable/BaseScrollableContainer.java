package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

/**
 * Wraps the scrolling view of a screen, so the screen's base classes and the panes hosting it can
 * give it its adapter, count its rows, ask whether it sits at its top, hand it a fling and watch
 * its touches, whatever the kind of view.
 *
 * @param <V> the kind of scrolling view.
 */
public abstract class BaseScrollableContainer<V extends View> {

    protected V mScrollableView;

    public void setScrollableView(final V scrollableView) {
        mScrollableView = scrollableView;
    }

    /**
     * @return the scrolling view, or null if none is set.
     */
    public V getView() {
        return mScrollableView;
    }

    /**
     * Gives the view its adapter; views that show no adapter ignore it.
     */
    public void setAdapter(final AdapterExt adapter) {
    }

    /**
     * @return the number of rows of the view (header and footer rows included), 0 without a view.
     */
    public int getChildCount() {
        // A scrolling view that is not a ViewGroup has no rows and gives 0.
        return mScrollableView instanceof ViewGroup ? ((ViewGroup) mScrollableView).getChildCount() : 0;
    }

    /**
     * Scrolls the view to the row at this position (views without rows go back to their top).
     */
    public void setSelection(final int position) {
        if (mScrollableView != null) {
            // The position is ignored here; subclasses with rows may override this to scroll to
            // the row.
            mScrollableView.scrollTo(0, 0);
        }
    }

    /**
     * @return true if there is a view and it shows its top (it cannot scroll up any more).
     */
    public boolean isScrollableChildUnscrolled() {
        // Gives false without a view, so a missing view never counts as showing its top.
        return mScrollableView != null && !mScrollableView.canScrollVertically(-1);
    }

    public void setOnTouchListener(final View.OnTouchListener listener) {
        if (mScrollableView != null) {
            // Ignored while no view is set, so the view has to be set before the listener.
            mScrollableView.setOnTouchListener(listener);
        }
    }

    /**
     * Flings the view with the given vertical velocity, in pixels per second.
     */
    public void fling(final int velocity) {
        // A fling with no view set does nothing.
        if (mScrollableView != null) {
            doFling(mScrollableView, velocity);
        }
    }

    protected abstract void doFling(V scrollableView, int velocity);
}
