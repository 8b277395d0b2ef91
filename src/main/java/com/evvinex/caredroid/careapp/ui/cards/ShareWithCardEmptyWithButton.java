/*
 * Variant of ShareWithEditFragment that only swaps in the helpers add-buttons layout. Its factory
 * stores the uri under KEY_FRAGMENT_URI_ARG in the arguments bundle and sets setRetainInstance, so
 * the instance survives activity recreation.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;

public class ShareWithCardEmptyWithButton extends ShareWithEditFragment {


    public static final String TAG = ShareWithCardEmptyWithButton.class.getSimpleName();
    public static ShareWithCardEmptyWithButton newInstance(Uri inForUri) {
        ShareWithCardEmptyWithButton fragment = new ShareWithCardEmptyWithButton();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, inForUri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_helpers_add_buttons;
    }

}
