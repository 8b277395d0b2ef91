package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.DialogInterface;

/**
 * Dialog click handler that forwards the pressed button index to the fragment.
 */
class CardScanFragmentClosure8 implements DialogInterface.OnClickListener {
    private CardScanFragment fragment;

    CardScanFragmentClosure8(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardScanFragment.access$500(fragment, which);
    }
}
