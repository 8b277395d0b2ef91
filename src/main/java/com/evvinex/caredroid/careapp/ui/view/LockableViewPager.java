/*
 * A ViewPager whose swiping is switched by mLocked. While it is set, both touch hooks return false
 * before ViewPager sees the event, so no swipe between pages starts, while setCurrentItem and the
 * adapter still work.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe between pages can be locked; pages can still be changed in code.
 */
public class LockableViewPager extends ViewPager {

    private boolean mLocked;

    public LockableViewPager(final Context context) {
        super(context);
    }

    public LockableViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(final boolean locked) {
        mLocked = locked;
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Returning false also leaves the touches to the page's children.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return !mLocked && super.onTouchEvent(ev);
    }
}
