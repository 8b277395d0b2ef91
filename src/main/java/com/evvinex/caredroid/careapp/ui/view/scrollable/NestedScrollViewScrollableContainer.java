/*
 * Only the fling is specific here: a NestedScrollView has no adapter or rows, so the base class's
 * defaults apply to the rest.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.support.v4.widget.NestedScrollView;

/**
 * Scrollable container of a {@link NestedScrollView}.
 */
public class NestedScrollViewScrollableContainer extends BaseScrollableContainer<NestedScrollView> {

    @Override
    protected void doFling(final NestedScrollView scrollableView, final int velocity) {
        scrollableView.fling(velocity);
    }
}
