/*
 * Maps a JSON options payload onto public fields through Gson: top-level banner flags and a snooze
 * interval, plus nested Android and PharmacyRefill blocks. Callers read the fields directly, and
 * the two helper methods guard against a missing Android block or onboarding value.
 */
package com.evvinex.caredroid.careapp.model;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Options extends BaseModel {

    /**
     * isOnboardingActivated treats this onboarding value as switched off.
     */
    public static final String VALUE_OPTION_STATUS_NONE = "none";

    public static final String ANDROID = "android";

    public static final String PHARMACY_REFILL = "pharmacy_refill";

    public static final String ADHERENCE_PHARMACY_BANNER = "adherence_banner_enabled";

    public static final String TRACKING_PHARMACY_BANNER = "tracking_banner_enabled";

    public static final String NOTIFICATION_SNOOZE_INTERVAL = "notification_snooze_interval";

    /**
     * Declared on the outer class but used as a key inside the nested Android block, as is
     * DISABLE_WEB_FLOW_EXPERIMENT.
     */
    public static final String ENABLE_CONTACT_SUGGESTION_CARD = "enable_contact_suggestion_card";

    public static final String DISABLE_WEB_FLOW_EXPERIMENT = "disable_web_flow_experiment";

    @SerializedName(ANDROID)
    public Android mAndroid;

    @SerializedName(PHARMACY_REFILL)
    public PharmacyRefill mPharmacyRefill;

    @SerializedName(ADHERENCE_PHARMACY_BANNER)
    public boolean mAdherencePharmacyBanner;

    @SerializedName(TRACKING_PHARMACY_BANNER)
    public boolean mTrackingPharmacyBanner;

    /**
     * Primitive, so it holds 0 unless the payload sets it; the two banner booleans above likewise
     * default to false.
     */
    @SerializedName(NOTIFICATION_SNOOZE_INTERVAL)
    public int mNotificationSnoozeInterval;

    public boolean isContactSuggestionCardEnabled() {
        // Returns false when the Android block is absent, so a missing block and a disabled flag
        // look the same to callers.
        return mAndroid != null && mAndroid.mEnableContactSuggestionCard;
    }

    public static final class PharmacyRefill {
        public static final String OFFER_NAME = "offer_name";
        public static final String MEDICATION_LIST_LABEL = "medication_list_label";
        public static final String MEDICATION_FORM_LABEL = "medication_form_label";

        @SerializedName(OFFER_NAME)
        public String mOfferName;

        @SerializedName(MEDICATION_LIST_LABEL)
        public String mMedicationListLabel;

        @SerializedName(MEDICATION_FORM_LABEL)
        public String mMedicationFormLabel;
    }

    public static final class Android {
        private static final String ONBOARDING_FLOW_OPTION = "onboarding_flow_option";

        public static final String OFFER_MAPPING = "offer_mapping";

        @SerializedName(ONBOARDING_FLOW_OPTION)
        public String mOnboardingFlowOption;

        @SerializedName(OFFER_MAPPING)
        public HashMap<String, String> mOfferMapping;

        @SerializedName(ENABLE_CONTACT_SUGGESTION_CARD)
        public boolean mEnableContactSuggestionCard;

        @SerializedName(DISABLE_WEB_FLOW_EXPERIMENT)
        public boolean mDisableWebFlowExperiment;

        public final boolean isOnboardingActivated() {
            // Active for any value other than null and "none". For example, "none" gives false,
            // while an empty string gives true, because TextUtils.equals compares exact content.
            return mOnboardingFlowOption != null
                    && !TextUtils.equals(mOnboardingFlowOption, VALUE_OPTION_STATUS_NONE);
        }
    }
}
