/*
 * Empty-state card for uploads; the factory passes the uri to setupInstance and getCardLayout
 * returns the upload empty-state layout, the only thing this subclass adds.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class UploadsCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = UploadsCardEmptyState.class.getSimpleName();

    public static UploadsCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new UploadsCardEmptyState(), inForUri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.upload_card_empty_state;
    }
}
