/*
 * Click listener for spans in the card title text: a click on any span calls saveAndExit(false) on
 * the fragment, ignoring the widget, span id and span text.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

class CardScanFragmentCardTitleClickListener implements SpannableTextView.ClickifyListener {
    private CardScanFragment fragment;

    CardScanFragmentCardTitleClickListener(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget, int id, String span) {
        fragment.saveAndExit(false);
    }
}
