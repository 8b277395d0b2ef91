/*
 * Stacks fragment views top to bottom in a vertical LinearLayout wrapped in a ScrollView, so
 * content taller than the screen can scroll. The ScrollView is the root returned to the base
 * class, but addView and removeView ignore it and work on the inner layout held in
 * mLinearLayoutContainer. That field is only set by createContainerViewRoot, so that method has to
 * run before either hook.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.animation.LayoutTransition;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

public class ScrollVerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<ScrollView> {

    public static final String TAG = ScrollVerticalLinearLayoutFragmentContainer.class.getCanonicalName();

    // ====================================================================================================
    //      ATTRIBUTE
    // ====================================================================================================

    private LinearLayout mLinearLayoutContainer;

    // ====================================================================================================
    //      FACTORY
    // ====================================================================================================

    public static ScrollVerticalLinearLayoutFragmentContainer newInstance(final Uri uri) {
        return setupInstance(new ScrollVerticalLinearLayoutFragmentContainer(), uri);
    }

    // ====================================================================================================
    //      VIEW
    // ====================================================================================================

    @Override
    protected ScrollView createContainerViewRoot() {
        final ScrollView viewRoot = new ScrollView(getContext());
        // Stretches the inner layout to at least the viewport height when its children are shorter
        // than the screen.
        viewRoot.setFillViewport(true);
        mLinearLayoutContainer = new LinearLayout(getContext());
        mLinearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition layoutTransition = new LayoutTransition();
        // Views appearing or disappearing, and the shifts of their neighbours, are animated; the
        // CHANGING type, for layout changes not caused by adding or removing children, stays off.
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        mLinearLayoutContainer.setLayoutTransition(layoutTransition);
        // A ScrollView accepts a single direct child, which is why fragment views go into this
        // inner layout rather than onto the root.
        viewRoot.addView(mLinearLayoutContainer);
        return viewRoot;
    }

    // ====================================================================================================
    //      VIEWS MANIPULATION
    // ====================================================================================================

    @Override
    protected void addView(ScrollView viewRoot, View fragmentView) {
        mLinearLayoutContainer.addView(fragmentView);
    }

    @Override
    protected void removeView(ScrollView viewRoot, View fragmentView) {
        mLinearLayoutContainer.removeView(fragmentView);
    }
}
