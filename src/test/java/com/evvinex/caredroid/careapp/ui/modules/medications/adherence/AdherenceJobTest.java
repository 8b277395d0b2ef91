/*
 * Seeds the database directly: a person's UTC settings, a medication, one scheduled dose with
 * unknown status at 08:00 UTC today, and an adherence event linking to that dose. It then opens
 * the adherence module and marks the dose taken through the day fragment's handler. The stored
 * status is read back and the module is closed by its toolbar back arrow. Once the data point is
 * no longer being edited, a sync runs and the server's copy is checked.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 6, adherence: today's scheduled dose of a medication (as the sync stores it) is marked taken
 * on the adherence module's day page, shown under the calendar; the data point is stored taken and,
 * the module closed by its back arrow, the sync sends it.
 */
@RunWith(AppTestRunner.class)
public class AdherenceJobTest extends ServerJobTest {

    @Test
    public void scheduledDoseMarkedTakenIsStoredAndSynced() throws Exception {
        final long personId = AppProcess.signUp("adherence@example.com");
        final String personServerId = SessionController.getInstance().getPersonId();
        final Content content = Content.getInstance();
        final Settings settings = new Settings();
        settings.setPersonLocalId(personId);
        // The settings, the dose time and the event all use UTC, so the 08:00 dose belongs to
        // today's page.
        settings.setTimeZone("UTC");
        content.getDao(Settings.class).create(settings);

        final Medication medication = Medication.create("med-1");
        medication.setName("Metformin");
        // Both the server person id and the local id are set, since the row is created straight
        // through the DAO rather than the app's save path.
        medication.setPersonId(personServerId);
        medication.setPersonLocalId(personId);
        content.getDao(Medication.class).create(medication);
        // The time is today's date in UTC with 08:00:00.000, printed without milliseconds as a
        // yyyy-MM-ddT08:00:00Z string.
        final String eightToday = DateTime.now(DateTimeZone.UTC).withTime(8, 0, 0, 0).toString(ISODateTimeFormat.dateTimeNoMillis());
        final AdherenceDataPoint dose = new AdherenceDataPoint("adp-1");
        dose.mPersonLocalId = personId;
        dose.mAsDirected = false;
        dose.mMedicationName = "Metformin";
        dose.mStatus = AdherenceDataPoint.Status.UNKNOWN;
        dose.mTimeStamp = eightToday;
        dose.mLinks = new AdherenceDataPoint.MedicationLink();
        // The dose points to the medication by the id given to Medication.create, med-1.
        dose.mLinks.mMedicationId = "med-1";
        content.getDao(AdherenceDataPoint.class).create(dose);
        final AdherenceEvent event = new AdherenceEvent();
        event.setId("ae-1");
        event.mPersonLocalId = personId;
        event.mTimestamp = eightToday;
        event.mTimeZone = "UTC";
        event.mLinks = new AdherenceEvent.AdherenceDataPointsLinks();
        event.mLinks.mAdherenceDataPoints.add("adp-1");
        content.getDao(AdherenceEvent.class).create(event);

        final ModalActivity activity = MedsTestSupport.open(ModuleUri.performActionView().forPerson(personId).on("adherence").build());
        final AdherenceDayFragment today = MedsTestSupport.find(activity, AdherenceDayFragment.class);
        assertNotNull(today);
        // The day's doses show under the calendar.
        assertTrue(activity.findViewById(R.id.module_adherence_week_day_pager).getGlobalVisibleRect(new Rect()));
        // The day fragment's handler is called directly with checked set to true, instead of a tap
        // on a row.
        today.onScheduledCheckedChanged(dose, medication, true);
        MedsTestSupport.idle(1000);
        assertEquals(AdherenceDataPoint.Status.TAKEN, content.getDao(AdherenceDataPoint.class).queryForEq("id", "adp-1").get(0).mStatus);

        // Closing the module by its back arrow ends the editing of the data points and asks for their sync, which runs.
        MainTestSupport.back(activity.findViewById(R.id.module_adherence_toolbar));
        assertTrue(activity.isFinishing());
        // Waits up to 50 rounds of idle(100) for the data point to leave the editing state. If it
        // never does, the loop simply ends and the sync and assertion below decide the result.
        for (int i = 0; i < 50 && content.getDao(AdherenceDataPoint.class).queryForEq("id", "adp-1").get(0).isEditing(); i++) {
            MedsTestSupport.idle(100);
        }
        AppProcess.runRequestedSync();
        // The server list is expected to hold only this data point, so its first entry is read.
        assertEquals(AdherenceDataPoint.Status.TAKEN, server.items("people", personServerId, "adherence_data_points")
                .get(0).get("status").getAsString());
    }
}
