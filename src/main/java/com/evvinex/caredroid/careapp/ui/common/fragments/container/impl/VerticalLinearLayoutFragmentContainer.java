/*
 * Lays out hosted fragment views one below the other in a plain vertical LinearLayout created as
 * the container root. The base class obtains that root through createContainerViewRoot and then
 * attaches and detaches fragment views with addView and removeView, which act directly on the root
 * it passes in. There is no scrolling, so views past the layout's height are clipped.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

/**
 * container that can hold a fragment or a stack of fragments<br/>
 * fragments are stack in a vertical linear layout
 */
public class VerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<LinearLayout> {

    public static final String TAG = VerticalLinearLayoutFragmentContainer.class.getCanonicalName();

    // ====================================================================================================
    //      FACTORY
    // ====================================================================================================

    public static VerticalLinearLayoutFragmentContainer newInstance(final Uri uri) {
        return setupInstance(new VerticalLinearLayoutFragmentContainer(), uri);
    }

    // ====================================================================================================
    //      VIEW
    // ====================================================================================================

    @Override
    protected LinearLayout createContainerViewRoot() {
        final LinearLayout viewRoot = new LinearLayout(getContext());
        // The orientation has to be set here because a LinearLayout is horizontal by default.
        viewRoot.setOrientation(LinearLayout.VERTICAL);
        return viewRoot;
    }

    // ====================================================================================================
    //      VIEWS MANIPULATION
    // ====================================================================================================

    @Override
    protected void addView(LinearLayout viewRoot, View fragmentView) {
        // Appends at the end, so views appear in the order they were added, with the first at the
        // top.
        viewRoot.addView(fragmentView);
    }

    @Override
    protected void removeView(LinearLayout viewRoot, View fragmentView) {
        viewRoot.removeView(fragmentView);
    }
}
