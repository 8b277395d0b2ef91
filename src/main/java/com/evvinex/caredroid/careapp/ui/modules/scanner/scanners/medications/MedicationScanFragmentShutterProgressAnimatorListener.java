/*
 * When the animation it listens to ends, it raises either the progress indicator or the shutter
 * button to the front of the shutter root, depending on the showProgress flag. This is skipped if
 * the fragment's view is not available.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class MedicationScanFragmentShutterProgressAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;
    private boolean showProgress;

    MedicationScanFragmentShutterProgressAnimatorListener(MedicationScanFragment fragment, boolean showProgress) {
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.ensureView()) {
            if(showProgress) {
                // bringChildToFront moves the chosen child to the end of the root's child order,
                // so it draws over the other one.
                fragment.mControlScanShutterRoot.bringChildToFront(fragment.mShutterBtonProgress);
            } else {
                fragment.mControlScanShutterRoot.bringChildToFront(fragment.mShutterBton);
            }
        }
    }
}
