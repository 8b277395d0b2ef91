/*
 * Runs each picker dialog fragment the way an edit screen would: build it with newInstance, show
 * it through a real fragment manager, press a dialog button, and record what its listener reports.
 * show and click both idle the main looper, because showing and button handling complete through
 * it. The recurrence test also checks which rule strings the picker declares it can handle. The
 * time zone test finds the zone list among the dialog's views and taps its first row.
 */
package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.evvinex.caredroid.pods.timezonepicker.TimeZoneInfo;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pickers as the edit screens drive them: newInstance, show, a button, the listener.
 */
@RunWith(AppTestRunner.class)
public class PickersTest {

    private FragmentManager mFragmentManager;
    /**
     * Shared by the listeners within one test. JUnit makes a new instance for each test, so it
     * starts empty every time.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Commits the show transaction at once, idles the looper, and returns the fragment's dialog
     * cast to AlertDialog. Every picker passed here must therefore build an AlertDialog.
     */
    private AlertDialog show(final android.support.v4.app.DialogFragment picker) {
        picker.show(mFragmentManager, "picker");
        mFragmentManager.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) picker.getDialog();
    }

    /**
     * The dialog hands button clicks on through the main looper.
     */
    private static void click(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void datePickerGivesTheDateOrClearsIt() throws Exception {
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
                mEvents.add(year + "-" + monthOfYear + "-" + dayOfMonth);
            }

            @Override
            public void onDateCleared() {
                mEvents.add("cleared");
            }
        };
        // Pressing positive without touching the calendar hands the listener the year, month and
        // day given to newInstance unchanged, so it records 2020-1-29.
        DatePickerDialog picker = DatePickerDialog.newInstance(listener, 2020, 1, 29);
        picker.setYearRange(1970, 2036);
        click(show(picker), DialogInterface.BUTTON_POSITIVE);

        picker = DatePickerDialog.newInstance(listener, 2021, 5, 3);
        // The neutral button acts as the clear button once made visible. Pressing it calls
        // onDateCleared instead of onDateSet.
        picker.setClearButtonVisibility(true);
        click(show(picker), DialogInterface.BUTTON_NEUTRAL);

        assertEquals("[2020-1-29, cleared]", mEvents.toString());
    }

    @Test
    public void timePickerGivesTheTimeOfDay() throws Exception {
        final TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final RadialPickerLayout view, final int hourOfDay, final int minute) {
                mEvents.add(hourOfDay + ":" + minute);
            }
        }, 21, 45, false);
        click(show(picker), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[21:45]", mEvents.toString());
    }

    @Test
    public void recurrencePickerKeepsTheRuleItCanShow() throws Exception {
        final Bundle args = new Bundle();
        args.putString(RecurrencePickerDialog.BUNDLE_RRULE, "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=4");
        final RecurrencePickerDialog picker = RecurrencePickerDialog.newInstance(new RecurrencePickerDialog.OnRecurrenceSetListener() {
            @Override
            public void onRecurrenceSet(final String rrule) {
                mEvents.add(rrule);
            }
        }, args);
        click(show(picker), DialogInterface.BUTTON_POSITIVE);
        // The rule comes back with its parts reordered, COUNT ahead of INTERVAL and BYDAY. The
        // expected string is therefore the picker's own ordering, not the input.
        assertEquals("[FREQ=WEEKLY;COUNT=4;INTERVAL=2;BYDAY=MO,WE]", mEvents.toString());

        // The picker refuses three rules here: one with a BYMONTH list, one with both COUNT and
        // UNTIL, and one with a numbered weekday such as 1MO. A plain daily rule with interval 30
        // is accepted.
        final EventRecurrence er = new EventRecurrence();
        er.parse("FREQ=MONTHLY;BYMONTH=3");
        assertFalse(RecurrencePickerDialog.canHandleRecurrenceRule(er));
        er.parse("FREQ=DAILY;COUNT=3;UNTIL=20301231T000000Z");
        assertFalse(RecurrencePickerDialog.canHandleRecurrenceRule(er));
        er.parse("FREQ=WEEKLY;BYDAY=1MO");
        assertFalse(RecurrencePickerDialog.canHandleRecurrenceRule(er));
        er.parse("FREQ=DAILY;INTERVAL=30");
        assertTrue(RecurrencePickerDialog.canHandleRecurrenceRule(er));
    }

    @Test
    public void timeZonePickerListsTheCurrentZoneFirst() throws Exception {
        final Bundle args = new Bundle();
        args.putString(TimeZonePickerDialog.BUNDLE_TIME_ZONE, "Europe/Paris");
        final TimeZonePickerDialog picker = TimeZonePickerDialog.newInstance(args);
        picker.setOnTimeZoneSetListener(new TimeZonePickerDialog.OnTimeZoneSetListener() {
            @Override
            public void onTimeZoneSet(final TimeZoneInfo tzi) {
                mEvents.add(tzi.mTzId);
            }
        });
        // The first row of the zone list is expected to be the zone named in the arguments, so
        // clicking it reports Europe/Paris.
        final ListView list = findList(show(picker).getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("[Europe/Paris]", mEvents.toString());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView whose adapter holds more
     * than 100 entries, or null if none does. The threshold tells the zone list apart from any
     * smaller list in the dialog.
     */
    private static ListView findList(final android.view.View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 100) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
