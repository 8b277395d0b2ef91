/*
 * Turns stored medication reminders into scheduled alarms and, when an alarm fires, into a
 * notification. scheduleAlarms loads medications that have a reminder list. For each reminder
 * whose person has medication reminders enabled, it builds an Alarm from the reminder's time, its
 * recurrence and the person's time zone, and hands it to AlarmManager. unscheduleAlarms cancels
 * each reminder by id, and setUpcomingAlarm reschedules stored alarm notifications. builder finds
 * the reminder matching the notification's entity id and the active medications holding it, then
 * builds an inbox-style notification with snooze and take actions and a tap intent that opens the
 * adherence module.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceReminderFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MedicationRemindersAlertPlugin
        implements
            AlertManager.AlertPlugin,
            AlertManager.AlertPlugin.AlarmNotificationDecoration,
            AlertManager.AlertPlugin.AlarmPlugin {

    private static final String TAG = MedicationRemindersAlertPlugin.class.getSimpleName();

    // ///////////////////////////////////////////////////////////////////////////////////
    // region INNER CLASSES
    // ///////////////////////////////////////////////////////////////////////////////////

    static final class NotificationInfo extends PairCompat<List<Medication>, MedicationReminder> {

        /**
         * first holds the active medications that carry the reminder, and may be empty; second is
         * the matched reminder.
         */
        public NotificationInfo(List<Medication> medication, MedicationReminder reminder) {

            super(medication, reminder);
        }
    }

    // endregion

    // ///////////////////////////////////////////////////////////////////////////////////
    // region STATIC METHODS
    // ///////////////////////////////////////////////////////////////////////////////////

    private static String resolveNotificationTitle(final Context context, final MedicationReminder reminder,
            final List<Medication> medications) throws SQLException {

        // Default template for the session person's own reminders; it is switched to the other
        // template below when the reminder belongs to someone else.
        int notificationTemplate = R.string.medication_reminders_notification_title_self;

        String recipientName;
        // builder checks this same person for null before calling here, so the lookup is expected
        // to succeed.
        final Person person = OrmLiteUtils.findPersonByStringId(reminder.getPersonId());
        if (TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId())) {
            // For the person's own reminders, the title names the recipient with the lowercased
            // you string.
            recipientName = context.getString(R.string.you).toLowerCase();
        } else {
            // For another person, the name comes from the first Contact whose
            // contact_for_person_id matches that person's id.
            recipientName = OrmLiteUtils.findFirstFromContent(Content.getInstance(), Contact.class,
                    "contact_for_person_id", person.getId()).getBestName();
            notificationTemplate = R.string.medication_reminders_notification_title_beloved;
        }

        // The count both selects the plural form and fills it. For 3 medications, the title gets
        // the recipient name and the plural phrase formatted with 3.
        final int medicationCount = medications.size();
        return context.getString(notificationTemplate, recipientName,
                context.getResources().getQuantityString(R.plurals.medications, medicationCount, medicationCount));
    }

    // endregion

    // ///////////////////////////////////////////////////////////////////////////////////
    // region Class AlertPlugin.AlarmPlugin
    // ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void scheduleAlarms(final Context context) throws SQLException {

        final SettingsController settingsController = SettingsController.getInstance();
        final List<Medication> medications = getRemindersToSet();
        if (medications == null || medications.size() <= 0) {
            return;
        }
        for (final Medication medication : medications) {
            final MedicationReminderList reminders = medication.getReminders();
            if (!reminders.isEmpty()) {
                for (final MedicationReminder reminder : reminders) {

                    // Reminders of people with medication reminders turned off are skipped, but
                    // this loop does not cancel alarms already scheduled for them.
                    if (settingsController.isMedicationReminderEnabled(reminder.getPersonId())) {
                        setupAlarm(context, medication, reminder);
                    }
                }
            }
        }
    }

    @Override
    public void setUpcomingAlarm(final Context context) throws SQLException {

        // Only alarm-type notifications for medication reminders with a non-null infos column are
        // passed on; an empty result schedules nothing.
        final LocalNotificationDao dao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);
        final List<LocalNotification> notifications = dao.queryBuilder().where()
                .isNotNull("infos").and()
                .eq("type", LocalNotification.TYPE_ALARM).and()
                .eq("entity_type", MedicationReminder.CLAZZ).query();
        if (notifications != null && !notifications.isEmpty()) {
            AlarmManager.scheduleAlarms(context, notifications, TYPE.MEDICATION_REMINDER);
        }
    }

    @Override
    public void unscheduleAlarms(final Context context) throws SQLException {

        // Unlike scheduleAlarms, cancellation ignores the per-person enabled setting, so every
        // reminder of every listed medication is cancelled.
        final List<Medication> medications = getRemindersToSet();
        if (medications == null || medications.size() <= 0) {
            return;
        }

        for (final Medication medication : medications) {
            final MedicationReminderList allReminders = medication.getReminders();
            if (!allReminders.isEmpty()) {
                for (final MedicationReminder reminder : allReminders) {
                    AlarmManager.cancelAlarm(context, MedicationReminder.class, reminder.getId());
                }
            }
        }
    }

    // endregion

    // ///////////////////////////////////////////////////////////////////////////////////
    // region Interface AlertPlugin.AlarmNotificationDecoration
    // ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public Notification.Builder builder(final Context context, final LocalNotification localNotification)
            throws Exception {

        // Stays null, and null is returned, when the medication list is empty, the reminder is
        // missing or its person cannot be found; callers must handle a null builder.
        Notification.Builder builder = null;
        // Throws when no medication holds a reminder with the notification's entity id.
        final NotificationInfo notificationInfo = getNotificationsInfo(localNotification);
        final List<Medication> medications = notificationInfo.first;
        final MedicationReminder reminder = notificationInfo.second;

        // The list is empty when every medication holding the reminder is inactive, so no
        // notification is built for inactive medications.
        if (medications != null && reminder != null && !medications.isEmpty()) {

            // get the person the reminder belongs to
            final Person person = OrmLiteUtils.findPersonByStringId(reminder.getPersonId());
            if (person == null) {
                return builder;
            }

            final Resources resources = context.getResources();
            // The reminder time is shown both as the summary text of the expanded style and as the
            // content text.
            final String remindAt = reminder.getRemindAt();
            final String notificationTitle = resolveNotificationTitle(context, reminder, medications);
            // The two pending intents differ only in takeAll. The false one is the content intent
            // used when the notification is tapped; the true one backs the take action button.
            final PendingIntent pendingIntentTake = createAdherencePendingIntent(context, localNotification,
                    person.getLocalId(), reminder, false);
            final PendingIntent pendingIntentTakeAll = createAdherencePendingIntent(context, localNotification,
                    person.getLocalId(), reminder, true);

            builder = new Notification.Builder(context);
            final Notification.InboxStyle notificationStyle = new Notification.InboxStyle()
                    .setBigContentTitle(notificationTitle).setSummaryText(remindAt);
            // Each medication becomes one line: its name in bold followed by its frequency, or the
            // name alone when the frequency is null or empty.
            for (final Medication medication : medications) {
                final String frequency = !TextUtils.isEmpty(medication.getFrequency()) ? medication.getFrequency() : "";
                notificationStyle.addLine(Html.fromHtml("<strong>" + medication.getName() + "</strong> " + frequency));
            }

            builder.setSmallIcon(R.drawable.ic_notification_icon);

            // Maximum priority with default sound, vibration and lights; auto cancel dismisses the
            // notification once it is tapped.
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setContentTitle(notificationTitle).setContentText(remindAt)
                    .setPriority(Notification.PRIORITY_MAX).setContentIntent(pendingIntentTake)
                    .setStyle(notificationStyle).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);

            // Snooze goes to AlertService, keyed by the notification's local id, with a request
            // code computed by AlarmManager from the notification.
            final Intent alertServiceIntent = AlertService.createSnoozeIntent(context,
                    localNotification.getLocalId());
            final PendingIntent pendingIntentSnooze = PendingIntent.getService(context,
                    AlarmManager.computeRequestCode(localNotification, false), alertServiceIntent, 0);
            final List<String> medicationKeys = new ArrayList<String>();
            for (final Medication medication : medications) {
                medicationKeys.add(medication.getId());
            }

            builder.addAction(R.drawable.ic_action_alarms,
                    resources.getString(R.string.module_medication_reminder_notification_snooze), pendingIntentSnooze);
            // Both branches use the take-all intent; only the label changes, take for one
            // medication and take all for several.
            if (medications.size() == 1) {
                builder.addAction(R.drawable.ic_action_accept,
                        resources.getString(R.string.module_medication_reminder_notification_take),
                        pendingIntentTakeAll);
            } else {
                builder.addAction(R.drawable.ic_action_accept,
                        resources.getString(R.string.module_medication_reminder_notification_take_all),
                        pendingIntentTakeAll);
            }
        }
        return builder;
    }

    @Override
    public Uri getModuleUri(final Context context, final LocalNotification localNotification) {

        // No module URI is supplied; navigation for these notifications is carried by the pending
        // intents set in builder.
        return null;
    }

    // endregion

    // ///////////////////////////////////////////////////////////////////////////////////
    // region PRIVATE METHODS
    // ///////////////////////////////////////////////////////////////////////////////////

    private List<Medication> getRemindersToSet() throws SQLException {

        final List<Medication> medications;
        final Content content = Content.getInstance();
        final MedicationDao medicationDao = (MedicationDao) content.getDao(Medication.class);
        final QueryBuilder<Medication, Long> medicationQuery = medicationDao.queryBuilder();
        // Returns medications whose reminder list column is not null. A set but empty list still
        // comes back, which is why callers check isEmpty.
        medicationQuery.where().isNotNull("medication_reminders_list");

        medications = medicationDao.query(medicationQuery.prepare());

        return medications;
    }

    /**
     * Scans every medication, active or not, for a reminder whose id equals the notification's
     * entity id, and collects only the active medications that hold it.
     */
    private NotificationInfo getNotificationsInfo(final LocalNotification localNotification) throws Exception {

        final Content content = Content.getInstance();
        MedicationReminder notificationMedicationReminder = null;
        final List<Medication> medications = new ArrayList<Medication>();

        final MedicationDao medicationDao = (MedicationDao) content.getDao(Medication.class);
        final List<Medication> notificationMedications = medicationDao.queryBuilder().query();
        if (notificationMedications != null && notificationMedications.size() > 0) {
            for (final Medication medication : notificationMedications) {

                final MedicationReminderList allReminders = medication.getReminders();
                if (!allReminders.isEmpty()) {
                    for (final MedicationReminder medicationReminder : allReminders) {

                        // break leaves only the inner reminder loop, so the scan goes on over the
                        // other medications. If several medications share the reminder id, all
                        // active ones are listed and the reminder from the last match is kept.
                        if (TextUtils.equals(medicationReminder.getId(), localNotification.getEntityId())) {
                            if (medication.isReallyActive()) {
                                medications.add(medication);
                            }
                            notificationMedicationReminder = medicationReminder;
                            break;
                        }
                    }
                }
            }
        }

        // An exception is thrown whenever no reminder matched, including when there are no
        // medications at all.
        if (notificationMedicationReminder == null || notificationMedications.size() <= 0) {
            throw new Exception("Can't resolve the notification medication for id "
                    + localNotification.getEntityId());
        }

        return new NotificationInfo(medications, notificationMedicationReminder);
    }

    private PendingIntent createAdherencePendingIntent(final Context context,
            final LocalNotification localNotification, final long personLocalId,
            final MedicationReminder reminder, final boolean takeAll) {

        final Intent intent = IntentUtils.newLaunchIntent(context, LauncherActivity.class, true);

        // The alarm JSON stored on the notification supplies the time zone used to turn the
        // reminder's local time into a UTC timestamp for the adherence screen.
        final Alarm alarm = Alarm.fromJson(localNotification.getInfo());
        final String timeStamp = DateUtils.convertLocalTimeToUtc(reminder.getRemindAt(),
                java.util.TimeZone.getTimeZone(alarm.getTimezone()));
        // The URI asks the launcher to open the adherence module in edit mode for this person and
        // reminder id, carrying the timestamp, the takeAll flag and the local-notification flag as
        // parameters.
        Uri uri = ModuleUri
                .performActionEdit()
                // specify the parameters attached to this edit mode
                .withParcelableArgument(AdherenceReminderFragment.Parameters.builder().timestamp(timeStamp)
                        .takeAll(takeAll).isLocalNotification(true).build(), AdherenceReminderFragment.KEY_PARAMETERS)
                // track the source
                .withParameter("Session module source", "Adherence")
                // specify the person
                .forPerson(personLocalId)
                // specify the module
                .on("adherence")
                // specify the reminder id
                .withId(reminder.getId())
                // build the uri!
                .build();
        // The uri is a module uri, which the LauncherActivity understands.

        intent.setData(uri);
        // The raw alarm JSON also travels as an extra alongside the URI.
        intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert.action.extra.alarm",
                localNotification.getInfo());
        // The notification's local id, cast to int, is the request code; FLAG_CANCEL_CURRENT
        // replaces any matching existing pending intent so that fresh extras are delivered.
        return PendingIntent.getActivity(context, (int) localNotification.getLocalId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void setupAlarm(final Context context, final Medication medication, final MedicationReminder reminder) throws SQLException {

        // Reminders lacking an id, a recurrence rule or a remind time cannot be scheduled and are
        // skipped without notice.
        if (TextUtils.isEmpty(reminder.getId()) || TextUtils.isEmpty(reminder.getRRule())
                || TextUtils.isEmpty(reminder.getRemindAt())) {
            return;
        }

        // The settings of the medication's person supply the time zone; when there are no
        // settings, no alarm is set.
        final Settings settings = OrmLiteUtils.findCachedModelByLong(Settings.class,
                "person_local_id", medication.getPersonLocalId());

        if (settings != null) {
            final String remoteDate;
            // The last update date, or the creation date if the reminder was never updated, is the
            // reference date passed with the recurrence rule to derive the days of the week.
            if (reminder.getUpdatedAt() != null) {
                remoteDate = reminder.getUpdatedAt();
            } else {
                remoteDate = reminder.getCreatedAt();
            }

            final DaysOfWeek daysOfWeek = DaysOfWeek.fromRecurrence(reminder.getRRule(), remoteDate);

            final Alarm alarm = Alarm.create(reminder.getRemindAt(), daysOfWeek, settings.getTimeZone());
            // The alarm is registered under the reminder class and id, the same key
            // unscheduleAlarms passes to cancelAlarm.
            AlarmManager.scheduleAlarm(alarm, MedicationReminder.class, reminder.getId());
        }
    }

    // endregion

}
