/*
 * When the animation it listens to starts, it shows the fragment's centre instructions at zero
 * alpha and launches the fragment's centre out animator. Nothing happens if the fragment's view is
 * not available or the centre root is null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentInstructionsCenterInAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentInstructionsCenterInAnimatorListener(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (fragment.ensureView() && fragment.mInstructionsCenterRoot != null) {
            // Alpha is set to 0 before the view becomes visible, so it does not flash at full
            // opacity.
            fragment.mInstructionsCenterRoot.setAlpha(0.f);
            fragment.mInstructionsCenterRoot.setVisibility(View.VISIBLE);
            fragment.mInstructionsCenterRootAnimatorOut.start();
        }
    }
}
