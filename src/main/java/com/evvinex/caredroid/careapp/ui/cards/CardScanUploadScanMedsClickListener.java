/*
 * Forwards a click on the scan-meds button to the bound CardScanUpload's onScanMedsClickAsked,
 * with DebouncingOnClickListener filtering out rapid repeat clicks.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CardScanUploadScanMedsClickListener extends DebouncingOnClickListener {
    private final CardScanUpload target;

    CardScanUploadScanMedsClickListener(CardScanUpload_ViewBinding cardScanUpload_ViewBinding, CardScanUpload cardScanUpload) {
        this.target = cardScanUpload;
    }

    @Override
    public void doClick(View view) {
        this.target.onScanMedsClickAsked();
    }
}
