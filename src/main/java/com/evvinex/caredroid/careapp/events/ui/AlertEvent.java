package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

/**
 * Event used to notify that an alert has been triggered on display or dismissed
 */
public class AlertEvent {

    private AlertEvent(long alertLocalId, boolean dismissed, boolean triggered) {
    }

    /**
     * Posted when an alert is shown.
     */
    @Produce
    public static AlertEvent triggered(long alertLocalId) {
        return new AlertEvent(alertLocalId, false, true);
    }

    /**
     * Posted when an alert is dismissed.
     */
    @Produce
    public static AlertEvent dismissed(long alertLocalId) {
        return new AlertEvent(alertLocalId, true, false);
    }

}
