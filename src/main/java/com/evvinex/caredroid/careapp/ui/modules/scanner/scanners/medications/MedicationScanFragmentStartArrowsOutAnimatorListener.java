/*
 * Chains animations: when the animation it listens to ends, it starts the fragment's arrows out
 * animator.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentStartArrowsOutAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentStartArrowsOutAnimatorListener(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.mArrowsAnimatorOut.start();
    }
}
