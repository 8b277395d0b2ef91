/*
 * Sends feature events to the shared Analytics instance. It can add a Type property, which is
 * Pharmacy when the contact has a non-empty company name and Prescriber otherwise.
 */
package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

import org.json.JSONObject;

public class ContactSuggestionAnalytics {
    public static void track(final String action, final String label, final boolean addType, final Contact contact) {
        if (addType) {
            // contact is read only when addType is true, so callers passing false may give null.
            JSONObject json = Analytics.put("Type", !TextUtils.isEmpty(contact.getCompanyName()) ? "Pharmacy" : "Prescriber");
            Analytics.getInstance().trackFeature(action, label, json);
        } else {
            Analytics.getInstance().trackFeature(action, label);
        }
    }

    public static void track(final String action, final String label) {
        Analytics.getInstance().trackFeature(action, label);
    }
}
