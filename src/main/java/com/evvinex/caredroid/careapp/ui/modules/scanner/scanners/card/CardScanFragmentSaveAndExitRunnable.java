/*
 * Runnable that calls saveAndExit(false) on the fragment, the same call that a click on a card
 * title span makes.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

class CardScanFragmentSaveAndExitRunnable implements Runnable {
    private CardScanFragment fragment;

    CardScanFragmentSaveAndExitRunnable(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.saveAndExit(false);
    }
}
