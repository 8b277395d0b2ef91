/*
 * When the animation it listens to starts, it makes the fragment's top instructions visible at
 * zero alpha so they can fade in from transparent. This is skipped if the fragment's view is not
 * available or the top root is null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentInstructionsTopInAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentInstructionsTopInAnimatorListener(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (fragment.ensureView() && fragment.mInstructionsTopRoot != null) {
            fragment.mInstructionsTopRoot.setAlpha(0.f);
            fragment.mInstructionsTopRoot.setVisibility(View.VISIBLE);
        }
    }
}
