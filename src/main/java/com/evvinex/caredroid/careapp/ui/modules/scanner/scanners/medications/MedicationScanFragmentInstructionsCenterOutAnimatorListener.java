/*
 * When the animation it listens to ends, it hides the fragment's centre instructions and resets
 * their alpha to 0. This is skipped if the fragment's view is not available or the centre root is
 * null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentInstructionsCenterOutAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentInstructionsCenterOutAnimatorListener(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.ensureView() && fragment.mInstructionsCenterRoot != null) {
            // Leaving alpha at 0 means the next showing starts fully transparent.
            fragment.mInstructionsCenterRoot.setAlpha(0.f);
            fragment.mInstructionsCenterRoot.setVisibility(View.GONE);
        }
    }
}
