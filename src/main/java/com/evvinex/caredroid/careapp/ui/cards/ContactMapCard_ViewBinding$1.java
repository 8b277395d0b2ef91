package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced forwarder for map-frame taps to onMapClick(). It has the same effect as "see more".
 */
class ContactMapCard_ViewBinding$1 extends DebouncingOnClickListener {
    private final ContactMapCard target;

    ContactMapCard_ViewBinding$1(ContactMapCard_ViewBinding contactMapCard_ViewBinding, ContactMapCard contactMapCard) {
        this.target = contactMapCard;
    }

    @Override
    public void doClick(View view) {
        this.target.onMapClick();
    }
}
