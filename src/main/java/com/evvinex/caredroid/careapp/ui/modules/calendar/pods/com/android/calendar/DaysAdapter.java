/*
 * Flattens a range of days into one list of rows for a ListView. setDays asks the owning
 * CalendarViewFragment for each day's events and appends a header row holding the Julian day as an
 * Integer, followed by those events or a shared EMPTY marker. The class of a row alone decides its
 * view type, its id and whether it can be tapped. getView draws every kind of row as a plain
 * TextView, and event rows get a coloured bar from ColorBar. The rows are a snapshot, so setDays
 * must run again whenever the fragment's events change.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the day and agenda views: a header for each day (its Julian day as an Integer item)
 * followed by that day's events (CalendarEvent items), or by a "no events" row.
 */
public class DaysAdapter extends BaseAdapter {

    /**
     * View types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
     * that is 0 to 2.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Marker row for a day without events; it is a plain Object, so instanceof never takes it for
     * an Integer header or a CalendarEvent.
     */
    private static final Object EMPTY = new Object();

    private final CalendarViewFragment mFragment;
    private final boolean mShowEmptyDays;
    /**
     * Rows in display order; setDays rebuilds them whole, and every adapter method reads them by
     * position.
     */
    private final List<Object> mRows = new ArrayList<>();

    /**
     * @param showEmptyDays whether days without events are listed (day view) or skipped (agenda).
     */
    public DaysAdapter(CalendarViewFragment fragment, boolean showEmptyDays) {
        mFragment = fragment;
        mShowEmptyDays = showEmptyDays;
    }

    /**
     * Example with showEmptyDays true: days 100 and 101, where 100 has events a and b and 101 has
     * none, give [100, a, b, 101, EMPTY]. With showEmptyDays false the same input gives [100, a,
     * b]. A numDays of zero or less leaves no rows.
     */
    public void setDays(int firstJulianDay, int numDays) {
        mRows.clear();
        for (int day = firstJulianDay; day < firstJulianDay + numDays; day++) {
            // The list is used without a null check, so getEvents must return an empty list rather
            // than null.
            final List<CalendarEvent> events = mFragment.getEvents(day);
            if (events.isEmpty() && !mShowEmptyDays) {
                continue;
            }
            mRows.add(day);
            if (events.isEmpty()) {
                mRows.add(EMPTY);
            } else {
                mRows.addAll(events);
            }
        }
        notifyDataSetChanged();
    }

    /** Position of the header of the given day, or -1. */
    public int getDayPosition(int julianDay) {
        // The day is boxed to an Integer and compared by value, so only a header row matches; a
        // skipped empty day, or a day outside the last range, gives -1.
        return mRows.indexOf(julianDay);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        final Object item = mRows.get(position);
        // Events use their local id; headers and the EMPTY row all share -1.
        return item instanceof CalendarEvent ? ((CalendarEvent) item).getLocalId() : -1L;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = mRows.get(position);
        return item instanceof Integer ? TYPE_DAY : item instanceof CalendarEvent ? TYPE_EVENT : TYPE_EMPTY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers stay enabled so a long press on them reaches the fragment; only the "no events"
        // row ignores taps.
        return getItemViewType(position) != TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // A reused view is taken as it is; each branch below resets text, typeface, colour and
        // background, so nothing from the previous row shows through.
        final TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        // 12dp in pixels; at a density of 2 this is 24px, which gives 24px side padding and 12px
        // top and bottom padding.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        final Object item = mRows.get(position);
        switch (getItemViewType(position)) {
            case TYPE_DAY:
                view.setText(DateUtils.formatDateTime(context, TimeUtils.fromJulianDay((Integer) item).toMillis(true),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
                view.setTypeface(null, Typeface.BOLD);
                view.setTextColor(Color.DKGRAY);
                view.setBackgroundColor(0xFFEEEEEE);
                break;
            case TYPE_EVENT: {
                final CalendarEvent event = (CalendarEvent) item;
                view.setText(mFragment.formatEvent(event));
                view.setTypeface(null, Typeface.NORMAL);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
                // The event colour marks the left edge of its row.
                view.setCompoundDrawablePadding(padding / 2);
                // With 24px padding the bar is 8px wide and 48px tall.
                view.setCompoundDrawablesWithIntrinsicBounds(new ColorBar(event.resolveColor(context), padding / 3, padding * 2), null, null, null);
                break;
            }
            default:
                view.setText(R.string.module_calendar_no_events);
                view.setTypeface(null, Typeface.ITALIC);
                view.setTextColor(Color.GRAY);
                view.setBackgroundColor(Color.WHITE);
                break;
        }
        // Clears a bar left on a reused view, so only event rows show one.
        if (getItemViewType(position) != TYPE_EVENT) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return view;
    }

    /**
     * A solid colour with a fixed intrinsic size, so setCompoundDrawablesWithIntrinsicBounds gives
     * it width-by-height bounds.
     */
    private static final class ColorBar extends android.graphics.drawable.ColorDrawable {
        private final int mWidth;
        private final int mHeight;

        ColorBar(int color, int width, int height) {
            // A colour of 0, which is fully transparent, falls back to grey so the bar stays
            // visible.
            super(color != 0 ? color : Color.GRAY);
            mWidth = width;
            mHeight = height;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }
    }
}
