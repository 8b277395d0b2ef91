/*
 * Pushes the current services panel and pharmacy flow type tweak values to the Mixpanel API held
 * by the given Analytics, registering them both as super properties and as people properties.
 */
package com.evvinex.caredroid.careapp.ui.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsTweaksRunnable implements Runnable {

    final Analytics analytics;

    AnalyticsTweaksRunnable(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void run() {
        new StringBuilder("pharmacy flow type = ").append(Analytics.sTweakPharmacyFlowType.get());
        new StringBuilder("place order button=").append(Analytics.sTweakPlaceOrderButton.get());

        try {
            // A JSONException from either put skips both registrations silently.
            final JSONObject properties = new JSONObject();
            properties.put("Test: Services Panel", Analytics.sTweakServicesPanel.get());
            properties.put("Test: Pharmacy Flow Type", Analytics.sTweakPharmacyFlowType.get());
            analytics.mMixPanelApi.registerSuperProperties(properties);
            analytics.mMixPanelApi.getPeople().set(properties);
        } catch (JSONException e) {
            // Nothing.
        }
    }
}
