/*
 * Gives a QuickReturnButton the same scroll-driven hiding as a floating action button, applied
 * through a plain CoordinatorLayout.Behavior. A downward content scroll animates the button off
 * the bottom of the screen, and an upward one animates it back to a translation of 0. mIsHiding
 * and mIsHidden are set only by the two shared animator listeners. They gate hide and show, so
 * repeated scroll events during an animation do not queue duplicate animations.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButton;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class ScrollAwareQuickReturnButtonBehavior extends CoordinatorLayout.Behavior<QuickReturnButton> {
    private final LinearInterpolator mInterpolator = new LinearInterpolator();

    private final int mDuration;
    private final int mScreenHeight;

    private AnimatorListenerAdapter mHideAnimListener;
    private AnimatorListenerAdapter mShowAnimListener;

    boolean mIsHiding;
    boolean mIsHidden;

    /**
     * The constructor form CoordinatorLayout calls for a behavior declared in XML; attrs is
     * ignored.
     */
    public ScrollAwareQuickReturnButtonBehavior(Context context, AttributeSet attrs) {
        mDuration = ViewUtils.getShortAnimTime(context);
        mScreenHeight = UiUtils.getScreenHeight(context);

        // Start sets hiding and clears hidden, end sets hidden, and cancel only drops hiding, so
        // an interrupted hide leaves the button eligible to be hidden again.
        mHideAnimListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                mIsHiding = true;
                mIsHidden = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                mIsHiding = false;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                mIsHiding = false;
                mIsHidden = true;
            }
        };

        mShowAnimListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                mIsHidden = false;
            }
        };
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
                                       final QuickReturnButton child,
                                       final View directTargetChild,
                                       final View target,
                                       final int nestedScrollAxes) {
        // The base CoordinatorLayout.Behavior returns false here, so in practice only an exact
        // SCROLL_AXIS_VERTICAL value starts tracking.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
               || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final QuickReturnButton child,
                               final View target,
                               final int dxConsumed,
                               final int dyConsumed,
                               final int dxUnconsumed,
                               final int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // The branch is chosen by the sign of dyConsumed and the current hidden state: scrolling
        // on while visible hides, and scrolling back while hidden shows.
        if (dyConsumed > 0 && !mIsHidden) {
            this.hide(child);
        } else if (dyConsumed < 0 && mIsHidden) {
            this.show(child);
        }
    }

    private void hide(final View button) {
        // Nothing to do if a hide is already animating or the button is GONE or INVISIBLE.
        if (mIsHiding || button.getVisibility() != View.VISIBLE) {
            return;
        }

        // Animating needs a laid-out view so getTop() is meaningful; before layout, or in the
        // layout editor, the button is simply set GONE.
        if (ViewCompat.isLaidOut(button) && !button.isInEditMode()) {
            button.animate()
                  .translationY(mScreenHeight - button.getTop())
                  .setDuration(mDuration)
                  .setInterpolator(mInterpolator)
                  .setListener(mHideAnimListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void show(final View button) {
        if (!mIsHidden) {
            return;
        }

        if (ViewCompat.isLaidOut(button) && !button.isInEditMode()) {
            // Returning to translation 0 puts the button back at its laid-out position.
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
