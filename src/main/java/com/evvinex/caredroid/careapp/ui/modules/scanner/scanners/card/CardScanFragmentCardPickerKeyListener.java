package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener: back key released saves and exits with true.
 */
class CardScanFragmentCardPickerKeyListener implements DialogInterface.OnKeyListener {
    private CardScanFragment fragment;

    CardScanFragmentCardPickerKeyListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK and 1 is ACTION_UP, so this fires once per press, on release.
        if (keyCode == 4 && event.getAction() == 1) {
            fragment.saveAndExit(true);
        }
        // Returns false so the dialog still handles the key itself.
        return false;
    }
}
