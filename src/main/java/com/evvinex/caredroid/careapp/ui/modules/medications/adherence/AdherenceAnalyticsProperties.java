/*
 * Plain holder for one analytics event's values, filled through a Builder that writes each setter
 * straight into a single instance and returns that instance from build. Unset int counts stay 0
 * and unset strings stay null. The fields are package-private, so code in this package reads them
 * directly.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

public class AdherenceAnalyticsProperties
{
    String  mEventType;
    int     mTotalEdited;
    int     mScheduledEdited;
    int     mAsDirectedEdited;
    /**
     * Boxed so it stays null, meaning not provided, unless usedTakeAll is called; the same holds
     * for mTimeSinceReminder and timeSinceReminder.
     */
    Boolean mUsedTakeAll; /*optional*/
    String  mAdherenceDose;
    Integer mTimeSinceReminder; /*optional*/

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        AdherenceAnalyticsProperties mAdherenceAnalyticsProperties;

        private Builder()
        {
            mAdherenceAnalyticsProperties = new AdherenceAnalyticsProperties();
        }

        public Builder eventType(String eventType)
        {
            mAdherenceAnalyticsProperties.mEventType = eventType;
            return this;
        }

        public Builder total(int total)
        {
            mAdherenceAnalyticsProperties.mTotalEdited = total;
            return this;
        }

        public Builder scheduled(int scheduled)
        {
            mAdherenceAnalyticsProperties.mScheduledEdited = scheduled;
            return this;
        }

        public Builder asDirected(int asDirected)
        {
            mAdherenceAnalyticsProperties.mAsDirectedEdited = asDirected;
            return this;
        }

        public Builder usedTakeAll(boolean usedTakeAll)
        {
            mAdherenceAnalyticsProperties.mUsedTakeAll = usedTakeAll;
            return this;
        }

        public Builder adherenceDose(String adherenceDose)
        {
            mAdherenceAnalyticsProperties.mAdherenceDose = adherenceDose;
            return this;
        }

        public Builder timeSinceReminder(int timeSinceReminder)
        {
            mAdherenceAnalyticsProperties.mTimeSinceReminder = timeSinceReminder;
            return this;
        }

        public AdherenceAnalyticsProperties build()
        {
            // Returns the same object every time, with no validation, so further builder calls
            // after build alter the properties already returned.
            return mAdherenceAnalyticsProperties;
        }
    }
}
