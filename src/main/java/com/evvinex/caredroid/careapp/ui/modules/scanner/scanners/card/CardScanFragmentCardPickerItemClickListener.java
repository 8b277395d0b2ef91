/*
 * Item listener for the card picker dialog: it passes the tapped item's index and the fragment to
 * the static CardScanFragment.updateCardScannerForTitle.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.DialogInterface;

class CardScanFragmentCardPickerItemClickListener implements DialogInterface.OnClickListener {
    private CardScanFragment fragment;

    CardScanFragmentCardPickerItemClickListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardScanFragment.updateCardScannerForTitle(fragment, which);
    }
}
