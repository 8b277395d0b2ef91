/*
 * Turns taps on registered rectangles into callback calls, even where children cover them. A down
 * records the area under the finger, and an up in that same area object calls the callback.
 * onInterceptTouchEvent handles this while a child handles the touch, intercepting only if the
 * callback consumes the tap. onTouchEvent handles it when no child took the down, claiming the
 * gesture so the up arrives.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout that reports taps falling in registered areas (which may lie over any child) to its
 * callback, before the children see them.
 */
public class HitRectLinearLayout extends LinearLayout {

    public interface Callback {
        /**
         * @return true if the tap on this area is consumed.
         */
        boolean onHitRectAreaClicked(RectF rect);
    }

    private final List<RectF> mHitRectAreas = new ArrayList<>();
    private Callback mCallback;
    /**
     * The area the current gesture began in; null when it began outside every area or was
     * cancelled.
     */
    private RectF mDownArea;

    public HitRectLinearLayout(final Context context) {
        super(context);
    }

    public HitRectLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HitRectLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(final Callback callback) {
        mCallback = callback;
    }

    public void addHitRectArea(final RectF rect) {
        // contains compares by RectF.equals, so a second rectangle with the same coordinates is
        // not added.
        if (!mHitRectAreas.contains(rect)) {
            mHitRectAreas.add(rect);
        }
    }

    public void removeHitRectArea(final RectF rect) {
        mHitRectAreas.remove(rect);
    }

    private RectF findArea(final MotionEvent ev) {
        // Areas are checked in insertion order and the first one holding the point wins;
        // coordinates are in this layout's own space.
        for (RectF rect : mHitRectAreas) {
            if (rect.contains(ev.getX(), ev.getY())) {
                return rect;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (mCallback != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownArea = findArea(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    final RectF area = findArea(ev);
                    // Identity compare: the up must land in the very area the down started in.
                    if (area != null && area == mDownArea) {
                        mDownArea = null;
                        if (mCallback.onHitRectAreaClicked(area)) {
                            // Intercepting the up sends the children a cancel, so they do not act
                            // on the tap too.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownArea = null;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (mCallback != null && mDownArea != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Taking the down makes this layout the target for the rest of the gesture, so
                    // the up comes here.
                    return true;
                case MotionEvent.ACTION_UP:
                    final RectF area = findArea(ev);
                    if (area == mDownArea) {
                        mDownArea = null;
                        // The callback's result is ignored here; the tap is consumed either way.
                        mCallback.onHitRectAreaClicked(area);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownArea = null;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
