package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

/**
 * Position is an index into the contact's place suggestions, the same index used for list rows.
 */
interface OnSuggestionAcceptListener {
    // when the user accepts the suggestion at the given position
    void onSuggestionAccepted(int position);
}
