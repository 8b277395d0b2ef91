/*
 * Shows the side tabs as soon as their fade-in animation starts, so they are visible while they
 * scale up; does nothing once the fragment's view is gone.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AdherenceFragmentSideHintsFadeInAnimatorListener extends AnimatorListenerAdapter {
    private final AdherenceFragment fragment;

    AdherenceFragmentSideHintsFadeInAnimatorListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (this.fragment.ensureView()) {
            this.fragment.showTabs();
        }
    }
}
