/*
 * Key listener for the card picker dialog that handles a back key like the picker's cancel button,
 * calling saveAndExit(true) on the fragment. It ignores all other keys.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CardScanFragmentCardPickerKeyListener implements DialogInterface.OnKeyListener {
    private CardScanFragment fragment;

    CardScanFragmentCardPickerKeyListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Fires once per back press, on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.saveAndExit(true);
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still runs
        // after saveAndExit.
        return false;
    }
}
