/*
 * Slides a floating action button off the bottom of the screen when nested content scrolls toward
 * its end, and slides it back when scrolling reverses. CoordinatorLayout feeds vertical
 * nested-scroll events to onNestedScroll, which picks hide or show from the sign of the consumed
 * vertical distance. Two reusable animator listeners keep mIsHiding and mIsHidden in step with the
 * running animation, and those flags stop a hide or show from starting twice.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    private final LinearInterpolator       mInterpolator  = new LinearInterpolator();

    private final int                      mDuration;
    private final int                      mScreenHeight;

    private AnimatorListenerAdapter mHideAnimListener;
    private AnimatorListenerAdapter mShowAnimListener;

    boolean mIsHiding;
    boolean mIsHidden;

    /**
     * This (Context, AttributeSet) signature is the one CoordinatorLayout uses to build a behavior
     * named in layout XML; attrs is not read.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();

        mDuration = ViewUtils.getShortAnimTime(context);
        mScreenHeight = UiUtils.getScreenHeight(context);

        // Cancel clears only mIsHiding, so mIsHidden stays false and the next downward scroll can
        // try the hide again.
        mHideAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsHiding = true;
                mIsHidden = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsHiding = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                mIsHidden = true;
            }
        };
        mShowAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing mIsHidden at the start of the show, not its end, keeps further upward
                // scrolls from restarting it.
                mIsHidden = false;
            }
        };
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes) {

        // The test is equality, so a value that combines the vertical and horizontal axes is not
        // matched here and is left to the superclass.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed means the content moved toward its end, so the button hides;
        // negative shows it; zero does nothing.
        if (dyConsumed > 0 && !mIsHidden) {
            hide(child);
        } else if (dyConsumed < 0 && mIsHidden) {
            show(child);
        }
    }

    private void hide(final View button) {
        // Returns early while a hide is running, or when the button is not visible, for example
        // after the GONE fallback below.
        if (mIsHiding || button.getVisibility() != View.VISIBLE) {
            return;
        }

        if (ViewCompat.isLaidOut(button) && !button.isInEditMode()) {
            // Moves the top edge down to mScreenHeight: with a screen height of 1920 and getTop()
            // of 1700, the translation is 220.
            button.animate()
                  .translationY(mScreenHeight - button.getTop())
                  .setDuration(mDuration)
                  .setInterpolator(mInterpolator)
                  .setListener(mHideAnimListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void show(View button) {
        if (!mIsHidden) {
            return;
        }

        if (ViewCompat.isLaidOut(button) && !button.isInEditMode()) {
            button.animate()
                  .translationY(0)
                  .setDuration(mDuration)
                  .setInterpolator(mInterpolator)
                  .setListener(mShowAnimListener);
        } else {
            button.setTranslationY(0);
        }
    }

}
