package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;

import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonObject;

import java.util.List;

import stub.server.RestServer;

/**
 * Job 8 from the start on the REST server stand-in: a long press on a day of the month view asks
 * to create an event there; the event, repeating daily, is written in its editor, stored, synced
 * and listed by the day, week and agenda views and everyone's calendar.
 */
@RunWith(AppTestRunner.class)
public class CalendarJobTest {

    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void eventIsCreatedFromTheMonthViewAndSynced() throws Exception {
        SettingsController.getInstance().setDomain(server.getDomain());
        final long personLocalId = AppProcess.signUp("calendar" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();

        MainTestSupport.open(main, personLocalId, "calendar");
        // The day the calendar shows (the app's clock; Robolectric's framework clock starts in 1970).
        final Time day = new Time();
        day.set(System.currentTimeMillis());
        CalendarController.getInstance(main).sendEvent(CalendarController.EventType.CREATE_QUICK_EVENT, day, day, day, -1L,
                CalendarController.ViewType.CURRENT, 0L);
        MedsTestSupport.idle(300);
        final CreateEventDialogFragment dialog = MedsTestSupport.find(main, CreateEventDialogFragment.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        // It repeats every day (the recurrence picker's default rule once repeating is on).
        edit.findViewById(R.id.module_calendar_edit_rrule).performClick();
        MedsTestSupport.idle(300);
        final AlertDialog picker = (AlertDialog) MedsTestSupport.find(edit, RecurrencePickerDialog.class).getDialog();
        repeatSwitch(picker.getWindow().getDecorView()).setChecked(true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(300);
        assertEquals("Daily", ((TextView) edit.findViewById(R.id.module_calendar_edit_rrule)).getText().toString());
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);

        final List<CalendarEvent> events = Content.getInstance().getDao(CalendarEvent.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, events.size());
        assertEquals("Dentist", events.get(0).getTitle());
        assertEquals("FREQ=DAILY", events.get(0).getRRule());

        AppProcess.runRequestedSync();
        final List<JsonObject> onServer = server.items("people", SessionController.getInstance().getPersonId(), "calendar_events");
        assertEquals(1, onServer.size());
        assertEquals("FREQ=DAILY", onServer.get(0).get("rrule").getAsString());

        // The day, week and agenda views list it under its day, and so does everyone's calendar.
        MainTestSupport.open(main, personLocalId, "calendar");
        for (CalendarViewSelectorAdapter.ViewType view : new CalendarViewSelectorAdapter.ViewType[] {
                CalendarViewSelectorAdapter.ViewType.DAY, CalendarViewSelectorAdapter.ViewType.WEEK, CalendarViewSelectorAdapter.ViewType.AGENDA}) {
            assertEquals(view.name(), "Dentist", listed(main, view));
        }
        MainTestSupport.open(main, -1, "all_calendars");
        assertEquals("Dentist", listed(main, CalendarViewSelectorAdapter.ViewType.AGENDA));
    }

    private static SwitchCompat repeatSwitch(View view) {
        if (view instanceof SwitchCompat) {
            return (SwitchCompat) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final SwitchCompat found = repeatSwitch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the calendar in this view; gives the title of the first event it lists (after its day). */
    private static String listed(MainActivity main, CalendarViewSelectorAdapter.ViewType view) {
        ((Spinner) main.findViewById(R.id.module_calendar_selector)).setSelection(view.ordinal());
        MedsTestSupport.idle(500);
        final ListView list = (ListView) main.findViewById(view == CalendarViewSelectorAdapter.ViewType.AGENDA ? R.id.calendar_agenda_list : R.id.calendar_day_list);
        return ((CalendarEvent) list.getAdapter().getItem(1)).getTitle();
    }
}
