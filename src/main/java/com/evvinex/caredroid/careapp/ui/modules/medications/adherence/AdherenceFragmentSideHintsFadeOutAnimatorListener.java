/*
 * Hides the side tabs only once the fade-out animation ends, so they stay visible while shrinking;
 * skipped when the fragment's view no longer exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AdherenceFragmentSideHintsFadeOutAnimatorListener extends AnimatorListenerAdapter {
    private final AdherenceFragment fragment;

    AdherenceFragmentSideHintsFadeOutAnimatorListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.fragment.ensureView()) {
            this.fragment.hideTabs();
        }
    }
}
