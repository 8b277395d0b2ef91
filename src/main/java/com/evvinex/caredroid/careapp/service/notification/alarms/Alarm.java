/*
 * Holds one recurring alarm's time of day, weekdays, zone and trigger state, and is stored as JSON
 * through GsonFactory under the serialized names below. create parses an "HH:mm" time and leaves
 * id at 0. AlarmManager later sets id, triggerTime and the snooze fields directly through the
 * package-private fields, and LocalNotificationQuery sets requestCode just before it stores the
 * JSON. snoozed and snoozedTriggerTime change together: clearing snoozed zeroes the stored snooze
 * time.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Alarm {

    private static final String logTag = Alarm.class.getSimpleName();

    private static long sequence = 0;

    @SerializedName(value = "id")
    long id;
    @SerializedName(value = "requestCode")
    int requestCode;
    @SerializedName(value = "hour")
    int hour;
    @SerializedName(value = "minutes")
    int minutes;
    @SerializedName(value = "days_of_week")
    DaysOfWeek daysOfWeek;
    @SerializedName(value = "last_trigger_time")
    long lastTriggerTime;
    @SerializedName(value = "trigger_time")
    long triggerTime;
    @SerializedName(value = "timezone")
    String timezone;
    @SerializedName(value = "snoozed_trigger_time")
    long snoozedTriggerTime;
    @SerializedName(value = "is_snoozed")
    boolean snoozed;

    private Alarm(long id, int hour, int minutes, DaysOfWeek daysOfWeek, String timezone) {
        this.id = id;
        this.hour = hour;
        this.minutes = minutes;
        this.daysOfWeek = daysOfWeek;
        this.timezone = timezone;
    }

    public static Alarm fromJson(String json) {
        return GsonFactory.getInternalTypeFactory().fromJson(json, Alarm.class);
    }

    /**
     * @param time The time of day in the "HH:mm" format.
     */
    public static Alarm create(String time, DaysOfWeek daysOfWeek, String timezone) {
        // For "07:30" this gives hour 7 and minutes 30; the date part of the parsed value is not
        // used.
        DateTime dt = parseTime(time);
        int hour = dt.getHourOfDay();
        int minutes = dt.getMinuteOfHour();

        return new Alarm(0, hour, minutes, daysOfWeek, timezone);
    }

    private static DateTime parseTime(String rawTime) {
        DateTime parsedTime = null;
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
            fmt.withZoneUTC();
            parsedTime = fmt.parseDateTime(rawTime);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(logTag, "Failed to parse time for alarm", e);
        }

        return parsedTime;
    }

    public final long getId() {
        return id;
    }

    /**
     * Convenience method for hashing the id.
     *
     * @return The hash code of the alarm id.
     */
    public final int hashId() {
        // Long.hashCode XORs the high and low 32 bits, so an id from 0 to 2^31 - 1, such as 42,
        // hashes to itself; LocalNotificationQuery.findByAlarm matches this value against the row
        // _id.
        return Long.valueOf(id).hashCode();
    }

    public final void setLastTriggerTime(long lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
    }

    public final long getTriggerTime() {
        return triggerTime;
    }

    public final String getTimezone() {
        return timezone;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "mId=" + id +
                "requestCode=" + requestCode +
                ", mHour=" + hour +
                ", mMinutes=" + minutes +
                ", mDaysOfWeek=" + daysOfWeek.toDisplayString(true) +
                ", mLastTriggerTime=" + lastTriggerTime +
                ", mTriggerTime=" + triggerTime +
                ", mTimeZone='" + timezone + '\'' +
                ", mIsSnoozed='" + snoozed + '\'' +
                '}';
    }

    public final boolean isSnoozed() {
        return snoozed;
    }

    public final void setSnoozed(boolean snoozed) {
        this.snoozed = snoozed;
        // Unsnoozing drops the saved snooze time; setting snoozed to true leaves
        // snoozedTriggerTime for the caller to fill in.
        if (snoozed == false) {
            snoozedTriggerTime = 0;
        }
    }
}
