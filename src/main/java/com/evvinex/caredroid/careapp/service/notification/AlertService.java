/*
 * IntentService that runs notification actions on its worker thread, taking intents built by its
 * own two factory methods. One snoozes the alarm behind a LocalNotification; the other sets or
 * clears that notification's triggered flag. Each factory sets an action and extra keys that
 * onHandleIntent reads back by the same exact strings. A null intent, an empty action or any other
 * action is ignored.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

public class AlertService extends IntentService {

    private static final String TAG = AlertService.class.getCanonicalName();

    public AlertService() {
        super(TAG);
    }

    /**
     * Builds the intent that, once started, makes onHandleIntent snooze the alarm stored on the
     * given LocalNotification row.
     */
    @SuppressWarnings("deprecated")
    public static Intent createSnoozeIntent(final Context context, final long localNotificationId) {
        final Intent intent = new Intent(context, AlertService.class);
        intent.setAction("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.snooze");
        intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extrascom.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.snooze.local_notification.id",
                localNotificationId);

        return intent;
    }

    /**
     * AlertManager.resetNotification uses this with isTriggered false, so the flag is cleared off
     * the caller's thread.
     */
    public static Intent createUpdateTriggeredIntent(final Context context,
            final long localNotificationId, final boolean isTriggered) {
        final Intent intent = new Intent(context, AlertService.class);
        intent.setAction("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.update.triggered");
        intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extrascom.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.update.triggered.local_notification.id",
                localNotificationId);
        intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extras.update.local_notification.trigger",
                isTriggered);

        return intent;
    }

    @SuppressWarnings("deprecated")
    @Override
    protected void onHandleIntent(final Intent intent) {
        // The intent can be null when the service is restarted, so both null and an empty action
        // are skipped.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            final String action = intent.getAction();
            if ("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.snooze".equals(action)) {
                try {
                    long localNotificationId =
                            intent.getLongExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extrascom.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.snooze.local_notification.id",
                                    0);
                    // 0 is the default getLongExtra returns when the extra is missing, so an id of
                    // 0 is treated as absent and nothing happens.
                    if (localNotificationId != 0) {
                        final LocalNotification localNotification =
                                OrmLiteUtils.findByRowId(
                                        (LocalNotificationDao) Content.getInstance()
                                                .getDao(LocalNotification.class),
                                        localNotificationId);
                        // The alarm is rebuilt from the row's info JSON. A missing row throws at
                        // this point, and the catch below reports it.
                        final Alarm alarm =
                                Alarm.fromJson(localNotification.getInfo());

                        final NotificationManager notificationManager =
                                (NotificationManager) getApplicationContext()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Removes the system notification posted under the alarm's hashId.
                        notificationManager.cancel(alarm.hashId());

                        // The flag is cleared and the dismissed event posted before the snooze is
                        // scheduled. If snoozeAlarm throws, the row stays untriggered, the failure
                        // is reported, and no analytics event is sent.
                        AlertManager.updateTriggered(localNotificationId, false);

                        //Snooze feature!
                        AlarmManager.snoozeAlarm(alarm, this);
                        Analytics.getInstance().trackEvent((new Analytics.Event.Builder())
                                .featureUsed("Adherence reminder")
                                .action("Snooze")
                                .build());
                    }
                } catch (Exception e) {
                    CareDroidBugReport.reportWithException(TAG,
                            "Failed to setup the snooze for the local notification",
                            e);
                }
            } else if ("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.update.triggered"
                    .equals(action)) {
                // A missing id extra reads as 0 and a missing flag reads as false, so
                // updateTriggered then matches no row but still posts its event.
                AlertManager.updateTriggered(
                        intent.getExtras().getLong(
                                "com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extrascom.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.action.update.triggered.local_notification.id"),
                        intent.getExtras()
                                .getBoolean("com.evvinex.caredroid.careapp.aarp.rx.intent.alert_service.extras.update.local_notification.trigger"));
            }
        }
    }
}
