/*
 * Callback contract for the adherence list. It covers per-dose check changes for scheduled and
 * as-directed doses, dose info taps, take-all for a time slot, and toggling taken doses for a
 * slot. Scheduled events identify the slot by its ISO timestamp string. FALLBACK implements every
 * method as a no-op, so holders can keep a non-null listener instead of testing for null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;

import java.util.List;

public interface AdherenceAdapterListener
{
    // Constant ---------------------------------------------------------------------------------------------------- //

    static final AdherenceAdapterListener FALLBACK = new AdherenceAdapterListener()
    {
        @Override
        public final void onScheduledCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked)
        {
        }

        @Override
        public final void onAsDirectedCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked)
        {
        }

        @Override
        public final void onScheduledInfoClicked(String mIsoTimestamp, AdherenceDataPoint adherenceDataPoint, Medication medication)
        {
        }

        @Override
        public final void onScheduledTakeAllClicked(String mIsoTimestamp, List<AdherenceDataPoint> points)
        {
        }

        @Override
        public final void onShowHideTakenButtonClicked(String mIsoTimestamp, boolean mHideTaken)
        {
        }
    };

    // Listener ---------------------------------------------------------------------------------------------------- //

    void onScheduledCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked);

    void onAsDirectedCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked);

    void onScheduledInfoClicked(String mIsoTimestamp, AdherenceDataPoint adherenceDataPoint, Medication medication);

    /**
     * The list holds every data point of the slot, as AdherenceAdapter passes them.
     */
    void onScheduledTakeAllClicked(String mIsoTimestamp, List<AdherenceDataPoint> points);

    /**
     * The boolean passed from AdherenceAdapter is the caret's expanded state after the click.
     */
    void onShowHideTakenButtonClicked(String mIsoTimestamp, boolean mHideTaken);
}
