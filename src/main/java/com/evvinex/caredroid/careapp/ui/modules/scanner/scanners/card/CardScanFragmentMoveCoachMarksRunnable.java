/*
 * Runnable that moves the view finder's coach marks to the given rectangle, skipping when
 * ensureView() fails or the finder is null. The RectF is held by reference, so any change made to
 * it before run() is what the finder gets.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.RectF;

class CardScanFragmentMoveCoachMarksRunnable implements Runnable {
    private CardScanFragment fragment;
    private RectF rect;

    CardScanFragmentMoveCoachMarksRunnable(CardScanFragment fragment, RectF rect) {
        this.fragment = fragment;
        this.rect = rect;
    }

    @Override
    public void run() {
        if (fragment.ensureView() && fragment.mIDCardScanViewFinder != null) {
            fragment.mIDCardScanViewFinder.moveCoachMarksView(rect);
        }
    }
}
