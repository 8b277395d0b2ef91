/*
 * Keeps each alarm as JSON in a LocalNotification row keyed by entity type and id, and registers
 * it with the system through Scheduler under a request code derived from that key. scheduleAlarm
 * creates or refreshes the row and computes the next trigger time, and scheduleNextAlarms arms
 * only the earliest upcoming alarms of a list. Snooze, dismiss, cancel and reschedule-all change
 * both the row and the system registration. scheduleAlarm, cancelAlarm, scheduleNextAlarms and
 * cancelAllAlarms hold the static LOCK, so these calls run one at a time.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmManager {

    /**
     * Background task that resets all alarms.
     */
    private static class RescheduleAlarmTask extends EnhancedAsyncTask {


        public RescheduleAlarmTask() {
            super(null);
        }


        @Override
        protected Object doInBackground(Object[] pParams) {
            // Runs AlertManager.resetAlarms off the calling thread; dismissAlarm and
            // rescheduleAllAlarms queue it with executeSerial.
            AlertManager.getInstance().resetAlarms();

            return null;
        }
    }

    static {
        String logTag = AlarmManager.class.getSimpleName();
    }

    /**
     * A <code>java.lang.Object</code> that can be used to lock multi threaded operations.
     */
    private static final Object LOCK = new Object();

    public static boolean scheduleAlarm(Alarm alarm, Class<?> entityClazz, String entityId) {
        synchronized (LOCK) {
            //get or create a local notification for this entity
            validateParams(entityId, entityClazz);

            // The lookup is by entity, so a second call for the same entity reuses its row instead
            // of adding another.
            LocalNotification localNotification = LocalNotificationQuery.findByEntity(entityClazz, entityId);
            if (localNotification == null) {
                localNotification = new LocalNotification();
                localNotification.setType(LocalNotification.TYPE_ALARM);
                localNotification.setEntityId(entityId);
                localNotification.setEntityType(entityClazz.getCanonicalName());

                LocalNotificationQuery.createNotification(localNotification);
            } else {
                // preserve state here
                Alarm existingAlarm = Alarm.fromJson(localNotification.getInfo());

                // Only lastTriggerTime and a snooze that is still pending carry over from the
                // stored alarm; a snooze whose time has passed is dropped, so the new alarm starts
                // unsnoozed.
                alarm.lastTriggerTime = existingAlarm.lastTriggerTime;

                boolean isAlarmSnoozed = existingAlarm.snoozedTriggerTime > System.currentTimeMillis();
                if (isAlarmSnoozed) {
                    alarm.setSnoozed(true);
                    alarm.snoozedTriggerTime = existingAlarm.snoozedTriggerTime;
                }
            }

            ScheduledAlarm sAlarm = new ScheduledAlarm(alarm);
            alarm.triggerTime = Scheduler.computeTriggerMillis(sAlarm, false);
            // The id has to be set before updateAlarm, because updateAlarm finds the row through
            // the alarm's hashId.
            alarm.id = localNotification.getLocalId();

            return LocalNotificationQuery.updateAlarm(alarm);

        }
    }

    /**
     * Removes the alarm linked to the given entity.
     */
    public static boolean cancelAlarm(Context pContext, Class<?> entityClazz, String entityId) {
        synchronized (LOCK) {
            boolean result = false;

            validateParams(entityId, entityClazz);

            LocalNotification localNotification = LocalNotificationQuery.findByEntity(entityClazz, entityId);

            if (localNotification != null) {
                // Only the unsnoozed request code is cancelled here; rescheduleAllAlarms also
                // cancels the snoozed code.
                int requestCode = computeRequestCode(localNotification, false);
                Scheduler scheduler = Scheduler.getInstance(pContext);
                scheduler.cancelSystemAlarm(requestCode);
                result = LocalNotificationQuery.deleteNotification(localNotification);
            }

            return result;
        }
    }


    public static void dismissAlarm(Alarm alarm, Context pContext) {


        // A snoozed alarm was stored with the snoozed request code, so it is cancelled under that
        // code before the flag is cleared.
        if (alarm.snoozed) {
            Scheduler scheduler = Scheduler.getInstance(pContext);
            scheduler.cancelSystemAlarm(alarm.requestCode);
        }

        alarm.setLastTriggerTime(System.currentTimeMillis());
        // Clearing snooze also zeroes snoozedTriggerTime, and updateAlarm then recomputes
        // requestCode with snoozed false.
        alarm.setSnoozed(false);
        LocalNotificationQuery.updateAlarm(alarm);

        //now reschedule all alarms in the background
        new RescheduleAlarmTask().executeSerial();

    }

    public static void rescheduleAlarm(Alarm lAlarm, Context pContext) {

        Scheduler scheduler = Scheduler.getInstance(pContext);

        // Cancels under the alarm's current requestCode, then registers it again at its next time.
        scheduler.cancelSystemAlarm(lAlarm.requestCode);

        Scheduler s = Scheduler.getInstance(pContext);
        s.reschedule(lAlarm);
    }

    /**
     * @param pContext The application's <code>android.content.Context</code>.
     */
    public static void scheduleAlarms(Context pContext, List<LocalNotification> alarms, AlertManager.AlertPlugin.AlarmPlugin.TYPE type) {
        boolean includeConcurrent = false;
        // SAMPLE_REMINDER arms every alarm that shares the earliest trigger time,
        // MEDICATION_REMINDER arms just one of them, and any other type throws.
        switch (type) {
            case SAMPLE_REMINDER:
                includeConcurrent = true;
                break;
            case MEDICATION_REMINDER:
                includeConcurrent = false;
                break;
            default:
                throw new IllegalStateException("Type of alarm is not handled.");
        }

        scheduleNextAlarms(pContext, alarms, includeConcurrent);

    }

    /**
     * @param pContext The application's <code>android.content.Context</code>.
     */
    private static void scheduleNextAlarms(Context pContext, List<LocalNotification> alarms, boolean includeConcurrent) {
        synchronized (LOCK) {

            //the upcoming alarms with the earliest trigger time
            HashMap<LocalNotification, Alarm> nextAlarms = new HashMap<LocalNotification, Alarm>();

            Long now = System.currentTimeMillis();
            Long triggerTime = Long.MAX_VALUE;

            for (LocalNotification alarm : alarms) {
                Alarm parsedAlarm = Alarm.fromJson(alarm.getInfo());

                // A triggerTime of 0 marks an alarm that was never scheduled and is skipped, as is
                // a row whose info does not parse.
                if (parsedAlarm != null && parsedAlarm.triggerTime != 0) {

                    // An alarm due exactly now is kept, since only a positive difference counts as
                    // past. Example with now 50 and triggers 100, 200, 100: the first 100 fills
                    // the pool, 200 is ignored, and the second 100 joins only when
                    // includeConcurrent is true.
                    boolean pastTime = now - parsedAlarm.triggerTime > 0;
                    boolean biggerTime = triggerTime > parsedAlarm.triggerTime;
                    boolean sameTime = triggerTime == parsedAlarm.triggerTime;

                    if (!pastTime) {
                        if (biggerTime) {
                            //replace the pool
                            triggerTime = parsedAlarm.triggerTime;
                            nextAlarms.clear();
                            nextAlarms.put(alarm, parsedAlarm);
                        } else if (sameTime && includeConcurrent) {
                            nextAlarms.put(alarm, parsedAlarm);
                        }
                    }
                }
            }

            for (Map.Entry<LocalNotification, Alarm> e : nextAlarms.entrySet()) {
                e.getKey();
                Alarm nextAlarm = e.getValue();
                Scheduler scheduler = Scheduler.getInstance(pContext);
                scheduler.reschedule(nextAlarm);
            }
        }
    }

    public static void cancelAllAlarms(Context context) {
        synchronized (LOCK) {

            List<LocalNotification> alarms = LocalNotificationQuery.findAllByType(LocalNotification.TYPE_ALARM);
            if (alarms == null || alarms.size() == 0) {
                return;
            }
            for (LocalNotification l : alarms) {
                // Only the unsnoozed code is cancelled, and the rows are kept.
                int requestCode = AlarmManager.computeRequestCode(l, false);
                Scheduler scheduler = Scheduler.getInstance(context);
                scheduler.cancelSystemAlarm(requestCode);
            }

        }
    }

    public static int computeRequestCode(LocalNotification alarm, boolean snoozed) {
        // For entity type "a.B" and id "7" the key is "a.B7", or "a.B7snoozed" when snoozed. The
        // String hash of that key is the request code, so the snoozed and regular registrations of
        // one entity get separate codes unless the hashes collide.
        String entityKey =
                new StringBuilder().append(alarm.getEntityType()).append(alarm.getEntityId()).append(snoozed ? "snoozed" : "")
                        .toString();
        return entityKey.hashCode();
    }

    public static void snoozeAlarm(Alarm alarm, Context context) {

        // The flag is set first, so that updateAlarm stores the snoozed request code and
        // Scheduler.schedule, which checks snoozed, fires at snoozedTriggerTime.
        alarm.setSnoozed(true);
        ScheduledAlarm sAlarm = new ScheduledAlarm(alarm);
        alarm.triggerTime = Scheduler.computeTriggerMillis(sAlarm, false);
        // 10 * 60 * 1000 is 600000 ms, a ten-minute snooze from now; triggerTime above still holds
        // the next regular occurrence.
        alarm.snoozedTriggerTime = System.currentTimeMillis() + 10 * 60 * 1000;

        LocalNotificationQuery.updateAlarm(alarm);
        Scheduler s = Scheduler.getInstance(context);
        s.schedule(alarm);
    }

    private static void validateParams(String entityId, Class<?> entityClazz) {
        // getCanonicalName returns null for local and anonymous classes, and TextUtils.isEmpty
        // treats null as empty, so such classes are rejected just like an empty id.
        if (TextUtils.isEmpty(entityId) || TextUtils.isEmpty(entityClazz.getCanonicalName())) {
            throw new IllegalArgumentException(
                    "Failed to retrieve alarm parameters. " +
                            "ID: " + entityId + " | " +
                            "EntityClazz: " + entityClazz
            );
        }
    }

    public static void rescheduleAllAlarms(Context context) {

        List<LocalNotification> alarms = LocalNotificationQuery.findAllByType(LocalNotification.TYPE_ALARM);

        if (alarms != null && alarms.size() != 0) {
            for (LocalNotification alarm : alarms) {
                // Also make sure to cancel snoozed and not-snoozed alarms.
                int requestCode = computeRequestCode(alarm, false);
                int requestCodeSnoozed = computeRequestCode(alarm, true);
                // Cancels the regular code, the snoozed code and the notification's hashCode, so a
                // registration made under any of the three is removed.
                int hashId = alarm.hashCode();
                Scheduler scheduler = Scheduler.getInstance(context);
                scheduler.cancelSystemAlarm(requestCode);
                scheduler = Scheduler.getInstance(context);
                scheduler.cancelSystemAlarm(requestCodeSnoozed);
                scheduler.cancelSystemAlarm(hashId);
            }
            // Also cancel any PendingIntent registered with requestCode = 0.
            Scheduler scheduler = Scheduler.getInstance(context);
            // Alarm.requestCode stays 0 until updateAlarm sets it.
            scheduler.cancelSystemAlarm(0);

            // The rows are deleted only after the loop, because the cancel codes are computed from
            // them.
            LocalNotificationQuery.deleteAllAlarms();

            // If on the main looper thread, reschedule task in background.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // In this branch resetAlarms runs off the main thread; on any other thread it runs
                // inline and the caller waits for it.
                new RescheduleAlarmTask().executeSerial();
            } else {
                AlertManager.getInstance().resetAlarms();
            }

        }
    }
}
