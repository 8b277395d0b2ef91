/*
 * Opens the overlapping pane with animation, first using the stored schedule view count to decide
 * whether the pane bounces and whether side hints appear.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

class AdherenceFragmentOpenPaneRunnable implements Runnable {
    private final AdherenceFragment fragment;

    AdherenceFragmentOpenPaneRunnable(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void run() {
        // When the view is gone, nothing runs, not even the count increment.
        if (this.fragment.ensureView()) {
            // The count is read before it is incremented, so the checks see the number of earlier
            // views: reads of 0, 1 and 2 set bounce (limit 3), and only the read of 2 also sets
            // side hints.
            int scheduleViewedCount = this.fragment.mSettings.getScheduleViewedCount();
            // Bounce the pane for the first few times the schedule is viewed
            if (scheduleViewedCount < AdherenceLocalSettings.MAX_TIMES_SCHEDULE_VIEWED_HINT) {
                this.fragment.mBounce = true;
            }
            this.fragment.mSettings.incrementScheduleViewed();
            if (scheduleViewedCount == AdherenceLocalSettings.SCHEDULE_VIEWED_SIDE_HINTS_COUNT) {
                this.fragment.mShowSideHints = true;
            }
            this.fragment.mOverlappingPaneLayout.openPane(true);
        }
    }
}
