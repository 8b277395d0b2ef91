package com.evvinex.caredroid.pods.wizardpager.ui;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.List;

/**
 * Callback interface to enable page fragments communicating events to wizard activities and
 * retrieve information about the current page sequence.
 */
public interface PageFragmentCallback {

    /**
     * Called when a page fragment need the next page to be displayed.
     */
    void moveToNextPage();

    /**
     * Exit the wizard as the user asks.
     *
     * @param exitActionUri URI of the action that will be executed when exiting.
     */
    void onExitAsked(final Uri exitActionUri);

    /**
     * Called to lock or unlock the navigation in the viewPager.
     *
     * @param locked True to lock navigation, false otherwise.
     */
    void setPageLocked(final boolean locked);

    /**
     * Called when a page fragment asks for a specific page through its key.
     *
     * @param key Page key to request for. Expecting a {@link Page} data model. May be null.
     * @return Page matching the key. May be null if no page is associated.
     */
    @Nullable
    Page onGetPage(final String key);

    /**
     * Called when a page fragment asks for the current sequence of pages.
     *
     * @return Page sequence currently used by the wizard adapter. May be null if page sequence is
     *         not set.
     */
    @Nullable
    List<Page> getCurrentPageSequence();

    /**
     * Empty fallback.
     */
    PageFragmentCallback FALLBACK = new PageFragmentCallback() {

        @Override
        public void moveToNextPage() {
            // Do nothing
        }

        @Override
        public void onExitAsked(final Uri exitActionUri) {
            // Do nothing
        }

        @Override
        public void setPageLocked(final boolean locked) {
            // Do nothing
        }

        @Nullable
        @Override
        public Page onGetPage(String key) {
            return null;
        }

        @Nullable
        @Override
        public List<Page> getCurrentPageSequence() {
            return null;
        }
    };
}
