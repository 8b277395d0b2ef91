/*
 * Hosts fragment views as direct children of a HorizontalPagerViewGroup built from the fragment's
 * context. The base class creates that root through createContainerViewRoot and then adds or
 * removes each fragment view through the two hooks here. The hooks pass the view straight to the
 * group without any layout parameters of their own.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.view.HorizontalPagerViewGroup;

public class HorizontalPagerFragmentContainer extends BaseFragmentContainer<HorizontalPagerViewGroup> {

    public static final String TAG = HorizontalPagerFragmentContainer.class.getCanonicalName();

    // ====================================================================================================
    //      FACTORY
    // ====================================================================================================

    public static HorizontalPagerFragmentContainer newInstance(final Uri uri) {
        return setupInstance(new HorizontalPagerFragmentContainer(), uri);
    }

    // ====================================================================================================
    //      VIEW
    // ====================================================================================================

    @Override
    protected HorizontalPagerViewGroup createContainerViewRoot() {
        return new HorizontalPagerViewGroup(getContext());
    }

    // ====================================================================================================
    //      VIEWS MANIPULATION
    // ====================================================================================================

    @Override
    protected void addView(HorizontalPagerViewGroup viewRoot, View fragmentView) {
        // With no layout params given, ViewGroup.addView lets the group generate its default
        // params, so the sizing of each page is left to HorizontalPagerViewGroup.
        viewRoot.addView(fragmentView);
    }

    @Override
    protected void removeView(HorizontalPagerViewGroup viewRoot, View fragmentView) {
        // Removes only the given view; the other pages stay attached.
        viewRoot.removeView(fragmentView);
    }
}
