/*
 * When the animation it listens to starts, it prepares the four edge arrow views to fade in by
 * zeroing their alpha and making them visible. With showArrows false it does nothing, leaving the
 * arrows' alpha and visibility as they were.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

class MedicationScanFragmentShowArrowsAnimatorListener extends SimpleAnimatorListener {
    private MedicationScanFragment fragment;
    private boolean showArrows;

    MedicationScanFragmentShowArrowsAnimatorListener(MedicationScanFragment fragment, boolean showArrows) {
        this.fragment = fragment;
        this.showArrows = showArrows;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (showArrows) {
            // Alpha is cleared before the views become visible, so the arrows do not flash at full
            // opacity.
            ViewUtils.zeroAlpha(0.f, fragment.mLeftArrowLeftEdge, fragment.mRightArrowLeftEdge,
                    fragment.mLeftArrowRightEdge, fragment.mRightArrowRightEdge);
            ViewUtils.showViews(View.VISIBLE, fragment.mLeftArrowLeftEdge, fragment.mRightArrowLeftEdge,
                    fragment.mLeftArrowRightEdge, fragment.mRightArrowRightEdge);
        }
    }
}
