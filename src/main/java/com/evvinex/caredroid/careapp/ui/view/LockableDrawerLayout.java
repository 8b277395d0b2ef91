/*
 * A DrawerLayout that can ignore touch. While mLocked is set, both touch hooks return false
 * without calling DrawerLayout, so no drag opens or closes a drawer and the events go to the
 * content.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout whose touch handling can be locked, leaving the touches to its content.
 */
public class LockableDrawerLayout extends DrawerLayout {

    private boolean mLocked;

    public LockableDrawerLayout(final Context context) {
        super(context);
    }

    public LockableDrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableDrawerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect from the next event. A drawer that is already open stays open, since only touch
     * handling is switched off.
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;
    }

    public boolean isLocked() {
        return mLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return !mLocked && super.onTouchEvent(ev);
    }
}
