/*
 * Widens the area that activates a target view by a padding on each side. The container passes its
 * touch events here, and a gesture that starts inside the target's hit rect, grown by that
 * padding, is redirected to the target. updateSourcePartial rebuilds the padded rect only when the
 * container's or the target's hit rect has changed. onTouchEvent then rewrites each forwarded
 * event's location before dispatch, so the target sees the touch at its center, or outside itself
 * once the finger leaves the padded rect.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Custom implementation of {@link TouchDelegate} that allows to set a padding. View added to
 * Container could have its touch area extended without bothering about {@link TouchDelegate}
 */
public class PaddingTouchDelegate extends TouchDelegate {
    private View mContainer;
    private View mTarget;
    private Rect mPadding;
    /**
     * Set on ACTION_DOWN inside the padded rect and cleared on the next DOWN or CANCEL; MOVE and
     * UP are forwarded only while it is true.
     */
    private boolean mDelegateTargeted;

    private Rect mContainerScrap = new Rect();
    private Rect mTargetScrap = new Rect();

    private Rect mTargetHitRect = new Rect();
    private Rect mSourceFull = new Rect();
    private Rect mSourcePartial = new Rect();

    /**
     * Replaces any touch delegate the container already had.
     */
    public static void setupDelegate(final View container, final View target, final Rect padding) {
        container.setTouchDelegate(new PaddingTouchDelegate(container, target, padding));
    }

    public PaddingTouchDelegate(final View container, final View target, final Rect padding) {
        // onTouchEvent does its own hit testing with mSourcePartial, so these empty bounds take no
        // part in it.
        super(new Rect(0, 0, 0, 0), target);
        mContainer = container;
        mTarget = target;
        mPadding = padding;
    }

    private void updateSourcePartial() {
        mContainer.getHitRect(mContainerScrap);
        mTarget.getHitRect(mTargetScrap);
        // Example: a target hit rect of (100,200,148,248) with padding (16,16,16,16) gives a
        // padded rect of (84,184,164,264).
        if (!mContainerScrap.equals(mSourceFull) || !mTargetScrap.equals(mTargetHitRect)) {
            // something changed, update our rectangles
            mSourceFull.set(mContainerScrap);//entire hit rect
            mTargetHitRect.set(mTargetScrap);//actual hit rect for target

            //padded content
            mSourcePartial.left = mTargetHitRect.left - mPadding.left;
            mSourcePartial.top = mTargetHitRect.top - mPadding.top;
            mSourcePartial.right = mTargetHitRect.right + mPadding.right;
            mSourcePartial.bottom = mTargetHitRect.bottom + mPadding.bottom;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean hit = false;
        updateSourcePartial();

        Rect rect = mSourcePartial;
        View delegate = mTarget;

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hitRect = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDelegateTargeted = false;
                if (rect.contains(x, y)) {
                    mDelegateTargeted = true;
                    sendToDelegate = true;
                    hitRect = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = mDelegateTargeted;
                if (sendToDelegate && !rect.contains(x, y)) {
                    hitRect = false;
                }
                break;
        }
        if (sendToDelegate) {
            if (hitRect) {
                // Rewriting the caller's event puts it in the target's own coordinates: a 48x48
                // target gets (24,24), while (-1,-1) lies outside the target, so it sees the
                // finger leave.
                event.setLocation(delegate.getWidth() / 2 , delegate.getHeight() / 2);
            } else {
                event.setLocation(-1, -1);
            }
            hit = delegate.dispatchTouchEvent(event);
        }
        return hit;
    }
}
