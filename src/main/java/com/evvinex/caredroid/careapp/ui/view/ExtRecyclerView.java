package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration;

/**
 * RecyclerView whose scrolling can be locked (e.g. when nested in a scrolling parent) and which
 * hands out the app's list divider.
 */
public class ExtRecyclerView extends RecyclerView {

    private boolean mLocked;

    public ExtRecyclerView(final Context context) {
        super(context);
    }

    public ExtRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While locked the list neither scrolls nor takes touches from its parent.
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;
        // Stops the list from passing nested scrolls to a nested-scrolling parent while locked.
        setNestedScrollingEnabled(!locked);
    }

    public boolean isLocked() {
        return mLocked;
    }

    public ItemDecoration getDividerItemDecorator(final Context context) {
        // Builds a new decoration on each call. Adding each returned one draws the divider once
        // per decoration.
        return new DividerItemDecoration.Builder(context).build();
    }

    @Override
    public boolean canScrollVertically(final int direction) {
        // Parents and helpers that ask whether the list can scroll treat a locked list as unable
        // to move.
        return !mLocked && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        // Never intercepting while locked leaves the gesture to the children and parents.
        return !mLocked && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Unconsumed touches go back up to the parent.
        return !mLocked && super.onTouchEvent(e);
    }
}
