/*
 * Listens for an animation to end, then switches the fragment to the given step and starts the
 * fragment's top-instructions entry animator. Setting the step comes first, so the new step is in
 * place before the top instructions animate in.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentChangeStepAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;
    private MedicationScanFragment.Step step;

    MedicationScanFragmentChangeStepAnimatorListener(MedicationScanFragment fragment, MedicationScanFragment.Step step) {
        this.fragment = fragment;
        this.step = step;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.setStep(step);
        fragment.mInstructionsTopAnimatorIn.start();
    }
}
