/*
 * Defines an empty-state card for the journal; it supplies only its layout resource to
 * EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class JournalCardEmptyState extends EmptyStateCardFragment {

    // === Constants =========================================================

    public static final String TAG = JournalCardEmptyState.class.getSimpleName();

    // === Constructors ======================================================

    public static JournalCardEmptyState newInstance(Uri uri) {
        return setupInstance(new JournalCardEmptyState(), uri);
    }

    // === Abstract Implementation ===========================================

    @Override
    protected int getCardLayout() {
        // This layout id is what sets the journal empty state apart from the other empty-state
        // cards.
        return R.layout.journal_card_empty_state;
    }
}
