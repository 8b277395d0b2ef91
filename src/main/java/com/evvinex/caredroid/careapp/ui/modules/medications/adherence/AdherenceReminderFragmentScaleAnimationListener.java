package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.animation.Animation;

/**
 * Starts the progress animation once the animation it listens to has ended.
 */
class AdherenceReminderFragmentScaleAnimationListener
        implements Animation.AnimationListener {
    private AdherenceReminderFragment fragment;

    AdherenceReminderFragmentScaleAnimationListener(AdherenceReminderFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * The 100.0F divisor keeps the fraction from truncating to 0 if the percent is an integer.
     * Each end event starts the progress animation once.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The fragment's view may be gone by the time the animation ends, so the progress
        // animation only starts when ensureView reports it is usable.
        if (this.fragment.ensureView()) {
            // Percent is turned into a 0..1 fraction, so 75 becomes 0.75.
            this.fragment.mProgressView.animate(this.fragment.mProgressAnimationListener, this.fragment.mProgressUpdateAnimatorListener, this.fragment.mPercentComplete / 100.0F, this.fragment.mLongAnimTime);
        }
    }
    
    /**
     * Repeat and start events are ignored; only the end of the animation matters.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    @Override
    public void onAnimationStart(Animation animation) {}
}
