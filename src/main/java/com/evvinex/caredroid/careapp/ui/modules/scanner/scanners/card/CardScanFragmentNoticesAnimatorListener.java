/*
 * Animator listener that ties the notice popup's visibility to an animation: the popup is shown
 * when the animation starts and set to GONE when it ends or is cancelled. Each change is skipped
 * when ensureView() fails, so a late callback leaves the popup alone.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.Animator;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;

class CardScanFragmentNoticesAnimatorListener extends SimpleAnimatorListener {
    private CardScanFragment fragment;

    CardScanFragmentNoticesAnimatorListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (fragment.ensureView()) {
            fragment.mNoticePopup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (fragment.ensureView()) {
            fragment.mNoticePopup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (fragment.ensureView()) {
            fragment.mNoticePopup.setVisibility(View.GONE);
        }
    }
}
