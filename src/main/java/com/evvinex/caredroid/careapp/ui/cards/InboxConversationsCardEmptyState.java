/*
 * Defines an empty-state card for inbox conversations; it only chooses the layout and leaves all
 * other behaviour to EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class InboxConversationsCardEmptyState extends EmptyStateCardFragment {

    // === Constants =========================================================

    public static final String TAG = InboxConversationsCardEmptyState.class.getSimpleName();

    // === Constructors ======================================================

    public static InboxConversationsCardEmptyState newInstance(Uri uri) {
        return setupInstance(new InboxConversationsCardEmptyState(), uri);
    }

    // === Abstract Implementation ===========================================

    @Override
    protected int getCardLayout() {
        // Choosing this layout is the only behaviour this class adds.
        return R.layout.card_conversations_card_empty_state;
    }
}
