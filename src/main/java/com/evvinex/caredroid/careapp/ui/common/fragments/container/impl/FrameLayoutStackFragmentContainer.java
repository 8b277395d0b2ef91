/*
 * Hosts fragment views by layering them in one FrameLayout, the root that createContainerViewRoot
 * hands to BaseFragmentContainer. The base class's addView and removeView hooks are implemented
 * here to attach or detach a fragment view on that root. When several views are added, the most
 * recently added one is drawn on top and covers the earlier ones.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

public class FrameLayoutStackFragmentContainer extends BaseFragmentContainer<FrameLayout> {

    public static final String TAG = FrameLayoutStackFragmentContainer.class.getCanonicalName();

    // ====================================================================================================
    //      FACTORY
    // ====================================================================================================

    public static FrameLayoutStackFragmentContainer newInstance(final Uri uri) {
        // The new instance and the uri go through the base class's setupInstance, and its result
        // is returned as this subtype.
        return setupInstance(new FrameLayoutStackFragmentContainer(), uri);
    }

    // ====================================================================================================
    //      VIEW
    // ====================================================================================================

    @Override
    protected FrameLayout createContainerViewRoot() {
        return new FrameLayout(getContext());
    }

    // ====================================================================================================
    //      VIEWS INJECTION
    // ====================================================================================================

    @Override
    protected void addView(FrameLayout viewRoot, View fragmentView) {
        // Each fragment view fills the whole frame, so a newly added view hides the ones below it;
        // centering only matters if the view ends up smaller than the frame.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        viewRoot.addView(fragmentView, layoutParams);
    }

    @Override
    protected void removeView(FrameLayout viewRoot, View fragmentView) {
        viewRoot.removeView(fragmentView);
    }
}
