/*
 * Shows one day, or a week starting on Sunday when created with numDays 7, as a DaysAdapter list
 * that keeps empty days with a "no events" row. The day count is kept in the fragment arguments.
 * It sets both the range of rows and the step of the previous and next arrows. Navigation and user
 * actions go out through the shared CalendarController: the arrows report the new range, a tap on
 * an event asks to view it, and a long press on a day header asks for a quick event on that day.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DaysAdapter;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

/**
 * Day view (one day) or week view (seven days from Sunday): each day with its events in time
 * order. The arrows move by the number of days shown; a tap on an event opens it, a long press on
 * a day offers to add an event on it.
 */
public class DayFragment extends CalendarViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = DayFragment.class.getSimpleName();
    public static final String WEEK_TAG = TAG + ".week";

    /**
     * Read by getNumDays, which falls back to 1 when it is absent.
     */
    private static final String KEY_NUM_DAYS = TAG + ".numDays";

    private DaysAdapter mAdapter;

    public static DayFragment newInstance(Uri uri, long timeMillis, int numDays) {
        final DayFragment fragment = new DayFragment();
        final Bundle arguments = createArguments(uri, timeMillis);
        arguments.putInt(KEY_NUM_DAYS, numDays);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_calendar_day, container, false);
        view.findViewById(R.id.calendar_day_previous).setOnClickListener(this);
        view.findViewById(R.id.calendar_day_next).setOnClickListener(this);
        final ListView list = (ListView) view.findViewById(R.id.calendar_day_list);
        // True keeps days without events, each with a "no events" row, so every day in the range
        // keeps its header.
        mAdapter = new DaysAdapter(this, true);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        mAdapter.setDays(getFirstJulianDay(), getNumDays());
        return view;
    }

    /** Shows the day (or the week) of the given time. */
    public void goTo(Time time, boolean animate, boolean ignoreTime) {
        setSelectedDay(time.toMillis(true));
    }

    @Override
    protected void onSelectedDayChanged() {
        // Rebuilt before reloading so the new range shows at once; onEventsLoaded fills in the
        // loaded events.
        mAdapter.setDays(getFirstJulianDay(), getNumDays());
        reloadEvents();
    }

    @Override
    protected int getFirstJulianDay() {
        // Example: selected day 100 on a Wednesday (weekDay 3) starts week mode at day 97, the
        // Sunday before; in day mode the range starts at 100.
        final int day = Calendars.getJulianDay(mSelectedDay);
        // A week starts on Sunday.
        return getNumDays() == 7 ? day - mSelectedDay.weekDay : day;
    }

    @Override
    protected int getNumDays() {
        return getArguments().getInt(KEY_NUM_DAYS, 1);
    }

    @Override
    protected void onEventsLoaded() {
        mAdapter.setDays(getFirstJulianDay(), getNumDays());
    }

    @Override
    public void onClick(View view) {
        // Moves by the count shown, counted from the selected day: with 7 days, previous from day
        // 100 selects day 93, and that day's week is shown next.
        final int step = view.getId() == R.id.calendar_day_previous ? -getNumDays() : getNumDays();
        final Time day = TimeUtils.fromJulianDay(Calendars.getJulianDay(mSelectedDay) + step);
        setSelectedDay(day.toMillis(true));
        // The selector follows the day shown.
        CalendarController.getInstance(getActivity()).sendEvent(CalendarController.EventType.UPDATE_RANGE, day, day, day, -1L,
                CalendarController.ViewType.CURRENT, 0L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = mAdapter.getItem(position);
        // Only event rows open; headers and the "no events" row do nothing on tap.
        if (item instanceof CalendarEvent) {
            final CalendarEvent event = (CalendarEvent) item;
            CalendarController.getInstance(getActivity()).sendEventRelatedEvent(CalendarController.EventType.VIEW_EVENT,
                    event.getLocalId(), event.getStartMillis(), event.getEndMillis(), 0, 0, -1L);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = mAdapter.getItem(position);
        // Only day headers, which hold the Julian day as an Integer, ask for a quick event; event
        // rows let the press pass.
        if (item instanceof Integer) {
            final Time day = TimeUtils.fromJulianDay((Integer) item);
            // Keeps the pressed day but takes its hour from TimeUtils.nextHour(); if that hour is
            // 14, the event is set at hour 14 of that day. normalize then recomputes the other
            // fields.
            day.hour = TimeUtils.nextHour().hour;
            day.normalize(true);
            CalendarController.getInstance(getActivity()).sendEvent(CalendarController.EventType.CREATE_QUICK_EVENT, day, day, day, -1L,
                    CalendarController.ViewType.CURRENT, 0L);
            return true;
        }
        return false;
    }
}
