/*
 * Registers and cancels alarms with Android's AlarmManager as broadcast PendingIntents aimed at
 * AlarmReceiver. One shared instance holds the application context. schedule and reschedule build
 * a ScheduledAlarm for the next occurrence and pass it to setSystemAlarm, which uses either the
 * snooze time or the computed trigger time. A registration is identified by the shared action, the
 * receiver and the alarm's requestCode, so cancelSystemAlarm must be given the same code that was
 * used to set it.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Scheduler {

    private static final String logTag = Scheduler.class.getSimpleName();

    private final Context context;
    private static final Object LOCK = new Object();
    private static Scheduler instance = null;

    private Scheduler(Context context) {
        this.context = context;
    }

    public static Scheduler getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                // Record the application context
                instance = new Scheduler(context.getApplicationContext());
            }
            return instance;
        }
    }

    private static void logTime(String name, DateTime dt) {
        int hour = dt.getHourOfDay();
        int min = dt.getMinuteOfHour();
        int sec = dt.getSecondOfMinute();
        Log.d(logTag, String.format("%s : %02d:%02d:%02d\n", name, hour, min, sec));
    }

    public static long computeTriggerMillis(ScheduledAlarm sa, boolean withLog) {
        Alarm om = sa.alarm;

        DateTimeZone devicezone = DateTimeZone.forID(TimeZone.getDefault().getID());
        DateTimeZone destinationzone = DateTimeZone.forID(om.timezone);
        DateTime now = new DateTime(System.currentTimeMillis(), destinationzone);
        DateTime nowOnDevice = now.withZone(devicezone);

        DateTime nowInDestination = new DateTime(sa.time.getMillis(), destinationzone);
        // withZone keeps the instant and changes only the zone used to display it, so the millis
        // returned equal sa.time's millis; the zone conversions feed only the verbose log lines.
        DateTime actualTimeOnDevice = nowInDestination.withZone(devicezone);

        long trigerMillis = actualTimeOnDevice.getMillis();

        // Logging happens only when the caller asks for it and the CZAlarm tag is enabled at
        // VERBOSE.
        if (withLog && Log.isLoggable("CZAlarm", Log.VERBOSE)) {
            String.format("== Set alarm (id=%d) @ %d", sa.alarmId, trigerMillis);
            logTime("Local time (" + devicezone.toString() + ")", nowOnDevice);
            logTime("Dest time (" + destinationzone.toString() + ")", now);
            logTime("Alarm at dest time", nowInDestination);
            logTime("Alarm at local time", actualTimeOnDevice);
        }

        return trigerMillis;
    }

    public final void cancelSystemAlarm(int requestCode) {
        synchronized (LOCK) {
            String.format("unsetAlarm: requestCode: %d", requestCode);

            android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // PendingIntent matching ignores extras, so the alarm id extra that setSystemAlarm
            // adds is not needed here.
            Intent intent = new Intent("com.evvinex.caredroid.careapp.aarp.rx.intent.alarm.action.trigger", null, context, AlarmReceiver.class);

            // Must build an intent matching the one set in setSystemAlarm, with the same action,
            // receiver and request code, or cancel won't match it.
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, (PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_CANCEL_CURRENT));

            am.cancel(sender);

        }
    }

    private void setSystemAlarm(ScheduledAlarm sa) {
        synchronized (LOCK) {
            Alarm om = sa.alarm;
            long alarmId = sa.alarmId;

            // A snoozed alarm fires at its stored snoozedTriggerTime; otherwise it fires at the
            // next regular occurrence computed from the ScheduledAlarm.
            long alarmTime = om.snoozed ? om.snoozedTriggerTime : computeTriggerMillis(sa, true);

            android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent("com.evvinex.caredroid.careapp.aarp.rx.intent.alarm.action.trigger", null, context, AlarmReceiver.class);
            // The receiver gets the alarm's id, which AlarmManager.scheduleAlarm sets to the row's
            // local id.
            intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alarm.action.extra", alarmId);

            int requestCode = om.requestCode;
            // Code 0 is reported but the alarm is still set with it; rescheduleAllAlarms cancels
            // code 0 for this case.
            if (requestCode == 0) {
                CareDroidBugReport.report(logTag, "setAlarm() - attempted to set an alarm with requestCode: " + requestCode);
            }
            // FLAG_UPDATE_CURRENT is used on devices that PlatformUtils reports as Samsung, and
            // FLAG_CANCEL_CURRENT everywhere else.
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, (PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_CANCEL_CURRENT));
            // RTC_WAKEUP takes wall-clock millis and wakes the device when the alarm fires.
            PlatformUtils.setAlarm(am, android.app.AlarmManager.RTC_WAKEUP, alarmTime, sender);
        }
    }

    /**
     * Schedules an alarm at its next trigger time.
     */
    public final void schedule(Alarm alarm) {
        ScheduledAlarm sa = new ScheduledAlarm(alarm);
        setSystemAlarm(sa);
    }

    /**
     * Reschedule alarm.
     *
     * @param alarm The alarm to reschedule.
     */
    public final void reschedule(Alarm alarm) {
        // Same steps as schedule: the next occurrence is recomputed from the current time before
        // the alarm is set.
        ScheduledAlarm sa = new ScheduledAlarm(alarm);
        setSystemAlarm(sa);
    }
}
