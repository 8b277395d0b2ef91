/*
 * Handles an alarm broadcast by loading the stored alarm named by the intent's id extra and
 * deciding whether to show it now. An alarm that is not snoozed and arrives at least a minute
 * before its trigger time is handed back to AlarmManager for rescheduling, unless the intent sets
 * fire_previous_alarms. Any other alarm is shown through AlertManager while a wake lock is held,
 * then stamped with the current time and dismissed. The nested wake-lock holder shares one static
 * lock between acquire and release, so the two calls must be paired.
 */
package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.j256.ormlite.dao.Dao;

import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts without an action are dropped before any extras are read.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        // A missing id extra yields -1; the check below only builds a message and does not return,
        // so -1 still reaches loadAlarm.
        final long alarmId = intent.getLongExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alarm.action.extra", -1);
        final boolean triggerPastAlarms = intent.getBooleanExtra("fire_previous_alarms", false);

        if (alarmId == -1)
        {
            // Debug message; not logged
            new StringBuilder("Alarm id is invalid id=").append(alarmId);
        }

        // Trying to load an alarm from the alarm id
        final Alarm alarm = loadAlarm(alarmId);
        // Null means no stored record for the id or a lookup or parse failure; in that case
        // nothing is shown and nothing is rescheduled.
        if (alarm == null)
        {
            // Debug message; not logged
            String.format("Failed to parse alarm information (id=%d)", alarmId);
            return;
        }

        // Debug message; not logged
        String.format("Alarm received (id=%d) : %s", alarmId, alarm.toString());

        // Determining if the trigger time is valid.
        boolean isValid = true;
        // Snoozed alarms skip the timing check and are always treated as valid.
        if (!alarm.isSnoozed())
        {
            final long triggerTime = alarm.getTriggerTime();
            final long realTime = System.currentTimeMillis();
            // The delta is negative when the broadcast arrives early. With a trigger at 10:00:00,
            // arriving at 09:58:30 gives -90000 ms, and 90000 >= 60000 makes it invalid; arriving
            // at 09:59:30 gives -30000 and stays valid. Late arrivals (positive delta) are always
            // valid.
            final long alarmDelta = realTime - triggerTime;
            final long delta = TimeUnit.MINUTES.toMillis(1);
            if (!triggerPastAlarms && alarmDelta <= 0 && Math.abs(alarmDelta) >= delta)
            {
                // if the alarm was triggered at least a minute before the specified time, then it is considered invalid!
                isValid = false;
            }
        }

        if (isValid)
        {
            // Ensure the device does not go in idle or asleep mode while displaying the notification.
            AlarmWakeLock.acquire(context);

            // Showing the alarm
            AlertManager.getInstance().showNotification(alarm.hashId());

            // Dismiss the alarm
            alarm.setLastTriggerTime(System.currentTimeMillis());
            // The trigger time is recorded on the alarm before it is passed to dismissAlarm.
            AlarmManager.dismissAlarm(alarm, context);

            AlarmWakeLock.release();
        }
        else
        {
            // Early alarms are not shown; they go back to the scheduler instead.
            AlarmManager.rescheduleAlarm(alarm, context);
        }
    }

    /**
     * Fetches the LocalNotification row by id and parses its info JSON into an Alarm; returns null
     * when no row exists, and also logs and returns null on any exception.
     */
    private static Alarm loadAlarm(long alarmId)
    {
        final Alarm alarm = null;
        try
        {
            final Dao<LocalNotification, Long> dao = Content.getInstance().getDao(LocalNotification.class);
            // The cast requires the DAO registered for LocalNotification to be a
            // LocalNotificationDao; any other type throws ClassCastException, which the catch
            // turns into a null result.
            final LocalNotificationDao notificationDao = (LocalNotificationDao) dao;

            final LocalNotification notification = notificationDao.queryForId(alarmId);
            return notification != null ? Alarm.fromJson(notification.getInfo()) : alarm;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get the alarm information : id=" + alarmId, e);
        }
        return alarm;
    }


    /**
     * Holds at most one static wake lock: acquire does nothing while one is held, and release
     * nulls the field so the next acquire creates a fresh lock.
     */
    private static class AlarmWakeLock
    {
        private static final String TAG = AlarmWakeLock.class.getSimpleName();

        private static PowerManager.WakeLock wakeLock;

        public static void acquire(Context context)
        {
            // Ensure the device does not go in idle or asleep mode while displaying the notification.
            if (wakeLock == null)
            {
                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // These flags turn the screen on at full brightness, wake the device when the lock
                // is acquired, and keep the screen on briefly after release.
                int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE;

                wakeLock = pm.newWakeLock(flags, TAG);
                // Acquired without a timeout, so it stays held until release is called.
                wakeLock.acquire();
            }
        }

        public static void release()
        {
            if (wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

}
