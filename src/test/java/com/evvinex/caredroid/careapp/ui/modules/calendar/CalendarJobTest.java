package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SwitchCompat;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stub.server.RestServer;

/**
 * Job 8 from the start on the REST server stand-in: a long press on a day of the month view asks
 * to create an event there; the event, repeating weekly on its day and two days later, is written
 * in its editor, stored and synced; the server sends its occurrences, which the month, day and
 * agenda views show on their days, the day view under its date. Opened from the day view, it is renamed for all occurrences;
 * deleted from the agenda (all occurrences), it is gone from the views and the server.
 */
@RunWith(AppTestRunner.class)
public class CalendarJobTest extends ServerJobTest {

    @Test
    public void weeklyEventIsCreatedShownEditedAndDeleted() throws Exception {
        // The framework clock (Time.setToNow: today, the synced range) goes with the wall clock, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The time in nanoseconds makes the sign-up unique for each run.
        final long personLocalId = AppProcess.signUp("calendar" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();
        MainTestSupport.open(main, personLocalId, "calendar");
        // The person gets no calendar reminders, which the editor tells on a button to the settings.
        final CareGiverSettings settings = Content.getInstance().getDao(CareGiverSettings.class).queryBuilder().where().eq("person_local_id", personLocalId).queryForFirst();
        settings.setReceiveEmailCalendarReminders(false);
        settings.setReceivePushNotificationCalendarReminders(false);
        Content.getInstance().getDao(CareGiverSettings.class).update(settings);
        final Time today = TimeUtils.today(true);
        cell(main, Calendars.getJulianDay(today)).performLongClick();
        MedsTestSupport.idle(300);
        // Confirms creating an event on the pressed day.
        positive(MedsTestSupport.find(main, CreateEventDialogFragment.class));

        ModalActivity edit = MainTestSupport.modal(main);
        assertFalse(edit.findViewById(R.id.module_calendar_edit_root_0).isShown()); // no one else to pick
        final TextView cantRemind = edit.findViewById(R.id.module_calendar_edit_alerts_cant_remind_bton);
        assertTrue(cantRemind.isShown() && cantRemind.getHeight() > 0);
        assertEquals(edit.getString(R.string.module_calendar_edit_alerts_cant_remind_bton), cantRemind.getText().toString());
        cantRemind.performClick();
        // The button opens another modal screen, the settings.
        assertEquals(ModalActivity.class.getName(), MainTestSupport.nextStarted(edit).getComponent().getClassName());
        ((TextView) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        edit.findViewById(R.id.module_calendar_edit_rrule).performClick();
        MedsTestSupport.idle(300);
        final View picker = MedsTestSupport.find(edit, RecurrencePickerDialog.class).getDialog().getWindow().getDecorView();
        // Switch on, so the picker gives a rule and not null.
        views(picker, SwitchCompat.class).get(0).setChecked(true);
        // Position 1 is weekly; the wait lets the selection listener show the week days.
        views(picker, Spinner.class).get(0).setSelection(1);
        MedsTestSupport.idle(100);
        // Weekly on its day (checked already) and two days later.
        views(picker, ToggleButton.class).get((today.weekDay + 2) % 7).setChecked(true);
        positive(MedsTestSupport.find(edit, RecurrencePickerDialog.class));
        // The editor shows the picked rule as text that starts with its frequency.
        assertTrue(((TextView) edit.findViewById(R.id.module_calendar_edit_rrule)).getText().toString().startsWith("Weekly"));
        MainTestSupport.saved(main, edit);

        AppProcess.runRequestedSync();
        final List<JsonObject> onServer = server.items("people", SessionController.getInstance().getPersonId(), "calendar_events");
        // One event on the server; its occurrences exist only in the app.
        assertEquals(1, onServer.size());
        assertTrue(onServer.get(0).get("rrule").getAsString().startsWith("FREQ=WEEKLY"));
        // Its occurrences over the synced range, on their days: 0, 2, 7, 9, 14, ... days on.
        final List<CalendarEvent> events = events(personLocalId);
        final int first = events.get(0).getStartDay();
        assertTrue(events.size() > 10);
        for (int i = 0; i < events.size(); i++) {
            // Two per week: even i falls on week i/2's start day, odd i two days later, e.g. i = 3
            // gives 7 + 2 = 9.
            assertEquals(i / 2 * 7 + i % 2 * 2, events.get(i).getStartDay() - first);
            assertEquals(onServer.get(0).get("id").getAsString(), events.get(i).getRecurringEventId());
        }

        // The month view shows them; a tap on a day opens it in the day view, a tap there the event.
        MainTestSupport.open(main, personLocalId, "calendar");
        // Eight cells from the first: days 0, 2 and 7 hold the event.
        assertEquals("Dentist|-|Dentist|-|-|-|-|Dentist", shown(main, first, 8));
        // Another day opened after one (the day view re-attached) lists its own events.
        cell(main, first).performClick();
        MedsTestSupport.idle(500);
        // Item 0 is the day's header, so the first event is item 1.
        assertEquals("Dentist", ((CalendarEvent) ((ListView) main.findViewById(R.id.calendar_day_list)).getAdapter().getItem(1)).getTitle());
        ((Spinner) main.findViewById(R.id.module_calendar_selector)).setSelection(CalendarViewSelectorAdapter.ViewType.MONTH.ordinal());
        MedsTestSupport.idle(500);
        cell(main, first + 2).performClick();
        MedsTestSupport.idle(500);
        final Time tapped = new Time();
        tapped.setJulianDay(first + 2);
        // The day view's header shows the tapped date with its week day.
        assertEquals(DateUtils.formatDateTime(main, tapped.toMillis(true), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY),
                ((TextView) main.findViewById(R.id.list_item_calendar_view_selector_date)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.calendar_day_list);
        assertEquals("Dentist", ((CalendarEvent) list.getAdapter().getItem(1)).getTitle());
        list.performItemClick(null, 1, 0);
        MedsTestSupport.idle(300);
        edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist checkup");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(300);
        // Saving a repeating event asks which occurrences to change; the positive button means
        // all.
        positive(MedsTestSupport.find(edit, CustomRecurrentEventDialogFragment.class)); // all of them
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);
        AppProcess.runRequestedSync();
        assertEquals("Dentist checkup", server.items("people", SessionController.getInstance().getPersonId(), "calendar_events").get(0).get("title").getAsString());
        // A new title does not change the number of occurrences.
        assertEquals(events.size(), events(personLocalId).size());
        assertEquals("Dentist checkup", events(personLocalId).get(events.size() - 1).getTitle());

        // The week view and the agenda list them under their days, and so does everyone's calendar.
        MainTestSupport.open(main, personLocalId, "calendar");
        assertTrue(days(main, CalendarViewSelectorAdapter.ViewType.WEEK, first).contains(0));
        // Person -1 opens the calendar of everyone.
        MainTestSupport.open(main, -1, "all_calendars");
        assertEquals("[0, 2, 7, 9]", days(main, CalendarViewSelectorAdapter.ViewType.AGENDA, first).subList(0, 4).toString());
        // A long press on one in the agenda deletes them all.
        MainTestSupport.open(main, personLocalId, "calendar");
        assertEquals("[0, 2, 7, 9]", days(main, CalendarViewSelectorAdapter.ViewType.AGENDA, first).subList(0, 4).toString());
        list = (ListView) main.findViewById(R.id.calendar_agenda_list);
        // Position 1 is the first event, under its day's header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((ActionMode) ReflectionHelpers.getField(main, "mActionMode")).getMenu().performIdentifierAction(R.id.action_mode_module_delete, 0);
        MedsTestSupport.idle(300);
        positive(MedsTestSupport.find(main, CustomRecurrentEventDialogFragment.class)); // all of them
        MedsTestSupport.idle(500);
        AppProcess.runRequestedSync();
        assertEquals(0, server.items("people", SessionController.getInstance().getPersonId(), "calendar_events").size());
        assertEquals(0, events(personLocalId).size());
        // Nothing left under any day.
        assertEquals("[]", days(main, CalendarViewSelectorAdapter.ViewType.AGENDA, first).toString());
    }

    @Test
    public void monthlyEventOnTheTwentiethKeepsItsDayWhenItsRepeatIsPickedAgain() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        final long personLocalId = AppProcess.signUp("monthly" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();
        // Another device made it: from today (or tomorrow, if today is the 20th), monthly on the 20th.
        final Time start = TimeUtils.today(true);
        start.hour = 10;
        // The start is never on the 20th.
        start.monthDay += start.monthDay == 20 ? 1 : 0;
        // normalize rolls an overflowing day into the next month and returns the start in
        // milliseconds.
        final long startMillis = start.normalize(true);
        // Basic authorization carrying the session's token in Base64.
        final String auth = "Basic " + Base64.getEncoder().encodeToString(
                SessionController.getInstance().getSession().getAuthToken().getBytes(StandardCharsets.UTF_8));
        // 201: created. Times go as UTC ISO-8601 text; the event ends one hour (3,600,000 ms)
        // after it starts.
        assertEquals(201, server.handle("POST", RestServer.API + "/people/" + SessionController.getInstance().getPersonId() + "/calendar_events",
                auth, "application/json", ("{\"calendar_event\":{\"title\":\"Rent\",\"type\":\"RecurringEventInstance\",\"rrule\":\"FREQ=MONTHLY;BYMONTHDAY=20\","
                        + "\"starts_at\":\"" + Instant.ofEpochMilli(startMillis) + "\",\"ends_at\":\"" + Instant.ofEpochMilli(startMillis + 3600000)
                        + "\",\"recurrence_rule\":{\"zone_at_creation\":\"" + start.timezone + "\"}}}").getBytes(StandardCharsets.UTF_8)).status);
        // A full sync, as the user asks for one, brings it in.
        new SyncHelperMain(RuntimeEnvironment.getApplication(), SessionController.getInstance().getSession(),
                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER), new SyncResult()).sync();

        // Opened from the day view, its repeat is picked again as it was (Monthly, Done) and saved for all.
        MainTestSupport.open(main, personLocalId, "calendar");
        cell(main, Calendars.getJulianDay(start)).performClick();
        MedsTestSupport.idle(500);
        final ListView list = (ListView) main.findViewById(R.id.calendar_day_list);
        assertEquals("Rent", ((CalendarEvent) list.getAdapter().getItem(1)).getTitle());
        list.performItemClick(null, 1, 0);
        MedsTestSupport.idle(300);
        final ModalActivity edit = MainTestSupport.modal(main);
        edit.findViewById(R.id.module_calendar_edit_rrule).performClick();
        MedsTestSupport.idle(300);
        // Done with no change: the picker must keep BYMONTHDAY=20, which it carries over only for
        // a monthly rule with a single month day.
        positive(MedsTestSupport.find(edit, RecurrencePickerDialog.class));
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(300);
        positive(MedsTestSupport.find(edit, CustomRecurrentEventDialogFragment.class)); // all of them
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);
        AppProcess.runRequestedSync();

        // It still falls on the 20th, on the server and in the app.
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=20", server.items("people", SessionController.getInstance().getPersonId(), "calendar_events").get(0).get("rrule").getAsString());
        final List<CalendarEvent> events = events(personLocalId);
        assertTrue(events.size() > 1);
        // Index 0 is skipped: the start day, never the 20th, is the first occurrence.
        for (int i = 1; i < events.size(); i++) {
            final Time day = new Time();
            day.set(events.get(i).getStartMillis());
            assertEquals(20, day.monthDay);
        }
    }

    private static List<CalendarEvent> events(long personLocalId) throws Exception {
        // Ordered by start, so list order is date order; deleted rows are left out.
        return Content.getInstance().getDao(CalendarEvent.class).queryBuilder().orderBy("start_millis", true)
                .where().eq("person_local_id", personLocalId).and().eq("is_deleted", false).query();
    }

    /** Shows the calendar in this view; gives the days (from the first) its list has events under. */
    private static List<Integer> days(MainActivity main, CalendarViewSelectorAdapter.ViewType view, int first) {
        ((Spinner) main.findViewById(R.id.module_calendar_selector)).setSelection(view.ordinal());
        MedsTestSupport.idle(500);
        final ListView list = (ListView) main.findViewById(view == CalendarViewSelectorAdapter.ViewType.AGENDA ? R.id.calendar_agenda_list : R.id.calendar_day_list);
        final List<Integer> days = new ArrayList<>();
        // From 1, because each item is checked against the one before it.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // An event right after an Integer header is the first under that day; the header is a
            // Julian day, made relative to first.
            if (list.getAdapter().getItem(i) instanceof CalendarEvent && list.getAdapter().getItem(i - 1) instanceof Integer) {
                days.add((Integer) list.getAdapter().getItem(i - 1) - first);
            }
        }
        return days;
    }

    private static void positive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(300);
    }

    /** The month view's cell of this day. */
    private static View cell(MainActivity main, int julianDay) {
        final ViewGroup weeks = MedsTestSupport.find(main, MonthByWeekFragment.class).getListView();
        for (int i = 0; i < weeks.getChildCount(); i++) {
            for (int d = 0; d < 7; d++) {
                final View cell = ((ViewGroup) weeks.getChildAt(i)).getChildAt(d);
                // Each cell's tag is its Julian day.
                if (cell.getTag().equals(julianDay)) {
                    return cell;
                }
            }
        }
        throw new AssertionError("day not shown: " + julianDay);
    }

    /** The event titles the month view shows in the cells of these days ("-": none). */
    private static String shown(MainActivity main, int first, int count) {
        final StringBuilder shown = new StringBuilder();
        for (int day = first; day < first + count; day++) {
            final ViewGroup cell = (ViewGroup) cell(main, day);
            // Child 1 is the first title; a cell with a single child shows no event.
            shown.append(day > first ? "|" : "").append(cell.getChildCount() > 1 ? ((TextView) cell.getChildAt(1)).getText() : "-");
        }
        return shown.toString();
    }

    /**
     * Depth first in layout order, so get(0) is the first such view on screen.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
