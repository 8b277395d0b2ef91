/*
 * Drives the tracking add screen end to end: each test signs up a person, opens the edit fragment
 * for one tracker through a module URI, types values into its measurement inputs and calls
 * saveSamplesAndReminders, then reads the stored rows back through the Content DAOs. openAdd finds
 * the TrackingEditFragment in the opened ModalActivity. enter walks two levels of child fragments
 * to reach the BaseMeasurementFragment whose data type matches. MedsTestSupport.idle runs queued
 * work between each action and the check that depends on it. The temperature test then opens the
 * viewer for the same tracker and reads the chart's first value by reflection.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.FrequencyPickerDialog;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature.BodyTemperatureViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Job 13: blood-pressure and weight samples entered on the tracking edit screen are stored with
 * their measurements, and the reminder times added there, with the frequency chosen for one; an out-of-range or missing value gets the screen's error and nothing is
 * stored.
 */
@RunWith(AppTestRunner.class)
public class TrackingJobTest extends ServerJobTest {

    @Test
    public void bloodPressureAndWeightSamplesAreStored() throws Exception {
        // The returned local id is the key that every DAO query below filters on, as
        // person_local_id.
        final long personId = AppProcess.signUp("track@example.com");

        final TrackingEditFragment pressure = openAdd(personId, "bloodPressure");
        enter(pressure, "systolic", "120");
        enter(pressure, "diastolic", "80");
        // True means both pressure values passed validation and were saved together.
        assertTrue(pressure.saveSamplesAndReminders());
        final TrackingEditFragment weight = openAdd(personId, "bodyMass");
        // The single tracker's entry shows, with its reminder times: three are added there, one removed.
        final View addTime = weight.getView().findViewById(R.id.list_item_reminder_edit_add_text);
        // A positive height shows that the date row is laid out, so the single tracker's entry is
        // visible.
        assertTrue(weight.getView().findViewById(R.id.module_tracking_edit_date).getHeight() > 0);
        // Each click appends one reminder row, and the idle lets that row be inflated before the
        // next click.
        for (int i = 0; i < 3; i++) {
            addTime.performClick();
            MedsTestSupport.idle(300);
        }
        final ViewGroup rows = weight.getView().findViewById(R.id.module_reminders_edit_container);
        // A laid-out second row shows that the clicks really added rows, not just one.
        assertTrue(rows.getChildAt(1).getWidth() > 0);
        // The first time's frequency ("Daily") is a link: tapped, it offers the frequencies; every 2 days is chosen.
        final TextView frequency = rows.getChildAt(0).findViewById(R.id.list_item_reminder_edit_frequency_text);
        ((Spanned) frequency.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(frequency);
        // The idle lets the FrequencyPickerDialog be shown before it is looked up and its item at
        // position 1 is clicked.
        MedsTestSupport.idle(300);
        ((AlertDialog) MedsTestSupport.find(weight.getActivity(), FrequencyPickerDialog.class).getDialog()).getListView().performItemClick(null, 1, 1);
        // After three additions, index 2 is the third row. Its icon is the remove control, checked
        // for visibility and its delete label before it is clicked.
        final View remove = rows.getChildAt(2).findViewById(R.id.list_item_reminder_edit_icon);
        assertTrue(remove.getWidth() > 0);
        assertEquals(weight.getString(R.string.meds_delete), remove.getContentDescription());
        remove.performClick();
        // The weight is entered after the reminder edits, so one save stores both.
        enter(weight, "bodyMass", "70");
        assertTrue(weight.saveSamplesAndReminders());
        // The longer idle lets reminder storage finish before the DAOs are read.
        MedsTestSupport.idle(1500);
        // Only the first row got the interval of 2, so exactly one stored reminder carries that
        // rule.
        assertEquals(1, Content.getInstance().getDao(SampleReminder.class).queryForEq(SampleReminder.RRULE, "FREQ=DAILY;INTERVAL=2").size());
        // Three rows added and one removed leave 3 − 1 = 2 reminders for the person.
        assertEquals(2, Content.getInstance().getDao(SampleReminder.class).queryForEq("person_local_id", personId).size());

        final List<Sample> samples = Content.getInstance().getDao(Sample.class).queryForEq("person_local_id", personId);
        // Each successful save stored one sample: the pressure one and the weight one.
        assertEquals(2, samples.size());
        // Measurement values come back as strings, so the systolic entry is compared as "120".
        assertEquals("120", Content.getInstance().getDao(Measurement.class).queryForEq("type", "systolic").get(0).getValue());
        assertEquals(1, Content.getInstance().getDao(Measurement.class).queryForEq("type", "bodyMass").size());
    }

    @Test
    public void wrongEntriesGetTheirErrorsAndAreNotStored() throws Exception {
        // A fresh person, so any sample found later could only come from this test's saves.
        final long personId = AppProcess.signUp("wrong@example.com");
        final TrackingEditFragment pressure = openAdd(personId, "bloodPressure");

        // Out of range: the systolic rule of tracking_correlations is 40 to 300.
        final BaseMeasurementFragment systolic = enter(pressure, "systolic", "500");
        enter(pressure, "diastolic", "80");
        // The save is refused because 500 lies above the systolic maximum of 300.
        assertFalse(pressure.saveSamplesAndReminders());
        // The idle lets the validation message reach the measurement's view.
        MedsTestSupport.idle(1000);
        // The message view is looked up in the systolic fragment that enter returned, not in the
        // edit fragment.
        final TextView message = systolic.getView().findViewById(R.id.module_tracking_measurement_message);
        // The expected text is the between-validation string formatted with the bounds "40" and
        // "300".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.module_tracking_edit_validation_between, "40", "300"),
                message.getText().toString());

        // Empty diastolic: a pressure needs both values.
        enter(pressure, "systolic", "120");
        // An empty string clears the diastolic input, leaving the pressure with only one value.
        enter(pressure, "diastolic", "");
        assertFalse(pressure.saveSamplesAndReminders());
        // This failure is reported as a toast rather than in a measurement's message view.
        assertNotNull(ShadowToast.getLatestToast());

        MedsTestSupport.idle(500);
        // After both refused saves, no sample exists for the person.
        assertTrue(Content.getInstance().getDao(Sample.class).queryForEq("person_local_id", personId).isEmpty());
    }

    @Test
    public void bodyTemperatureIsChartedWithItsFraction() throws Exception {
        final long personId = AppProcess.signUp("temp@example.com");
        final TrackingEditFragment temperature = openAdd(personId, "bodyTemperature");
        // 99.5 °F, stored as 37.5 °C, is charted as entered: the fraction is not rounded away first.
        enter(temperature, "bodyTemperature", "99.5");
        // One value is enough for this tracker, so the save succeeds.
        assertTrue(temperature.saveSamplesAndReminders());
        MedsTestSupport.idle(1500);

        // The viewer is opened with the view action on the same tracker id that the add screen
        // used.
        final ModalActivity activity = MedsTestSupport.open(
                ModuleUri.performActionViewer().forPerson(personId).on(Config.CIURI_TRACKING).withId("bodyTemperature").build());
        final BodyTemperatureViewerFragment viewer = MedsTestSupport.find(activity, BodyTemperatureViewerFragment.class);
        MedsTestSupport.idle(1500);
        // The chart is the fragment's private field mChart, read by reflection.
        final LineData data = ((LineChart) ReflectionHelpers.getField(viewer, "mChart")).getData();
        // The first entry of the first data set is the single sample saved above.
        final float charted = ((LineDataSet) data.getDataSets().get(0)).getValues().get(0).getVal();
        // The 0.05 tolerance absorbs float conversion but still fails if 99.5 had become 99 or
        // 100, a gap of 0.5.
        assertEquals(99.5f, charted, 0.05f);
    }

    /**
     * Opens the add action for one tracker of the person and returns its edit fragment, failing
     * the test if none is found.
     */
    private static TrackingEditFragment openAdd(long personId, String tracker) {
        final ModalActivity activity = MedsTestSupport.open(
                ModuleUri.performActionAdd().forPerson(personId).on(Config.CIURI_TRACKING).withId(tracker).build());
        final TrackingEditFragment edit = MedsTestSupport.find(activity, TrackingEditFragment.class);
        assertNotNull(edit);
        return edit;
    }

    /** Types the value into the input of this measurement of the tracker being edited. */
    private static BaseMeasurementFragment enter(TrackingEditFragment edit, String type, String value) {
        // The edit fragment holds one child per tracker, and each tracker holds its measurement
        // fragments, hence the two nested loops.
        for (Fragment tracker : edit.getChildFragmentManager().getFragments()) {
            for (Fragment f : tracker.getChildFragmentManager().getFragments()) {
                // The match is on the data type string, such as "systolic" or "diastolic" under
                // the bloodPressure tracker.
                if (f instanceof BaseMeasurementFragment && type.equals(((BaseMeasurementFragment) f).getDataType().getType())) {
                    // Some measurement layouts have module_tracking_measurement_value and others
                    // only module_tracking_measurement_value_1. The first is used when present.
                    final TextView input = f.getView().findViewById(
                            f.getView().findViewById(R.id.module_tracking_measurement_value) != null
                                    ? R.id.module_tracking_measurement_value : R.id.module_tracking_measurement_value_1);
                    input.setText(value);
                    // The idle lets work queued by the text change run before the caller goes on.
                    MedsTestSupport.idle(100);
                    // The fragment is returned so callers can read its message view.
                    return (BaseMeasurementFragment) f;
                }
            }
        }
        // Reached when no tracker child has a measurement of that type, for instance a misspelled
        // type.
        throw new AssertionError("no input for " + type);
    }
}
