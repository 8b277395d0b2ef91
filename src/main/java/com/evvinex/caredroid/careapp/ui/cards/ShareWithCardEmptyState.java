/*
 * Empty-state card for sharing that inflates the helpers empty-state layout. It also implements
 * ModuleCallback, so it can be handed module actions itself, and it passes each one unchanged to
 * mCallback.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

public class ShareWithCardEmptyState extends EmptyStateCardFragment implements ModuleCallback {

    public static final String TAG = ShareWithCardEmptyState.class.getSimpleName();

    public static ShareWithCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new ShareWithCardEmptyState(), inForUri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.fragment_module_helpers_empty_state;
    }

    /*
     * Forwards module actions to this card's callback
     */
    @Override
    public void onModuleActionAsked(Uri inUri) {
        mCallback.onModuleActionAsked(inUri);
    }
}
