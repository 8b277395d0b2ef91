/*
 * This animator listener runs steps at the start and end of an animation on the menu. At start it
 * places the beloveds list at the given vertical offset and plays the fragment's caret-in
 * animation on the banner caret. At end it puts the list back at that offset, hides the modules
 * list, brings the beloveds list to the front of the switcher and fades the modules list in over
 * the given duration. It changes the fragment's view fields directly, and each step is skipped
 * when the fragment has no view.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

class MainMenuFragmentModuleListInAnimatorListener extends AnimatorListenerAdapter {
    private MainMenuFragment fragment;
    private float startTranslationY;
    private int duration;

    MainMenuFragmentModuleListInAnimatorListener(final MainMenuFragment fragment, final float startTranslationY, final int duration) {
        this.fragment = fragment;
        this.startTranslationY = startTranslationY;
        this.duration = duration;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        if (this.fragment.getView() != null) {
            this.fragment.mBelovedsListView.setTranslationY(this.startTranslationY);
            this.fragment.mBannerBelovedCaretView.clearAnimation();
            // clearAnimation runs first, so an earlier caret animation that is still playing is
            // replaced, not stacked.
            this.fragment.mBannerBelovedCaretView.startAnimation(this.fragment.mCarretAnimationIn);
        }
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        if (this.fragment.getView() != null) {
            this.fragment.mBelovedsListView.setTranslationY(this.startTranslationY);
            // Alpha is set to 0 here so the first frame matches the fade's start value of 0.
            this.fragment.mModulesListView.setAlpha(0.0f);
            this.fragment.mSwitcherViewRoot.bringChildToFront(this.fragment.mBelovedsListView);
            // Fades the modules list from fully transparent to opaque over the given duration,
            // with a slow start and slow end.
            final Animator alphaAnimator = ObjectAnimator.ofFloat(this.fragment.mModulesListView, View.ALPHA, new float[] { 0.0f, 1.0f });
            alphaAnimator.setDuration((long)this.duration);
            alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimator.start();
        }
    }
}
