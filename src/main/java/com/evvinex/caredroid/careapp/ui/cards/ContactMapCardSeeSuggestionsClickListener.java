/*
 * Forwards a click on the see-more view to the bound ContactMapCard's onSeeSuggestionsClick, with
 * DebouncingOnClickListener filtering out rapid repeat clicks.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ContactMapCardSeeSuggestionsClickListener extends DebouncingOnClickListener {
    private final ContactMapCard target;

    ContactMapCardSeeSuggestionsClickListener(ContactMapCard_ViewBinding contactMapCard_ViewBinding, ContactMapCard contactMapCard) {
        this.target = contactMapCard;
    }

    @Override
    public void doClick(View view) {
        this.target.onSeeSuggestionsClick();
    }
}
