/*
 * Forwards a click on the map frame to the bound ContactMapCard's onMapClick, with
 * DebouncingOnClickListener filtering out rapid repeat clicks.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ContactMapCardMapClickListener extends DebouncingOnClickListener {
    private final ContactMapCard target;

    ContactMapCardMapClickListener(ContactMapCard_ViewBinding contactMapCard_ViewBinding, ContactMapCard contactMapCard) {
        this.target = contactMapCard;
    }

    @Override
    public void doClick(View view) {
        this.target.onMapClick();
    }
}
