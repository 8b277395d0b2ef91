/*
 * Tracks one touch gesture at a time on a single view. ACTION_DOWN records the start point and,
 * only if canDismiss allows it, gets a VelocityTracker; a null tracker makes every later event of
 * that gesture do nothing. MOVE starts swiping once the motion is past the slop and mostly
 * horizontal, then shifts and fades the view. UP dismisses by distance or by fling and slides the
 * view out, after which performDismiss collapses its height and calls onDismiss. recycle clears
 * the gesture state after UP and CANCEL.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Touch listener that lets a view be swiped away sideways: past half its width (or with a fast
 * enough fling) it slides out, then (unless turned off) its height collapses, and the callbacks
 * are told; a shorter swipe brings it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Asked whether the view may be dismissed, told once it was.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    /**
     * These values come from ViewConfiguration, which scales them for the screen density.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    /**
     * Reread in onTouch while it is below 2, that is, until the view reports a laid-out width.
     */
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * Holds the last deltaX while swiping; each incoming event's x is offset by it before
     * handling, and recycle sets it back to 0.
     */
    private float mTranslationX;
    private boolean mFillAfter;
    private boolean mCollapseAnimation = true;

    public SwipeDismissTouchListener(final View view, final DismissCallbacks callbacks) {
        this(view, null, callbacks);
    }

    public SwipeDismissTouchListener(final View view, final Object token, final DismissCallbacks callbacks) {
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only quick flings count as a dismissal.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    /**
     * @param fillAfter true to leave the view out (slid away, transparent) after the dismissal.
     */
    public void setFillAfter(final boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    /**
     * @param collapseAnimation false to keep the view's height after it slid away.
     */
    public void setCollapseAnimation(final boolean collapseAnimation) {
        mCollapseAnimation = collapseAnimation;
    }

    /**
     * Brings a dismissed view back in place.
     */
    public void resetViewDrawState() {
        mView.setAlpha(1f);
        mView.setTranslationX(0);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        motionEvent.offsetLocation(mTranslationX, 0);
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                // Without a tracker, UP, CANCEL and MOVE all break out early, and the gesture
                // passes through untouched.
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                // Returning false lets the view still handle the down itself, for example for
                // clicks.
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                final float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocityX = mVelocityTracker.getXVelocity();
                final float absVelocityX = Math.abs(velocityX);
                final float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule. Example: width 300 gives a threshold of 300 / 2 = 150 (integer
                // division), so a swipe with |deltaX| of 151 dismisses in the direction of deltaX.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // A fling dismisses only if its direction matches the net displacement, so
                    // flinging back toward the start does not dismiss.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // The view slides a full width out in the chosen direction while fading to 0;
                    // performDismiss runs when this animation ends.
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    performDismiss();
                                }
                            });
                } else if (mSwiping) {
                    // A swipe that did not qualify springs back. With no swipe, the view was never
                    // moved, so nothing animates.
                    mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                // The gesture state is reset at once and does not wait for the dismiss animation.
                recycle();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                // A cancelled gesture always springs back, whatever the distance.
                mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                recycle();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                final float deltaX = motionEvent.getRawX() - mDownX;
                final float deltaY = motionEvent.getRawY() - mDownY;
                // Example: slop 16 and deltaX 40 start a swipe only if |deltaY| < 20.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Subtracting the signed slop makes the view start moving from where the
                    // threshold was crossed, with no jump.
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    if (mView.getParent() != null) {
                        // This stops a scrolling parent from taking over the gesture once the
                        // swipe has begun.
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // A cancel copy is sent to the view so it drops its own handling of the touch,
                    // such as a pending click or pressed state.
                    final MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mTranslationX = deltaX;
                    mView.setTranslationX(deltaX - mSwipingSlop);
                    // Example: width 300 and deltaX 75 give 1 - 150/300 = 0.5; at |deltaX| of 150
                    // or more the alpha is clamped to 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Moves are consumed while swiping.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void recycle() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mTranslationX = 0;
        mDownX = 0;
        mDownY = 0;
        mSwiping = false;
    }

    private void performDismiss() {
        // Without the collapse, onDismiss runs at once and, unless fillAfter is set, the view's
        // alpha and position are restored.
        if (!mCollapseAnimation) {
            mCallbacks.onDismiss(mView, mToken);
            if (!mFillAfter) {
                resetViewDrawState();
            }
            return;
        }
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        final int originalHeight = mView.getHeight();
        // The height animates from its current value down to 1 pixel.
        final ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // onDismiss runs after the collapse. Unless fillAfter is set, the alpha, the
                // translation and the original height are then put back.
                mCallbacks.onDismiss(mView, mToken);
                if (!mFillAfter) {
                    resetViewDrawState();
                    lp.height = originalHeight;
                    mView.setLayoutParams(lp);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Each animation frame writes the height into the same LayoutParams object and
                // reapplies it, so the layout updates.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
