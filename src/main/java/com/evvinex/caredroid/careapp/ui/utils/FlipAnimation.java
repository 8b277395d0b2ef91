/*
 * Flips between two views with a 3D turn around the vertical axis and reports which side ended up
 * on top. One shared instance is used. setViews builds four animators from the views and the
 * current durations. toBack or toFront then pairs two of those animators in a fresh AnimatorSet,
 * with this object as its listener. Each flip records its target side before starting, and
 * onAnimationEnd reads that side to raise the matching view and call the callback. The busy flag
 * and the side flag are read and written under a static lock.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class FlipAnimation extends AnimatorListenerAdapter {

    public static interface FlipAnimationCallback {
        void onFrontShown();

        void onBackShown();
    }

    /**
     * A full turn takes 500 ms. The visibility swap happens at the 250 ms midpoint, when the
     * symmetric interpolator has both views edge-on at 90 degrees.
     */
    private static final int DEFAULT_FLIP_TIME_FULL = 500;
    private static final int DEFAULT_FLIP_TIME_HALF = 250;

    private AnimatorSet mFlipToFrontAnim;
    private AnimatorSet mFlipToBackAnim;

    /**
     * Built by setViews. The right pair turns the back view in and the front view out for toBack,
     * and the left pair does the reverse for toFront.
     */
    private Animator mRightInAnimator;
    private Animator mRightOutAnimator;
    private Animator mLeftInAnimator;
    private Animator mLeftOutAnimator;

    private int mFlipTimeHalf = DEFAULT_FLIP_TIME_HALF;
    private int mFlipTimeFull = DEFAULT_FLIP_TIME_FULL;

    private View mFrontView = null;
    private View mBackView = null;

    // false -> front shown
    // true -> back shown
    private boolean mBackShown = false;

    private boolean mAnimationInProgress = false;

    /**
     * Starts as a no-op callback, so onAnimationEnd can call it without checking for null.
     */
    private FlipAnimationCallback mCallback = EmptyCallback.EMPTY;
    private static Object sLock = new Object();

    private static final class EmptyCallback implements FlipAnimationCallback {
        public static final FlipAnimationCallback EMPTY = new EmptyCallback();

        @Override
        public void onFrontShown() {
        }

        @Override
        public void onBackShown() {
        }
    }

    private static FlipAnimation sInstance = null;

    private FlipAnimation() {
    }

    /**
     * Creates the single instance on the first call. Views, callback and durations set on it are
     * shared by every caller.
     */
    public static FlipAnimation getInstance() {
        if (sInstance == null) {
            sInstance = new FlipAnimation();
        }
        return sInstance;
    }

    /**
     * The half time uses integer division, so 700 gives 350 and 501 gives 250. Durations are only
     * read when setViews builds the animators, so this must be called before setViews to take
     * effect.
     */
    public final void setAnimationDuration(int time) {
        mFlipTimeFull = time;
        mFlipTimeHalf = mFlipTimeFull / 2;
    }

    public final void setFlipAnimationCallback(FlipAnimationCallback callback) {
        mCallback = callback;
    }

    /**
     * Requires setViews first, because the left animators are null until then. The side flag is
     * set before start so that onAnimationEnd raises the front view and fires onFrontShown.
     */
    public final void toFront() {
        mFlipToFrontAnim = new AnimatorSet();
        mFlipToFrontAnim.playTogether(mLeftInAnimator, mLeftOutAnimator);
        mFlipToFrontAnim.addListener(this);
        mBackShown = false;

        mFlipToFrontAnim.start();
    }

    /**
     * Mirrors toFront with the right animators, marking the back as shown before starting.
     */
    public final void toBack() {
        mFlipToBackAnim = new AnimatorSet();
        mFlipToBackAnim.playTogether(mRightInAnimator, mRightOutAnimator);
        mFlipToBackAnim.addListener(this);
        mBackShown = true;

        mFlipToBackAnim.start();
    }

    public final boolean inProgress() {
        synchronized (sLock) {
            return mAnimationInProgress;
        }
    }

    public final void setIsBackShown(boolean value) {
        synchronized (sLock) {
            mBackShown = value;
        }
    }

    public final boolean isBackShown() {
        synchronized (sLock) {
            return mBackShown;
        }
    }

    public final void setViews(View front, View back) {
        mFrontView = front;
        mBackView = back;

        mRightInAnimator  = initRightInAnimator();
        mRightOutAnimator = initRightOutAnimator();
        mLeftInAnimator   = initLeftInAnimator();
        mLeftOutAnimator  = initLeftOutAnimator();
    }

    /**
     * Registered on each flip's whole AnimatorSet, so this tracks the complete flip rather than a
     * single child animator.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);

        synchronized (sLock) {
            mAnimationInProgress = true;
        }
    }

    /**
     * Clears the busy flag. Android also calls onAnimationEnd after a cancel, so the view raise
     * and the callback still run.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);

        synchronized (sLock) {
            mAnimationInProgress = false;
        }
    }

    /**
     * Raises the view of the side chosen when the flip started, then notifies the callback for
     * that side.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        synchronized (sLock) {
            mAnimationInProgress = false;
        }

        if (mBackShown) {
            mBackView.bringToFront();
            mCallback.onBackShown();
        }
        else {
            mFrontView.bringToFront();
            mCallback.onFrontShown();
        }
    }

    /**
     * The back view enters. It is hidden at once, turned from 180 to 0 degrees, and shown for good
     * at the half time. With the defaults it stays invisible for the first 250 ms while its
     * reverse face points at the viewer, then is visible from 250 ms to 500 ms.
     */
    private Animator initRightInAnimator() {
        AnimatorSet in = new AnimatorSet();

        AnimatorSet anim1 = new AnimatorSet();
        anim1.play(ObjectAnimator.ofFloat(mBackView, "alpha", 1.f, 0.f));
        anim1.setDuration(0);

        AnimatorSet anim2 = new AnimatorSet();
        anim2.play(ObjectAnimator.ofFloat(mBackView, "rotationY", 180.f, 0.f));
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setDuration(mFlipTimeFull);

        AnimatorSet anim3 = new AnimatorSet();
        anim3.play(ObjectAnimator.ofFloat(mBackView, "alpha", 0.f, 1.f));
        anim3.setStartDelay(mFlipTimeHalf);
        anim3.setDuration(1);

        in.playTogether(anim1, anim2, anim3);

        return in;
    }

    /**
     * The front view leaves, turning from 0 to -180 degrees. It is hidden at the half time, so it
     * vanishes as it goes edge-on just as the incoming view appears.
     */
    private Animator initRightOutAnimator() {
        AnimatorSet out = new AnimatorSet();

        AnimatorSet anim2 = new AnimatorSet();
        anim2.play(ObjectAnimator.ofFloat(mFrontView, "rotationY", 0.f, -180.f));
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setDuration(mFlipTimeFull);

        AnimatorSet anim3 = new AnimatorSet();
        anim3.play(ObjectAnimator.ofFloat(mFrontView, "alpha", 1.f, 0.f));
        anim3.setStartDelay(mFlipTimeHalf);
        anim3.setDuration(1);

        out.playTogether(anim2, anim3);

        return out;
    }

    /**
     * Mirrors the back-in animator for the front view. It turns from -180 to 0 degrees, the same
     * direction the back-out animator turns, so both views spin together.
     */
    private AnimatorSet initLeftInAnimator() {
        AnimatorSet in = new AnimatorSet();

        AnimatorSet anim1 = new AnimatorSet();
        anim1.play(ObjectAnimator.ofFloat(mFrontView, "alpha", 1.f, 0.f));
        anim1.setDuration(0);

        AnimatorSet anim2 = new AnimatorSet();
        anim2.play(ObjectAnimator.ofFloat(mFrontView, "rotationY", -180.f, 0.f));
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setDuration(mFlipTimeFull);

        AnimatorSet anim3 = new AnimatorSet();
        anim3.play(ObjectAnimator.ofFloat(mFrontView, "alpha", 0.f, 1.f));
        anim3.setStartDelay(mFlipTimeHalf);
        anim3.setDuration(1);

        in.playTogether(anim1, anim2, anim3);

        return in;
    }

    /**
     * The back view leaves during toFront, turning from 0 to 180 degrees, and is hidden at the
     * half time.
     */
    private Animator initLeftOutAnimator() {
        AnimatorSet out = new AnimatorSet();

        AnimatorSet anim2 = new AnimatorSet();
        anim2.play(ObjectAnimator.ofFloat(mBackView, "rotationY", 0.f, 180.f));
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        anim2.setDuration(mFlipTimeFull);

        AnimatorSet anim3 = new AnimatorSet();
        anim3.play(ObjectAnimator.ofFloat(mBackView, "alpha", 1.f, 0.f));
        anim3.setStartDelay(mFlipTimeHalf);
        anim3.setDuration(1);

        out.playTogether(anim2, anim3);

        return out;
    }

}
