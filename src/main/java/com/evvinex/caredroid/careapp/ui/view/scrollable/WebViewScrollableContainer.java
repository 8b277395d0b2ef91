/*
 * A WebView keeps the base's top check and its scroll-to-top selection; the fling is vertical
 * only, with horizontal velocity 0.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.webkit.WebView;

/**
 * Scrollable container of a {@link WebView}.
 */
public class WebViewScrollableContainer extends BaseScrollableContainer<WebView> {

    @Override
    protected void doFling(final WebView scrollableView, final int velocity) {
        scrollableView.flingScroll(0, velocity);
    }
}
