/*
 * A RelativeLayout that hands each event reaching its interception step to an optional listener,
 * then lets RelativeLayout decide as usual whether to take the gesture from its children. The
 * listener only observes: its method returns nothing, so it cannot change which view gets the
 * touch.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that lets a listener see every touch event before its children do.
 */
public class InterceptTouchRelativeLayout extends RelativeLayout {

    public interface InterceptTouchListener {
        void onInterceptTouchEvent(MotionEvent ev);
    }

    private InterceptTouchListener mListener;

    public InterceptTouchRelativeLayout(final Context context) {
        super(context);
    }

    public InterceptTouchRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setIntercepTouchListener(final InterceptTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (mListener != null) {
            mListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
