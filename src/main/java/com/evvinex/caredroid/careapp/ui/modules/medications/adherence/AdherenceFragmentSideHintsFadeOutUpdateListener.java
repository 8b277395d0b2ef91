/*
 * Applies each frame of the fade-out by giving both side tabs the animated value as X and Y scale,
 * over whatever range the animator runs, before hideTabs is called at the end.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.ValueAnimator;

class AdherenceFragmentSideHintsFadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentSideHintsFadeOutUpdateListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.fragment.ensureView()) {
            // As with the fade-in, a non-Float animated value makes this cast throw.
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            this.fragment.mLeftTab.setScaleX(floatValue);
            this.fragment.mLeftTab.setScaleY(floatValue);
            this.fragment.mRightTab.setScaleX(floatValue);
            this.fragment.mRightTab.setScaleY(floatValue);
        }
    }
}
