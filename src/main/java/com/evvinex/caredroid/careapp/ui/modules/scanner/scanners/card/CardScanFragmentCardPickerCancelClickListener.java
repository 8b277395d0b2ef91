/*
 * Dialog listener for the card picker's cancel button: any click calls saveAndExit(true) on the
 * held fragment, whatever the dialog or button.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.DialogInterface;

class CardScanFragmentCardPickerCancelClickListener implements DialogInterface.OnClickListener {
    private CardScanFragment fragment;

    CardScanFragmentCardPickerCancelClickListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.saveAndExit(true);
    }
}
