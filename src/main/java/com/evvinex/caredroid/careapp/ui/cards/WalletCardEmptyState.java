/*
 * Empty-state card for the wallet; the factory passes the uri to setupInstance and getCardLayout
 * returns the wallet empty-state layout, which is all this subclass adds.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class WalletCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = WalletCardEmptyState.class.getSimpleName();

    public static WalletCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new WalletCardEmptyState(), inForUri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.wallet_card_empty_state;
    }
}
