/*
 * Applies each frame of the fade-in by scaling both side tabs equally on X and Y to the animator's
 * current value, skipping frames after the fragment's view is gone.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.ValueAnimator;

class AdherenceFragmentSideHintsFadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentSideHintsFadeInUpdateListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.fragment.ensureView()) {
            // The value is cast to Float, so this listener needs an animator that produces floats;
            // an int animator would throw ClassCastException here.
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            this.fragment.mLeftTab.setScaleX(floatValue);
            this.fragment.mLeftTab.setScaleY(floatValue);
            this.fragment.mRightTab.setScaleX(floatValue);
            this.fragment.mRightTab.setScaleY(floatValue);
        }
    }
}
