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
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The fragment's view may be gone by the time the animation ends, so the progress
        // animation only starts when ensureView reports it is usable.
        boolean bool = this.fragment.ensureView();
        if (bool) {
            AdherenceReminderFragment localAdherenceReminderFragment1 = this.fragment;
            AdherenceReminderFragment localAdherenceReminderFragment2 = this.fragment;
            AdherenceReminderFragment localAdherenceReminderFragment3 = this.fragment;
            float i = this.fragment.mPercentComplete;
            // Percent is turned into a 0..1 fraction in float, so 75 becomes 0.75; integer
            // division would give 0 for anything under 100.
            float f1 = i;
            float f2 = 100.0F;
            localAdherenceReminderFragment1.mProgressView.animate(localAdherenceReminderFragment2.mProgressAnimationListener, localAdherenceReminderFragment3.mProgressUpdateAnimatorListener, f1 / f2, this.fragment.mLongAnimTime);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    @Override
    public void onAnimationStart(Animation animation) {}
}
