/*
 * Receives a list of analytics property sets for one date; FALLBACK ignores the call, so a holder
 * can always keep a non-null callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import java.util.List;

import org.joda.time.LocalDate;

public interface AdherenceAnalyticsCallback
{
    AdherenceAnalyticsCallback FALLBACK = new AdherenceAnalyticsCallback() {
        @Override public final void onUpdateAdherenceAnalyticsProperties(LocalDate date, List<AdherenceAnalyticsProperties> list) {}
    };

    void onUpdateAdherenceAnalyticsProperties(LocalDate date, List<AdherenceAnalyticsProperties> list);
}
