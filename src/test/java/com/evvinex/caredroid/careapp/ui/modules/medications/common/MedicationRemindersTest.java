package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.LocalNotificationQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7 for medications: a medication's daily reminder is scheduled by AlertManager as an alarm,
 * and when the alarm fires AlertManager posts the reminder's notification.
 */
@RunWith(AppTestRunner.class)
public class MedicationRemindersTest extends ServerJobTest {

    @Test
    public void dailyReminderIsScheduledAndFiresItsNotification() throws Exception {
        final long personId = AppProcess.signUp("reminders@example.com");
        final String personServerId = SessionController.getInstance().getPersonId();
        if (Content.getInstance().getDao(Settings.class).queryForEq("person_local_id", personId).isEmpty()) {
            final Settings settings = new Settings();
            settings.setPersonLocalId(personId);
            settings.setTimeZone("America/New_York");
            Content.getInstance().getDao(Settings.class).create(settings);
        }
        final MedicationReminderList reminders = new MedicationReminderList();
        reminders.add(MedicationReminder.deserialize("{\"id\":\"rem-1\",\"person_id\":\"" + personServerId
                + "\",\"remind_at\":\"08:00\",\"rrule\":\"FREQ=DAILY\",\"created_at\":\"2026-01-01T08:00:00Z\"}"));
        final Medication medication = Medication.create("med-1");
        medication.setName("Metformin");
        medication.setPersonId(personServerId);
        medication.setPersonLocalId(personId);
        medication.setIsReallyActive(true);
        medication.setReminders(reminders);
        Content.getInstance().getDao(Medication.class).create(medication);

        AlertManager.getInstance().scheduleAllAlarms();

        final LocalNotification alarm = LocalNotificationQuery.findByEntity(MedicationReminder.class, "rem-1");
        assertNotNull(alarm);
        assertEquals(LocalNotification.TYPE_ALARM, alarm.getType());

        AlertManager.getInstance().showNotification((int) alarm.getLocalId());
        final NotificationManager nm = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification posted = shadowOf(nm).getNotification((int) alarm.getLocalId());
        assertNotNull(posted);
        assertTrue(shadowOf(posted).getContentTitle().length() > 0);
    }
}
