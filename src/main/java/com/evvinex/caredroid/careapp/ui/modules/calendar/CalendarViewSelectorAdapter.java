/*
 * Serves the four ViewType entries to a spinner. The closed view ignores its position and always
 * shows the current view type under a span formatted from mSelectedTime; the drop-down rows show
 * each type's label. The refresh() overloads change the view type or the time, and each one
 * triggers a redraw.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

/**
 * Spinner of the calendar views. Closed, it shows the span on screen (day, week or month of the
 * selected time) over the name of the view; open, it lists the views.
 */
public class CalendarViewSelectorAdapter extends BaseAdapter {

    /** Order is saved by ordinal in CalendarFragment's state. */
    public enum ViewType {
        DAY(R.string.module_calendar_view_day),
        WEEK(R.string.module_calendar_view_week),
        MONTH(R.string.module_calendar_view_month),
        AGENDA(R.string.module_calendar_view_agenda);

        /**
         * String resource id of the label shown both in the closed view and in the drop-down rows.
         */
        final int mLabelResId;

        ViewType(int labelResId) {
            mLabelResId = labelResId;
        }
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Time mSelectedTime;
    private ViewType mViewType = ViewType.MONTH;

    public CalendarViewSelectorAdapter(Context context, Time time) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Copied, so later changes to the caller's Time do not move the span shown.
        mSelectedTime = new Time(time);
    }

    public long getSelectedTime() {
        return mSelectedTime.toMillis(true);
    }

    public void refresh(ViewType viewType) {
        mViewType = viewType;
        notifyDataSetChanged();
    }

    public void refresh(Time time) {
        // Copies the fields into the adapter's own Time, which stays separate from the argument.
        mSelectedTime.set(time);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ViewType.values().length;
    }

    @Override
    public Object getItem(int position) {
        return ViewType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; position is not read because the closed spinner
        // shows the current state, not a row.
        final View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_item_calendar_view_selector, parent, false);
        ((TextView) view.findViewById(R.id.list_item_calendar_view_selector_date)).setText(formatSpan());
        ((TextView) view.findViewById(R.id.list_item_calendar_view_selector_view)).setText(mViewType.mLabelResId);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(((ViewType) getItem(position)).mLabelResId);
        return view;
    }

    /**
     * e.g. "Monday, March 2" for a day, "Mar 1 - 7" for a week, "March 2026" for the month and
     * agenda views.
     */
    private String formatSpan() {
        final long millis = getSelectedTime();
        switch (mViewType) {
            case DAY:
                return DateUtils.formatDateTime(mContext, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
            case WEEK: {
                final Time start = new Time(mSelectedTime);
                // Time counts weekDay from 0 on Sunday, so the week starts on Sunday: monthDay 4
                // with weekDay 3 becomes 1, and monthDay 2 with weekDay 2 becomes 0, which
                // normalize turns into the previous month's last day.
                start.monthDay -= start.weekDay;
                final long startMillis = start.normalize(true);
                final Time end = new Time(start);
                end.monthDay += 6;
                // The end sits at 00:00 of the seventh day; formatDateRange treats its end as
                // exclusive, so the added millisecond keeps that seventh day in the range.
                return DateUtils.formatDateRange(mContext, startMillis, end.normalize(true) + 1,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            }
            default:
                // MONTH and AGENDA both land here and show only the month and year.
                return DateUtils.formatDateTime(mContext, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        }
    }
}
