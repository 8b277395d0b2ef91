package com.evvinex.caredroid.careapp.service.notification.alarms;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;

/**
 * A scheduled alarm holds the next trigger DateTime of an alarm.
 * <p/>
 * The alarm's hour and minutes are interpreted in the alarm's own timezone, and the
 * resulting time is expressed in the device's default timezone.
 */
public class ScheduledAlarm implements Comparable {

    DateTime time;
    long alarmId;
    Alarm alarm;

    /**
     * Computes the next date/time at which the alarm should fire: the alarm's
     * hour and minutes today, or tomorrow if already passed, moved forward to the
     * next enabled day of the week.
     */
    public ScheduledAlarm(Alarm om) {

        long alarmId = om.getId();

        // The alarm's hour and minutes are in its own zone; the result is converted to the device
        // zone at the end.
        DateTimeZone zoneInReality = DateTimeZone.forID(TimeZone.getDefault().getID());
        DateTimeZone zoneOfAlarm = DateTimeZone.forID(om.getTimezone());

        DateTime nowInDifferentZone = new DateTime(System.currentTimeMillis(), zoneOfAlarm);

        int nowHour = nowInDifferentZone.getHourOfDay();
        int nowMinute = nowInDifferentZone.getMinuteOfHour();

        DateTime dt = new DateTime(zoneOfAlarm);

        boolean alreadyPassed = false;
        // An alarm set for exactly the current minute counts as passed and moves to tomorrow.
        if (om.hour < nowHour || (om.hour == nowHour && om.minutes <= nowMinute)) {
            alreadyPassed = true;
        }

        if (alreadyPassed) {
            dt = dt.withFieldAdded(DurationFieldType.days(), 1);
        }

        dt = dt.withHourOfDay(om.hour).withMinuteOfHour(om.minutes).withSecondOfMinute(0).withMillisOfSecond(0);

        // Move forward to the next enabled day.
        int daysTillNext = om.daysOfWeek.daysUntilNext(dt);
        // -1 (no enabled day) leaves the date unchanged.
        if (daysTillNext > 0) {

            dt = dt.withFieldAdded(DurationFieldType.days(), daysTillNext);
        }

        this.alarmId = alarmId;
        this.time = new DateTime(dt.getMillis(), zoneInReality);
        this.alarm = om;
    }

    private ScheduledAlarm(long alarmId, DateTime dateTime, Alarm om) {
        this.alarmId = alarmId;
        this.time = dateTime;
        this.alarm = om;
    }

    @Override
    public int compareTo(Object another) {

        ScheduledAlarm o = (ScheduledAlarm) another;

        return this.time.compareTo(o.time);
    }

    @Override
    public boolean equals(Object another) {
        // Casts without a type check, so comparing with a non-ScheduledAlarm throws
        // ClassCastException.
        return (another != null && this.alarmId == ((ScheduledAlarm) another).alarmId);
    }
}
