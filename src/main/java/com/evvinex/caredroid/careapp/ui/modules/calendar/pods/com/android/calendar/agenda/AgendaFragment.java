/*
 * Lists the events of AGENDA_DAYS days starting at the selected day, grouped under day headers by
 * a DaysAdapter that drops days without events. When the selected day changes, the rows are
 * rebuilt at once from the events already held and a reload is started. onEventsLoaded then
 * rebuilds them with the fresh events. Taps and long presses act only on event rows: a tap asks
 * the ModuleCallback to open the event, and a long press starts a CalendarEventActionMode for it.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda;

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
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventActionMode;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DaysAdapter;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

/**
 * Agenda view: the events of the coming weeks from the selected day, under the day they fall on.
 * A tap on an event opens it through the callback; a long press starts its action mode (delete).
 */
public class AgendaFragment extends CalendarViewFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = AgendaFragment.class.getSimpleName();

    /** Days listed from the selected one. */
    private static final int AGENDA_DAYS = 60;

    private DaysAdapter mAdapter;
    /**
     * Never null, because setCallback replaces null with the fallback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static AgendaFragment newInstance(Uri uri, long timeMillis) {
        final AgendaFragment fragment = new AgendaFragment();
        fragment.setArguments(createArguments(uri, timeMillis));
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_calendar_agenda, container, false);
        final ListView list = (ListView) view.findViewById(R.id.calendar_agenda_list);
        // Since empty days are dropped, a span with no events leaves the adapter without rows, and
        // this view shows instead.
        list.setEmptyView(view.findViewById(R.id.calendar_agenda_empty));
        mAdapter = new DaysAdapter(this, false);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // Fills the rows before the list appears, from whatever events the fragment holds at that
        // moment.
        mAdapter.setDays(getFirstJulianDay(), getNumDays());
        return view;
    }

    /** Lists the events from the given day. */
    public void goTo(Time time, long eventId, boolean animate, boolean forceScroll) {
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
        // The window starts on the selected day itself, not on a week boundary: from day 100 it
        // covers days 100 to 159.
        return Calendars.getJulianDay(mSelectedDay);
    }

    @Override
    protected int getNumDays() {
        return AGENDA_DAYS;
    }

    @Override
    protected void onEventsLoaded() {
        mAdapter.setDays(getFirstJulianDay(), getNumDays());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = mAdapter.getItem(position);
        // Headers get no action; the event is addressed by its local id under this fragment's
        // person URI.
        if (item instanceof CalendarEvent) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("calendar")
                    .withId(((CalendarEvent) item).getLocalId()).build());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = mAdapter.getItem(position);
        if (item instanceof CalendarEvent) {
            ((BaseActivity) getActivity()).startSupportActionMode(new CalendarEventActionMode(getActivity(),
                    ModuleUri.performResult().forPerson(getUri()).on("calendar").withId(((CalendarEvent) item).getLocalId()).build(), mCallback));
            // Consumes the press so no click follows it.
            return true;
        }
        // Header rows let the press go on.
        return false;
    }
}
