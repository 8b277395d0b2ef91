/*
 * Runnable that starts the view finder's coach-marks blink animation. It does nothing when
 * ensureView() fails or when the finder is null, which is its state after the view binding's
 * unbind().
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

class CardScanFragmentCoachMarksBlinkRunnable implements Runnable {
    private CardScanFragment fragment;

    CardScanFragmentCoachMarksBlinkRunnable(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.ensureView() && fragment.mIDCardScanViewFinder != null) {
            fragment.mIDCardScanViewFinder.startCoachMarksBlinkAnimation();
        }
    }
}
