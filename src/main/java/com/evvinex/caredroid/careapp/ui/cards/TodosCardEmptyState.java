/*
 * Empty-state card for to-dos; the factory hands the uri to setupInstance and getCardLayout
 * supplies the to-do empty-state layout, which is all this subclass adds.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class TodosCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = TodosCardEmptyState.class.getSimpleName();

    public static TodosCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new TodosCardEmptyState(), inForUri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.todo_card_empty_state;
    }
}
