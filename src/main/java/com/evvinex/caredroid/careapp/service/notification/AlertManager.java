/*
 * Process-wide singleton that ties reminder alarms to system notifications. A static map links
 * each reminder model class to an alert plugin. Alarm scheduling goes through plugins that
 * implement AlarmPlugin. Showing a notification or finding its module Uri loads the stored
 * LocalNotification, turns its entity type into a class by name, and hands the work to a plugin
 * that implements AlarmNotificationDecoration. Most operations hold one shared static lock, and
 * failures go to CareDroidBugReport instead of being thrown. getInstance(Context) must run once
 * before the no-argument getInstance is used.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.ui.AlertEvent;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.LocalNotificationQuery;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersAlertPlugin;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AlertManager {

    private static AlertManager instance;

    private static final String TAG = AlertManager.class.getSimpleName();

    /**
     * Keys are reminder model classes. showNotification and getModuleUri look up the class named
     * by a stored notification's entity type, so a notification only resolves when that name
     * matches one of these keys.
     */
    private static final HashMap<Class, AlertPlugin> plugins = new HashMap<Class, AlertPlugin>();

    static {
        plugins.put(MedicationReminder.class, new MedicationRemindersAlertPlugin());
        plugins.put(SampleReminder.class, new SampleRemindersAlertPlugin());
    }

    /**
     * Guards creation of the instance and keeps alarm and notification operations from
     * overlapping, including the static clearLocalNotifications.
     */
    private static final Object lock = new Object();

    private final Context appContext;

    private final NotificationManager notificationManager;

    private AlertManager(final Context context) {
        this.appContext = context;
        this.notificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static AlertManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Keeps the application context rather than the caller's, because the instance
                // lives as long as the process.
                instance = new AlertManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Neither locks nor creates an instance. It throws until getInstance(Context) has run at least
     * once.
     */
    public static AlertManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Notification service instance is invalid");
        }
        return instance;
    }

    /**
     * For each registered plugin, it schedules alarms first and then sets the upcoming alarm. A
     * plugin that throws, or that does not implement AlarmPlugin, is reported and the loop moves
     * on, so one failure does not stop the other plugins.
     */
    public final void scheduleAllAlarms() {
        synchronized (lock) {
            Set<Map.Entry<Class, AlertPlugin>> entries = plugins.entrySet();
            for (Map.Entry<Class, AlertPlugin> entry : entries) {
                try {
                    AlertPlugin plugin = plugins.get(entry.getKey());
                    if (plugin instanceof AlertPlugin.AlarmPlugin) {
                        ((AlertPlugin.AlarmPlugin) plugin).scheduleAlarms(appContext);
                        ((AlertPlugin.AlarmPlugin) plugin).setUpcomingAlarm(appContext);
                    } else {
                        // Thrown so that a plugin without AlarmPlugin is reported through the same
                        // catch as a scheduling failure.
                        throw new Exception("The plugin class doesn't implement the alarm interface ("
                                + entry.getKey() + ")");
                    }
                } catch (Exception e) {
                    CareDroidBugReport.reportWithException(TAG,
                            "Failed to schedule alarms for plugin " +
                            entry.getKey().getSimpleName(),
                            e);
                }
            }
        }
    }

    /**
     * A class with no plugin, or whose plugin lacks AlarmPlugin, does nothing and is not reported.
     */
    public final void unscheduleAlarms(final Class<? extends Reminder> clazz) {
        synchronized (lock) {
            try {
                AlertPlugin plugin = plugins.get(clazz);
                if (plugin != null && plugin instanceof AlertPlugin.AlarmPlugin) {
                    ((AlertPlugin.AlarmPlugin) plugin).unscheduleAlarms(appContext);
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                        "Failed to unschedule alarms for reminder clazz " + clazz.getSimpleName(),
                        e);
            }
        }
    }

    /**
     * notificationKey serves both as the _id of the LocalNotification row and as the system
     * notification id. When no row matches, nothing happens. When the plugin's builder returns
     * null, the stored row is deleted instead of shown. A plugin that is not a decoration, or an
     * entity type that names no loadable class, is reported.
     */
    public final void showNotification(final int notificationKey) {
        synchronized (lock) {
            try {
                final LocalNotificationDao dao =
                        (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);

                final LocalNotification notification =
                        OrmLiteUtils
                                .queryFirstWhere(dao, "_id", notificationKey);
                if (notification != null) {
                    // Class.forName throws when the stored name matches no class, and that failure
                    // is reported through the catch below.
                    Class clazz = Class.forName(notification.getEntityType());
                    AlertPlugin plugin = plugins.get(clazz);
                    if (plugin instanceof AlertPlugin.AlarmNotificationDecoration) {
                        final Notification.Builder builder =
                                ((AlertPlugin.AlarmNotificationDecoration) plugin).builder(appContext,
                                        notification);
                        if (builder != null) {
                            notificationManager.cancel(notificationKey);
                            final Notification result = builder.build();
                            // This runs after build succeeds, so a build failure leaves the row
                            // untriggered. The row is flagged and the triggered event posted
                            // before the notification is shown.
                            updateTriggered(notification.getLocalId(), true);
                            notificationManager.notify(notificationKey, result);
                        } else {
                            LocalNotificationQuery.deleteNotification(notification);
                        }
                    } else {
                        throw new Exception("The plugin class doesn't implement the Decorator interface ("
                                + clazz + ")");
                    }
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                        "Failed to trigger for id : " + notificationKey,
                        e);
            }
        }
    }

    /**
     * Removes only the system notification. The stored is_triggered flag is left as it is, unlike
     * in resetNotification.
     */
    public final void cancelNotification(final int notificationKey) {
        synchronized (lock) {
            notificationManager.cancel(notificationKey);
        }
    }

    /**
     * Clears is_triggered through AlertService rather than directly, so the database write and the
     * dismissed event run on that IntentService's worker thread. The int key is widened to the
     * long row id.
     */
    public final void resetNotification(final int notificationKey) {
        synchronized (lock) {
            notificationManager.cancel(notificationKey);
            final Intent intent =
                    AlertService.createUpdateTriggeredIntent(appContext, notificationKey, false);
            appContext.startService(intent);
        }
    }

    //==============================================================================================
    //  Helpers
    //==============================================================================================

    public static void updateTriggered(final long localNotificationId, final boolean isTriggered) {
        // Sets is_triggered on the LocalNotification row with this _id and posts
        // AlertEvent.triggered or dismissed to match. It is static and takes no lock, and
        // AlertService calls it directly. An id that matches no row changes nothing but still
        // posts the event. An SQLException is reported, and then no event is posted.
        try {
            //Update DAO
            LocalNotificationDao dao =
                    (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);
            UpdateBuilder<LocalNotification, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_triggered", isTriggered)
                    .where()
                    .eq("_id", localNotificationId);
            dao.update(updateBuilder.prepare());

            if (isTriggered) {
                //Notify that this local notification is triggered
                AlertEvent.triggered(localNotificationId);
            } else {
                //Notify that the notification has been dismissed
                AlertEvent.dismissed(localNotificationId);
            }
        } catch (final SQLException e) {
            CareDroidBugReport.reportWithException(TAG,
                    "Failed to update is triggered in local notification",
                    e);
        }
    }

    public final void resetAlarms() {
        synchronized (lock) {
            try {
                // Here AlarmManager is the app's alarms class, not the Android system service.
                AlarmManager.cancelAllAlarms(appContext);
            } catch (final Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                        "Failed to unschedule and schedule alarms",
                        e);
            } finally {
                // In finally, so alarms are scheduled again even when cancelling fails.
                // scheduleAllAlarms takes the same lock again, which works because Java monitors
                // are reentrant.
                scheduleAllAlarms();
            }
        }
    }

    /**
     * Static and takes its own Context, so it works before any instance exists. Only rows of
     * TYPE_ALARM are deleted, and other notification rows stay. If cancelling throws, the delete
     * is skipped and the failure is reported.
     */
    public static void clearLocalNotifications(final Context context) {
        synchronized (lock) {
            try {
                AlarmManager.cancelAllAlarms(context);
                LocalNotificationDao dao =
                        (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);
                DeleteBuilder<LocalNotification, Long> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("type", LocalNotification.TYPE_ALARM);
                dao.delete(deleteBuilder.prepare());
            } catch (final Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                        "Failed to unschedule and schedule alarms",
                        e);
            }
        }
    }

    /**
     * Returns null when the row is missing, when its plugin is not a decoration, or when anything
     * throws. Only the thrown case is reported.
     */
    public final Uri getModuleUri(final long localNotificationId) {
        synchronized (lock) {
            try {
                LocalNotificationDao dao =
                        (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);
                final LocalNotification localNotification =
                        OrmLiteUtils.queryFirstWhere(dao,
                                "_id",
                                localNotificationId);

                if (localNotification != null) {
                    Class clazz = Class.forName(localNotification.getEntityType());
                    final AlertPlugin plugin = plugins.get(clazz);
                    if (plugin instanceof AlertPlugin.AlarmNotificationDecoration) {
                        return ((AlertPlugin.AlarmNotificationDecoration) plugin).getModuleUri(appContext,
                                localNotification);
                    }
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                        "Failed to get the module uri the for local notification id : "
                                + localNotificationId,
                        e);
            }

            return null;
        }
    }


    //==============================================================================================
    //  Interface
    //==============================================================================================

    public interface Parameters {

    }

    /**
     * Values in the plugin map must implement AlertPlugin to be stored. The nested interfaces do
     * not extend it, so each plugin implements them separately, and the manager checks them with
     * instanceof.
     */
    public interface AlertPlugin {
        interface AlarmPlugin {
            enum TYPE {
                SAMPLE_REMINDER, MEDICATION_REMINDER
            }

            /**
             * scheduleAllAlarms calls scheduleAlarms and then setUpcomingAlarm, in that order, for
             * each plugin.
             */
            void scheduleAlarms(final Context context) throws Exception;

            void setUpcomingAlarm(final Context context) throws Exception;

            void unscheduleAlarms(final Context context) throws Exception;
        }

        interface LocationPlugin {
        }

        interface AlarmNotificationDecoration {
            /**
             * Returning null tells showNotification to delete the stored notification instead of
             * posting it.
             */
            Notification.Builder builder(final Context context,
                    final LocalNotification localNotification) throws
                    Exception;

            Uri getModuleUri(final Context context, final LocalNotification localNotification) throws Exception;
        }
    }

}
