/*
 * Fragment that shows the fonts layout. It is created from a Uri through BaseFragment's
 * setupInstance and holds a module callback that is never null.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

public class FontsFragment extends BaseFragment {

    public static final String TAG = FontsFragment.class.getCanonicalName();

    /**
     * Starts as the Fallback instance, so mCallback is usable before setCallback is called.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static FontsFragment newInstance(final Uri uri) {
        final FontsFragment fragment = new FontsFragment();
        return setupInstance(fragment, uri);
    }

    /*
     * Setter
     */

    public void setCallback(final ModuleCallback callback) {
        // Passing null restores the Fallback instance instead of storing null.
        mCallback = (callback != null ? callback : ModuleCallback.Fallback.INSTANCE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_fonts;
    }
}
