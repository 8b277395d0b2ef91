package com.evvinex.caredroid.pods.wizardpager.ui;

import org.json.JSONObject;

/**
 * Callback interface to enable page fragments communicating events to analytics components.
 */
public interface PageAnalyticsCallback {

    /**
     * Notify analytics about a specific action when leaving the page.
     *
     * @param pageName Analytic name of the page.
     * @param action   Action to be reported to analytics.
     */
    void trackPageAnalyticsAction(final String pageName, final String action);

    /**
     * Notify analytics about a specific action when leaving the page.
     *
     * @param pageName Analytic name of the page.
     * @param action   Action to be reported to analytics.
     * @param properties  JSON properties.
     */
    void trackPageAnalyticsAction(final String pageName, final String action, final JSONObject properties);

    /**
     * Fallback analytics interface. Does nothing!
     */
    PageAnalyticsCallback FALLBACK = new PageAnalyticsCallback() {
        @Override
        public void trackPageAnalyticsAction(final String pageName, final String action) {
            // Does nothing!
        }

        @Override
        public void trackPageAnalyticsAction(final String pageName, final String action, final JSONObject properties) {
            // Does nothing!
        }
    };
}
