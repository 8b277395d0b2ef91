/*
 * Empty-state card for not-completed to-dos; the factory passes the uri to setupInstance and
 * getCardLayout returns the not-completed empty-state layout, the only behaviour added here.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class TodosNotCompletedCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = TodosNotCompletedCardEmptyState.class.getSimpleName();

    public static TodosNotCompletedCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new TodosNotCompletedCardEmptyState(), inForUri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.todo_card_notcompleted_empty_state;
    }
}
