/*
 * Turns tracker sample reminders into scheduled alarms and into the notifications shown when those
 * alarms fire. scheduleAlarms and unscheduleAlarms walk the stored reminders and register or
 * cancel one alarm per reminder id through AlarmManager, and setUpcomingAlarm hands the pending
 * alarm-type local notifications for reminders back to AlarmManager. When an alarm fires, builder
 * and getModuleUri load the reminder named by the local notification's entity id, along with its
 * tracker and person. From these they build either the notification, with snooze, record and
 * dismiss intents, or the module URI of the view screen. Both return null when the reminder or its
 * person cannot be used.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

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
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

public class SampleRemindersAlertPlugin implements AlertManager.AlertPlugin, AlertManager.AlertPlugin.AlarmNotificationDecoration, AlertManager.AlertPlugin.AlarmPlugin {
	@SuppressWarnings("unused")
	private final static String TAG = SampleRemindersAlertPlugin.class.getSimpleName();
	/**
	 * Builds the title from two parts: a person phrase and the tracker name. If the reminder's
	 * person is the session user, the phrase uses the lowercased "you" string; otherwise it uses
	 * the best name of the first contact linked to that person id. When the person is not found,
	 * the phrase is empty. Anonymous trackers use a generic name string instead of their own name
	 * resource.
	 */
	private static String resolveNotificationTitle(Context context, final SampleReminder reminder) throws SQLException {
		final Tracker tracker = TrackingRegistry.getInstance().getTracker(reminder.getType());
		final Person person = OrmLiteUtils.findPersonById(reminder.getPersonLocalId());
		final String forPerson;
		if (person != null) {
			final boolean patientIsTheUser = TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId());
			final String personName = patientIsTheUser?context.getString(R.string.you).toLowerCase():OrmLiteUtils.findFirstFromContent(Content.getInstance(), Contact.class, "contact_for_person_id", person.getId()).getBestName();
			forPerson = context.getString(R.string.module_tracking_sample_reminders_notification_title_person, personName);
		} else {
			forPerson = "";
		}

		final String trackerName = tracker.isAnonymous()?context.getString(R.string.module_tracking_tracker_name_anonymous):context.getString(tracker.getNameResId());
		return context.getString(R.string.module_tracking_sample_reminders_notification_title, forPerson, trackerName);
	}

	/**
	 * Opens the launcher with an edit URI for this person's reminders and carries the notification
	 * info as an extra, so the app routes to the reminders screen.
	 */
	private PendingIntent createTrackingIntent(Context context, LocalNotification localNotification, Person person) {
		final Intent intent = IntentUtils.newLaunchIntent(context, LauncherActivity.class, true);

		final Uri editDataUri = ModuleUri.performActionEdit()
				.withParameter("source", "notification")
				.withParameter("Session module source", "Trackers")
				.forPerson(person.getLocalId())
				.on("reminders")
				.build();

		intent.setData(editDataUri);
		intent.putExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert.action.extra.alarm", localNotification.getInfo());
		// The request code is the notification's local id, so each notification gets its own
		// PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one with the same code, which
		// keeps the extras current.
		return PendingIntent.getActivity(context, (int) localNotification.getLocalId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Schedules only reminders that are not deleted, whose person exists and is not deleted, and
	 * whose person has tracker reminders enabled in settings; setupAlarm applies further checks.
	 */
	@Override
	public void scheduleAlarms(Context context) throws SQLException {
		final SettingsController settings = SettingsController.getInstance();
		final List<SampleReminder> reminders = getRemindersToSet();
		if (reminders != null) {
			for (SampleReminder reminder : reminders) {
				final Person person = OrmLiteUtils.findPersonById(reminder.getPersonLocalId());
				if (person != null && !person.isDeleted() && settings.isTrackerReminderEnabled(person.getId())) {
					setupAlarm(context, reminder);
				}
			}
		}
	}

	/**
	 * Re-arms the pending reminder alarms from the local notification table: only alarm-type rows
	 * for the SampleReminder entity with non-null infos are selected. Nothing is scheduled when
	 * there are none.
	 */
	@Override
	public void setUpcomingAlarm(Context context) throws SQLException {
		final LocalNotificationDao localNotificationDao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);
		final List<LocalNotification> localNotifications = localNotificationDao.queryBuilder()
				.where().isNotNull("infos")
				.and().eq("type", LocalNotification.TYPE_ALARM)
				.and().eq("entity_type", SampleReminder.CLAZZ)
				.query();

		if (localNotifications != null && !localNotifications.isEmpty()) {
			AlarmManager.scheduleAlarms(context, localNotifications, TYPE.SAMPLE_REMINDER);
		}
	}

	/**
	 * Cancels the alarm of every reminder that has an id, deleted ones included, so this set
	 * covers everything scheduleAlarms can have registered.
	 */
	@Override
	public void unscheduleAlarms(Context context) throws SQLException {
		final List<SampleReminder> reminders = getRemindersToUnset();
		if (reminders != null) {
			for (SampleReminder reminder : reminders) {
				AlarmManager.cancelAlarm(context, SampleReminder.class, reminder.getId());
			}
		}
	}

	/**
	 * Returns null when the reminder no longer exists, or when its person is missing or deleted;
	 * callers must handle a null builder.
	 */
	@Override
	public Notification.Builder builder(Context context, LocalNotification localNotification) throws SQLException {
		final NotificationInfo notificationInfo = getNotificationsInfo(localNotification);
		if (notificationInfo == null) {
			return null;
		}

		Notification.Builder builder = null;
		final SampleReminder reminder = notificationInfo.second;
		final Tracker reminderTracker = notificationInfo.first;
		final Person person = OrmLiteUtils.findPersonById(reminder.getPersonLocalId());
		if (person != null && !person.isDeleted()) {
			final Settings settings = SettingsUtils.getSettings(person.getLocalId());
			if (settings == null) {
				TimeZone.getDefault().getID();
			} else {
				settings.getTimeZone();
			}
			final String remindAt = reminder.getRemindAt();

			final String alertTitle = resolveNotificationTitle(context, reminder);

			builder = new Notification.Builder(context);
			final Notification.InboxStyle reminderNotificationStyle = new Notification.InboxStyle()
					.setBigContentTitle(alertTitle)
					.setSummaryText(remindAt);
			// Anonymous trackers get no bold name line in the expanded inbox view.
			if (!reminderTracker.isAnonymous()) {
				reminderNotificationStyle.addLine(Html.fromHtml("<strong>" + context.getString(reminderTracker.getNameResId()) + "</strong>"));
			}
			final Resources resources = context.getResources();
			final PendingIntent contentPendingIntent = createTrackingIntent(context, localNotification, person);

			builder.setSmallIcon(R.drawable.ic_notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
					.setContentTitle(alertTitle)
					.setContentText(remindAt)
					.setPriority(Notification.PRIORITY_MAX)
					.setContentIntent(contentPendingIntent)
					.setStyle(reminderNotificationStyle)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL);

			// The snooze action goes to the alert service, with a request code taken from
			// AlarmManager so it does not collide with the content intent.
			final Intent snoozeIntent = AlertService.createSnoozeIntent(context, localNotification.getLocalId());
			final PendingIntent servicePendingIntent = PendingIntent.getService(context, AlarmManager.computeRequestCode(localNotification, false), snoozeIntent, 0);
			builder.addAction(R.drawable.ic_action_alarms, resources.getString(R.string.module_tracking_sample_reminders_notification_snooze), servicePendingIntent);
			// The record action reuses the content intent, so tapping the body and tapping
			// "record" open the same edit screen.
			builder.addAction(R.drawable.ic_navigation_arrow_forward, resources.getString(R.string.module_tracking_sample_reminders_notification_record), contentPendingIntent);

			// sent to the alert service when the notification is dismissed
			final Intent dismissIntent = AlertService.createUpdateTriggeredIntent(context, localNotification.getLocalId(), false);
			// This is a service PendingIntent, so reusing the local id as request code does not
			// clash with the activity content intent.
			builder.setDeleteIntent(PendingIntent.getService(context, (int) localNotification.getLocalId(), dismissIntent, 0));
		}
		return builder;
	}

	/**
	 * Points at the tracking_reminder view for the reminder's tracker type and passes the local
	 * notification id as an argument. Returns null when the reminder is gone or its person is
	 * missing or deleted.
	 */
	@Override
	public Uri getModuleUri(Context context, LocalNotification localNotification) throws SQLException {
		final NotificationInfo notificationInfo = getNotificationsInfo(localNotification);
		if (notificationInfo == null) {
			return null;
		}

		final SampleReminder reminder = notificationInfo.second;
		final Tracker reminderTracker = notificationInfo.first;
		final Person person = OrmLiteUtils.findPersonById(reminder.getPersonLocalId());
		if (person != null && !person.isDeleted()) {
			return ModuleUri.performActionView()
					.withOrientation(1)
					.withSerializableArgument(localNotification.getLocalId(), TrackingRemindersViewFragment.KEY_LOCAL_NOTIFICATION_ID)
					.forPerson(person.getLocalId())
					.on("tracking_reminder")
					.withId(reminderTracker.getType())
					.build();
		} else {
			return null;
		}
	}

	/**
	 * Selects reminders that have a server id and are not flagged deleted; the person checks
	 * happen in scheduleAlarms.
	 */
	private List<SampleReminder> getRemindersToSet() throws SQLException {
		final SampleReminderDao dao = (SampleReminderDao) Content.getInstance().getDao(SampleReminder.class);
		final QueryBuilder<SampleReminder, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.where()
				.eq("is_deleted", false)
				.and().isNotNull("id");
		return dao.query(queryBuilder.prepare());
	}

	/**
	 * Selects every reminder with a server id, whatever its deleted flag.
	 */
	private List<SampleReminder> getRemindersToUnset() throws SQLException {
		final SampleReminderDao dao = (SampleReminderDao) Content.getInstance().getDao(SampleReminder.class);
		final QueryBuilder<SampleReminder, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.where().isNotNull("id");
		return dao.query(queryBuilder.prepare());
	}

	/**
	 * Finds the reminder by the notification's entity id and pairs it with its tracker; returns
	 * null when no reminder matches.
	 */
	private NotificationInfo getNotificationsInfo(LocalNotification localNotification) throws SQLException {
		final SampleReminder reminder = OrmLiteUtils.findById((SampleReminderDao) Content.getInstance().getDao(SampleReminder.class), localNotification.getEntityId());
		return (reminder != null) ? new NotificationInfo(reminder.getTracker(), reminder) : null;
	}

	/**
	 * Registers a recurring alarm for the reminder under its id. The days come from the RRULE, the
	 * time from remindAt, and the zone from the person's settings.
	 */
	private void setupAlarm(Context context, SampleReminder reminder) throws SQLException {
		// A reminder with an empty id, RRULE or remind time is skipped, because the alarm needs
		// all three.
		if (!TextUtils.isEmpty(reminder.getId()) && !TextUtils.isEmpty(reminder.getRRule()) && !TextUtils.isEmpty(reminder.getRemindAt())) {
			final Settings settings = OrmLiteUtils.findCachedModelByLong(Settings.class, "person_local_id", reminder.getPersonLocalId());
			// Without cached settings for the person there is no time zone, so no alarm is set.
			if (settings != null) {
				final Alarm alarm = Alarm.create(reminder.getRemindAt(), DaysOfWeek.fromRrule(reminder.getRRule()), settings.getTimeZone());
				AlarmManager.scheduleAlarm(alarm, SampleReminder.class, reminder.getId());
			}
		}
	}

	/**
	 * first holds the tracker and second the reminder, as read by builder and getModuleUri.
	 */
	static final class NotificationInfo extends PairCompat<Tracker, SampleReminder> {
		public NotificationInfo(Tracker tracker, SampleReminder reminder) {
			super(tracker, reminder);
		}
	}
}
