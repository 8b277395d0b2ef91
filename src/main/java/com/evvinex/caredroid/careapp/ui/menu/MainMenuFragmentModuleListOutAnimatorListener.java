/*
 * This animator listener places the beloveds list at the given vertical offset when the animation
 * starts. When it ends, the listener slides the list from that offset back to 0 over the given
 * duration and attaches a MainMenuFragmentBelovedsListSlideAnimatorListener to that slide. It also
 * plays the fragment's caret-out animation on the banner caret.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

class MainMenuFragmentModuleListOutAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Not private, so code in the same package that gets this listener, like the slide listener
     * built with it below, can reach the fragment.
     */
    final MainMenuFragment fragment;
    private float startTranslationY;
    private int duration;

    MainMenuFragmentModuleListOutAnimatorListener(final MainMenuFragment fragment, final float startTranslationY, final int duration) {
        this.fragment = fragment;
        this.startTranslationY = startTranslationY;
        this.duration = duration;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        // The list field is also checked, since the view binding sets it to null on unbind.
        if (this.fragment.getView() != null && this.fragment.mBelovedsListView != null) {
            this.fragment.mBelovedsListView.setTranslationY(this.startTranslationY);
        }
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        if (this.fragment.getView() != null) {
            // This animates the view's translationY property by name, from the start offset back
            // to 0.
            final Animator translationAnimator = ObjectAnimator.ofFloat(this.fragment.mBelovedsListView, "translationY", new float[] { this.startTranslationY, 0.0f });
            translationAnimator.setDuration((long)this.duration);
            translationAnimator.addListener(new MainMenuFragmentBelovedsListSlideAnimatorListener(this));
            translationAnimator.start();
            this.fragment.mBannerBelovedCaretView.clearAnimation();
            this.fragment.mBannerBelovedCaretView.startAnimation(this.fragment.mCarretAnimationOut);
        }
    }
}
