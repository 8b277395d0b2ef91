/*
 * Keeps the selected day, loads the events of the Julian day range a subclass reports, and files
 * each event under every day it covers so subclasses can read them through getEvents(). The
 * starting time comes from saved state or from the arguments set by createArguments(), cut to
 * midnight. A load starts in onActivityCreated and again on each "events changed" request; a GO_TO
 * request sets the selected day and calls onSelectedDayChanged(). The fragment is registered with
 * the controller only between onResume and onPause.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the month, day and agenda views: it loads the events of the Julian day range the view
 * shows, groups them by day, and follows the controller's "go to" and "events changed" requests.
 */
public abstract class CalendarViewFragment extends Fragment implements CalendarController.EventHandler, LoaderManager.LoaderCallbacks<LoaderResult> {

    protected static final String KEY_URI = Authorities.keyName("CalendarViewFragment", "uri");
    protected static final String KEY_TIME = Authorities.keyName("CalendarViewFragment", "time");

    /**
     * Every load restarts under this one id, so this fragment's loader manager holds a single
     * events load.
     */
    private static final int EVENTS_LOADER_ID = Authorities.loaderId("CalendarViewFragment", "eventsLoader");

    /** Events by Julian day, for the range last loaded. */
    protected final SparseArray<List<CalendarEvent>> mEventsByDay = new SparseArray<>();

    /** Selected day of the view, at midnight. */
    protected Time mSelectedDay;

    protected static Bundle createArguments(Uri uri, long timeMillis) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_URI, uri);
        arguments.putLong(KEY_TIME, timeMillis);
        return arguments;
    }

    public Uri getUri() {
        return getArguments().getParcelable(KEY_URI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a recreated fragment returns to the day last
        // selected rather than the starting one.
        final long millis = savedInstanceState != null ? savedInstanceState.getLong(KEY_TIME) : getArguments().getLong(KEY_TIME);
        mSelectedDay = toDay(TimeUtils.fromMillis(millis));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restarted, not reused: a re-attached view may show another range than the loader's.
        getLoaderManager().restartLoader(EVENTS_LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TIME, mSelectedDay.toMillis(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The identity hash keys the registration; onPause passes the same key back to remove this
        // instance only.
        CalendarController.getInstance(getActivity()).registerEventHandler(System.identityHashCode(this), this);
    }

    @Override
    public void onPause() {
        CalendarController.getInstance(getActivity()).deregisterEventHandler(System.identityHashCode(this));
        super.onPause();
    }

    /** First Julian day shown. */
    protected abstract int getFirstJulianDay();

    /** Number of days shown from the first one. */
    protected abstract int getNumDays();

    /** Shows the events just loaded. */
    protected abstract void onEventsLoaded();

    /** Moves the view to the selected day. */
    protected abstract void onSelectedDayChanged();

    /** Reloads the events of the range shown. */
    protected void reloadEvents() {
        // getLoaderManager needs the fragment attached; a detached fragment skips the reload.
        if (isAdded()) {
            getLoaderManager().restartLoader(EVENTS_LOADER_ID, null, this);
        }
    }

    protected void setSelectedDay(long millis) {
        mSelectedDay = toDay(TimeUtils.fromMillis(millis));
        // The day is stored even while detached; only the call to onSelectedDayChanged waits for
        // the fragment to be added.
        if (isAdded()) {
            onSelectedDayChanged();
        }
    }

    public List<CalendarEvent> getEvents(int julianDay) {
        final List<CalendarEvent> events = mEventsByDay.get(julianDay);
        // Days without events get a fresh empty list that is not stored in the map, so adding to
        // it changes nothing.
        return events != null ? events : new ArrayList<CalendarEvent>();
    }

    // region CalendarController.EventHandler

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EventType.GO_TO | CalendarController.EventType.EVENTS_CHANGED;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == CalendarController.EventType.EVENTS_CHANGED) {
            eventsChanged();
        } else if (event.eventType == CalendarController.EventType.GO_TO && event.viewType == CalendarController.ViewType.CURRENT) {
            // selectedTime is used when set; otherwise startTime stands in.
            final Time time = event.selectedTime != null ? event.selectedTime : event.startTime;
            setSelectedDay(time.toMillis(true));
        }
    }

    @Override
    public void eventsChanged() {
        reloadEvents();
    }

    // endregion

    // region Loader

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        final int firstDay = getFirstJulianDay();
        final long start = TimeUtils.fromJulianDay(firstDay).toMillis(true);
        // The end is one millisecond before the day after the range, so the query covers
        // getNumDays() whole days: first day 2460000 with 7 days runs to the last millisecond of
        // day 2460006.
        final long end = TimeUtils.fromJulianDay(firstDay + getNumDays()).toMillis(true) - 1;
        final CalendarEventsQuery query = CalendarEventsQuery.getInstance();
        return query.createLoader(getActivity(), query.getQueryInfo(ModuleUri.getPersonId(getUri()), start, end));
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        // Cleared first, so days from a previous range do not linger.
        mEventsByDay.clear();
        final Cursor cursor = (Cursor) result.data;
        // A missing, closed or empty cursor leaves the map empty, and onEventsLoaded still runs so
        // the view shows no events.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                addEvent(CalendarEventsQuery.restore(getActivity(), cursor));
            } while (cursor.moveToNext());
        }
        // Results that arrive while there is no view stay in the map but are not drawn.
        if (getView() != null) {
            onEventsLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        mEventsByDay.clear();
    }

    // endregion

    /**
     * Files the event under every day it covers; an event ending at midnight does not cover the
     * day it ends on.
     */
    private void addEvent(CalendarEvent event) {
        final int startDay = Calendars.getJulianDay(TimeUtils.fromMillis(event.getStartMillis()));
        final Time end = TimeUtils.fromMillis(event.getEndMillis());
        int endDay = Calendars.getJulianDay(end);
        // An event from 22:00 on day N to 00:00 on day N+1 is filed only under day N. The endDay >
        // startDay check keeps an event that starts and ends at the same midnight in that day.
        // Seconds are not checked.
        if (endDay > startDay && end.hour == 0 && end.minute == 0) {
            endDay--;
        }
        // The same event object goes into the list of each day, with both end days included.
        for (int day = startDay; day <= endDay; day++) {
            List<CalendarEvent> events = mEventsByDay.get(day);
            if (events == null) {
                events = new ArrayList<>();
                mEventsByDay.put(day, events);
            }
            events.add(event);
        }
    }

    /**
     * One line for an event: its hours (or "all day") and its title, e.g. "10:00 - 11:00 Walk".
     */
    public String formatEvent(CalendarEvent event) {
        final String when = event.drawAsAllday()
                ? getString(R.string.module_calendar_all_day)
                : DateUtils.formatDateRange(getActivity(), event.getStartMillis(), event.getEndMillis(), DateUtils.FORMAT_SHOW_TIME);
        return when + "  " + event.getTitle();
    }

    /**
     * Changes the Time it is given and returns it; normalize(true) then recomputes the derived
     * fields from the cleared hour, minute and second.
     */
    protected static Time toDay(Time time) {
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.normalize(true);
        return time;
    }
}
