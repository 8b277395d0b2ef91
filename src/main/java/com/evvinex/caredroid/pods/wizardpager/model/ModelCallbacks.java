package com.evvinex.caredroid.pods.wizardpager.model;

/**
 * Told when the data of a page or the sequence of pages of a wizard changes.
 */
public interface ModelCallbacks {
    /**
     * Called after the page's data changed.
     */
    void onPageDataChanged(Page page);

    /**
     * The page sequence may differ now; re-read it.
     */
    void onPageTreeChanged();
}
