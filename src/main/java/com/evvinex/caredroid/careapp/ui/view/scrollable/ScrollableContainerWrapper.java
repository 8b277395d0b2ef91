package com.evvinex.caredroid.careapp.ui.view.scrollable;

/**
 * A screen that can tell which scrolling view it shows.
 */
public interface ScrollableContainerWrapper {
    /**
     * The container of the scrolling view this screen shows now.
     */
    BaseScrollableContainer getScrollableContainer();
}
