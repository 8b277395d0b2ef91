package com.evvinex.caredroid.careapp.model.base;

/**
 * A reminder of something (a medication, a measurement): the time of day it fires at and the
 * recurrence rule (RFC 5545 RRULE) of the days it fires on.
 */
public interface Reminder {

    String getId();

    /** The time of day, "HH:mm" (24 h). */
    String getRemindAt();

    /**
     * Takes the same "HH:mm" 24-hour form that getRemindAt returns.
     */
    void setRemindAt(String remindAt);

    String getRRule();

    void setRRule(String rrule);
}
