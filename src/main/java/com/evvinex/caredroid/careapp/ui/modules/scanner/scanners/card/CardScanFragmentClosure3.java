package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

/**
 * Posted task that saves and exits with the flag false.
 */
class CardScanFragmentClosure3 implements Runnable {
    private CardScanFragment fragment;

    CardScanFragmentClosure3(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.saveAndExit(false);
    }
}
