/*
 * Forwards a dismiss click to the bound ContactMapCard's onDismissClick, passing the clicked view,
 * with DebouncingOnClickListener filtering out rapid repeat clicks.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ContactMapCardDismissClickListener extends DebouncingOnClickListener {
    private final ContactMapCard target;

    ContactMapCardDismissClickListener(ContactMapCard_ViewBinding contactMapCard_ViewBinding, ContactMapCard contactMapCard) {
        this.target = contactMapCard;
    }

    @Override
    public void doClick(View view) {
        this.target.onDismissClick(view);
    }
}
