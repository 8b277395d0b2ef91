/*
 * Builds a medication with one daily 08:00 reminder marked as created, saves it through the
 * syncable DAO and syncs, so the server assigns the reminder its id. The local notification found
 * for that id must be an alarm. The test finds the matching scheduled alarm by its id extra, moves
 * the clock to the trigger time and fires it, then idles the main looper and reads the
 * notification posted under the alarm's local id. The intent behind the notification's second
 * action is opened as a modal and its record button is pressed. A later sync must report the data
 * point as taken.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.service.notification.alarms.LocalNotificationQuery;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 7 for medications: a medication's daily 08:00 reminder, as its editor leaves it, reaches the
 * server with the sync, which answers it with the medication; AlertManager schedules its alarm
 * and, when it fires, posts the reminder's notification, whose "take" opens the dose and takes it;
 * the sync sends it taken.
 */
@RunWith(AppTestRunner.class)
// The receiver reads the host's clock, which the test moves to the alarm's time.
@Config(instrumentedPackages = "com.evvinex.caredroid.careapp.receiver")
public class MedicationRemindersTest extends ServerJobTest {

    /**
     * Extra under which an alarm intent carries the local notification's local id; the loop below
     * compares it with alarm.getLocalId().
     */
    private static final String EXTRA_ALARM_ID = "com.evvinex.caredroid.careapp.aarp.rx.intent.alarm.action.extra";

    @Test
    public void dailyReminderFiresItsNotificationAndTheDoseIsTakenFromIt() throws Exception {
        final long personId = AppProcess.signUp("reminders@example.com");
        final String personServerId = SessionController.getInstance().getPersonId();
        final Medication medication = Medication.create(personId);
        medication.setName("Metformin");
        medication.setPersonId(personServerId);
        medication.setActive(true);
        final MedicationReminder reminder = MedicationReminder.create();
        reminder.setRemindAt("08:00");
        reminder.setRRule("FREQ=DAILY");
        reminder.setPersonId(personServerId);
        reminder.setCreatedAt("2026-01-01T00:00:00Z");
        // The CREATED edition and the changed reminders link flag mark the reminder as new, so the
        // sync sends it with the medication.
        reminder.setEdition(new State(State.Operation.CREATED));
        medication.getReminders().add(reminder);
        medication.setRemindersLinkChanged(true);
        Content.getInstance().getSyncableDao(Medication.class, false).createOrUpdate(medication);

        AppProcess.sync(SessionController.getInstance().getSession());
        // The reminder's server id exists only after the sync, which is why the local notification
        // lookup comes after it.
        final String reminderId = server.items("people", personServerId, "medication_reminders").get(0).get("id").getAsString();
        final LocalNotification alarm = LocalNotificationQuery.findByEntity(MedicationReminder.class, reminderId);
        assertNotNull(alarm);
        assertEquals(LocalNotification.TYPE_ALARM, alarm.getType());

        // The host fires the alarm at its time, as the system does.
        final AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(am).getScheduledAlarms()) {
            // getLongExtra yields -1 when the extra is absent, so alarms without it are passed
            // over; every alarm that does match is fired.
            if (shadowOf(scheduled.operation).getSavedIntent().getLongExtra(EXTRA_ALARM_ID, -1) == alarm.getLocalId()) {
                SystemClock.setCurrentTimeMillis(scheduled.triggerAtTime);
                shadowOf(am).fireAlarm(scheduled);
            }
        }
        // Idling the main looper runs the work the fired alarm queued, so the notification exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager nm = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm's local id narrowed to int.
        final Notification posted = shadowOf(nm).getNotification((int) alarm.getLocalId());
        assertNotNull(posted);
        assertTrue(shadowOf(posted).getContentTitle().length() > 0);

        // Its "take" action opens the dose's screen, which takes it; recording it closes the screen.
        final ModalActivity dose = MedsTestSupport.open(shadowOf(posted.actions[1].actionIntent).getSavedIntent().getData());
        MedsTestSupport.idle(1000);
        dose.findViewById(R.id.module_adherence_reminder_record_bton).performClick();
        MedsTestSupport.idle(3000);
        AppProcess.runRequestedSync();
        final JsonObject taken = server.items("people", personServerId, "adherence_data_points").get(0);
        assertEquals("taken", taken.get("status").getAsString());
    }
}
