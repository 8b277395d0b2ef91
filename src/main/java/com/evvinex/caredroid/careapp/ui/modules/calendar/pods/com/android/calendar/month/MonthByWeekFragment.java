/*
 * Keeps a window of 53 weeks that starts on a Sunday, with WEEKS_AROUND weeks on each side of a
 * centre week. It shows one scrolling row per week through WeeksAdapter on a MonthListView, under
 * a row of weekday names. mFirstJulianDay is the window's first day and is shared by the adapter,
 * the list view and the event range the base class gets from getFirstJulianDay and getNumDays.
 * goTo recentres the window only when the target day lies outside it, then reloads events.
 * Scrolling reports the visible span to CalendarController, and day cells send GO_TO on a tap and
 * CREATE_QUICK_EVENT on a long press.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import java.util.List;

/**
 * Month view: a scrolling list of weeks, each day with its number and the titles of its first
 * events. A tap on a day opens it in the day view; a long press offers to add an event on it.
 */
public class MonthByWeekFragment extends CalendarViewFragment implements AbsListView.OnScrollListener {

    public static final String TAG = MonthByWeekFragment.class.getSimpleName();

    /** Weeks loaded on each side of the week of the selected day. */
    private static final int WEEKS_AROUND = 26;

    /** Event titles shown in a day cell before "+n". */
    private static final int MAX_EVENTS_IN_CELL = 3;

    /**
     * Null between onDestroyView and the next onCreateView; goTo and onScroll check it.
     */
    private MonthListView mListView;
    /**
     * Created with the fragment and kept when the view is rebuilt; it reads mFirstJulianDay and
     * mSelectedDay each time it binds a row.
     */
    private final WeeksAdapter mAdapter = new WeeksAdapter();
    /**
     * Julian day of the Sunday that opens the window; only centerOn sets it.
     */
    private int mFirstJulianDay;
    /**
     * Upper-left day last sent from onScroll, so each new first visible day is reported once.
     */
    private int mLastReportedDay;

    public static MonthByWeekFragment newInstance(Uri uri, long timeMillis) {
        final MonthByWeekFragment fragment = new MonthByWeekFragment();
        fragment.setArguments(createArguments(uri, timeMillis));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centred before any view exists, so onCreateView can jump to the selected week, which
        // then sits at position WEEKS_AROUND.
        centerOn(Calendars.getJulianDay(mSelectedDay));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new MonthListView(getActivity());
        mListView.setDivider(null);
        // Gets the same first day as the adapter; onScroll reads visible days back from the list
        // view.
        mListView.setFirstJulianDay(mFirstJulianDay);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setSelection(weekOf(Calendars.getJulianDay(mSelectedDay)));
        // The weekdays' names over the weeks' columns, from Sunday as the weeks start.
        final LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout names = new LinearLayout(getActivity());
        // Seven equal weights, matching the seven cells of each week row, so each name sits over
        // its column; Calendar.SUNDAY + i runs from Sunday to Saturday.
        for (int i = 0; i < 7; i++) {
            final TextView name = new TextView(getActivity());
            name.setText(DateUtils.getDayOfWeekString(java.util.Calendar.SUNDAY + i, DateUtils.LENGTH_SHORT));
            name.setPadding(dp(getActivity(), 2), dp(getActivity(), 4), dp(getActivity(), 2), dp(getActivity(), 4));
            names.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(names);
        // Height 0 with weight 1 gives the list all the height left under the names.
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes later goTo and onScroll calls skip the list.
        mListView = null;
        super.onDestroyView();
    }

    public AbsListView getListView() {
        return mListView;
    }

    /**
     * Shows the week of the given time; the window of weeks moves when the time lies outside it.
     */
    public void goTo(long millis, boolean animate, boolean setSelected, boolean forceScroll) {
        // Only with setSelected does the highlight move; otherwise just the window and the scroll
        // are adjusted.
        if (setSelected) {
            mSelectedDay = toDay(TimeUtils.fromMillis(millis));
        }
        final int julianDay = Calendars.getJulianDay(TimeUtils.fromMillis(millis));
        // Recentres only when the day lies outside the 371-day window, so rows inside it keep
        // their positions. Example: a window from day 815 covers 815 to 1185, so day 1186 triggers
        // centerOn.
        if (julianDay < mFirstJulianDay || julianDay >= mFirstJulianDay + getNumDays()) {
            centerOn(julianDay);
            if (mListView != null) {
                mListView.setFirstJulianDay(mFirstJulianDay);
            }
            reloadEvents();
        }
        // Redraws even when the window stays, since the highlighted day may have changed.
        mAdapter.notifyDataSetChanged();
        // Scrolls only on request; animate chooses a smooth scroll over a jump.
        if (mListView != null && forceScroll) {
            if (animate) {
                mListView.smoothScrollToPosition(weekOf(julianDay));
            } else {
                mListView.setSelection(weekOf(julianDay));
            }
        }
    }

    /** Marks the day as selected without scrolling. */
    public void setSelectedDay(Time time) {
        // Copies the given Time, so later changes to the caller's object don't move the selection.
        mSelectedDay = toDay(new Time(time));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSelectedDayChanged() {
        // Selects the day, recentres if needed and jumps to it without animation.
        goTo(mSelectedDay.toMillis(true), false, true, true);
    }

    @Override
    protected int getFirstJulianDay() {
        return mFirstJulianDay;
    }

    @Override
    protected int getNumDays() {
        // 53 weeks, which is 371 days.
        return (2 * WEEKS_AROUND + 1) * 7;
    }

    @Override
    protected void onEventsLoaded() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: day 1000 on a Wednesday (weekDay 3) gives 1000 - 3 - 182 = 815, so that week is
     * position 26 and the window ends on day 1185.
     */
    private void centerOn(int julianDay) {
        final Time day = TimeUtils.fromJulianDay(julianDay);
        // Weeks start on Sunday.
        mFirstJulianDay = julianDay - day.weekDay - WEEKS_AROUND * 7;
    }

    private int weekOf(int julianDay) {
        // Week index within the window, with days before the window clamped to 0: from first day
        // 815, day 1000 gives 185 / 7 = 26.
        return Math.max(0, (julianDay - mFirstJulianDay) / 7);
    }

    // region OnScrollListener

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Tells the controller the span shown, so the selector follows it and missing days get synced.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing to report before layout or after the view is gone.
        if (mListView == null || visibleItemCount == 0) {
            return;
        }
        final int upperLeft = mListView.getUpperLeftJulianDay();
        // onScroll can fire repeatedly at the same position; only a change in the first visible
        // day is sent on.
        if (upperLeft == mLastReportedDay) {
            return;
        }
        mLastReportedDay = upperLeft;
        final Time start = TimeUtils.fromJulianDay(upperLeft);
        final Time end = TimeUtils.fromJulianDay(mListView.getBottomRightJulianDay());
        // The selected day stays while it is shown; otherwise the middle of the span is selected.
        final int bottomRight = mListView.getBottomRightJulianDay();
        final int selectedDay = Calendars.getJulianDay(mSelectedDay);
        // Example: for a visible span of 900 to 941 with day 1000 selected, the selection becomes
        // (900 + 941) / 2 = 920.
        final Time selected = (selectedDay >= upperLeft && selectedDay <= bottomRight)
                ? new Time(mSelectedDay) : TimeUtils.fromJulianDay((upperLeft + bottomRight) / 2);
        CalendarController.getInstance(getActivity()).sendEvent(CalendarController.EventType.UPDATE_RANGE, start, end, selected, -1L,
                CalendarController.ViewType.CURRENT, CalendarController.EXTRA_REFRESH_EVENTS);
    }

    // endregion

    private void onDayClicked(int julianDay) {
        final Time day = TimeUtils.fromJulianDay(julianDay);
        CalendarController.getInstance(getActivity()).sendEvent(CalendarController.EventType.GO_TO, day, day, day, -1L,
                CalendarController.ViewType.DETAIL, CalendarController.EXTRA_GOTO_DATE);
    }

    private void onDayLongClicked(int julianDay) {
        final Time day = TimeUtils.fromJulianDay(julianDay);
        // The hour comes from TimeUtils.nextHour() and is set on the pressed day, as in the day
        // view; normalize recomputes the other fields.
        day.hour = TimeUtils.nextHour().hour;
        day.normalize(true);
        CalendarController.getInstance(getActivity()).sendEvent(CalendarController.EventType.CREATE_QUICK_EVENT, day, day, day, -1L,
                CalendarController.ViewType.CURRENT, 0L);
    }

    /**
     * One row per week of the window; each row holds seven vertical cells whose tags carry their
     * Julian day for the click handlers.
     */
    private final class WeeksAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public int getCount() {
            // 371 / 7 = 53 rows.
            return getNumDays() / 7;
        }

        @Override
        public Object getItem(int position) {
            // Position 2 in a window starting at day 815 begins on day 829.
            return mFirstJulianDay + position * 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final LinearLayout week;
            // Cells are built once per row view and then reused; only their content is redone
            // below.
            if (convertView == null) {
                week = new LinearLayout(context);
                week.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < 7; i++) {
                    final LinearLayout cell = new LinearLayout(context);
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.setMinimumHeight(dp(context, 72));
                    cell.setPadding(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2));
                    // The adapter handles every cell's clicks and reads the day from the tag, so
                    // rebinding only needs to set the tag again.
                    cell.setOnClickListener(this);
                    cell.setOnLongClickListener(this);
                    week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            } else {
                week = (LinearLayout) convertView;
            }
            final int firstDay = (Integer) getItem(position);
            final int selectedDay = Calendars.getJulianDay(mSelectedDay);
            final int today = Calendars.getJulianDay(TimeUtils.today(true));
            for (int i = 0; i < 7; i++) {
                final int julianDay = firstDay + i;
                final LinearLayout cell = (LinearLayout) week.getChildAt(i);
                cell.setTag(julianDay);
                // A reused cell drops the previous week's number and labels before it is filled
                // again.
                cell.removeAllViews();
                // Light blue marks the selected day; every other cell is reset to white, so a
                // reused cell loses an old highlight.
                cell.setBackgroundColor(julianDay == selectedDay ? 0xFFE3F2FD : Color.WHITE);

                final Time day = TimeUtils.fromJulianDay(julianDay);
                final TextView number = new TextView(context);
                // The first day of each month also names the month.
                number.setText(day.monthDay == 1
                        ? DateUtils.formatDateTime(context, day.toMillis(true), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH)
                        : String.valueOf(day.monthDay));
                // Today is drawn bold and blue and other days normal and dark grey, set again on
                // every bind.
                number.setTypeface(null, julianDay == today ? Typeface.BOLD : Typeface.NORMAL);
                number.setTextColor(julianDay == today ? 0xFF1565C0 : Color.DKGRAY);
                cell.addView(number);

                final List<CalendarEvent> events = getEvents(julianDay);
                // At most MAX_EVENTS_IN_CELL titles, in the order getEvents returns them.
                for (int e = 0; e < events.size() && e < MAX_EVENTS_IN_CELL; e++) {
                    cell.addView(eventLabel(context, events.get(e).getTitle(), events.get(e).resolveColor(context)));
                }
                // Example: 5 events show 3 titles and a grey "+2".
                if (events.size() > MAX_EVENTS_IN_CELL) {
                    cell.addView(eventLabel(context, "+" + (events.size() - MAX_EVENTS_IN_CELL), Color.GRAY));
                }
            }
            return week;
        }

        private TextView eventLabel(Context context, String text, int color) {
            final TextView label = new TextView(context);
            label.setText(text);
            // A single ellipsized line at 10sp keeps a long title from making the cell taller.
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            label.setTextColor(Color.WHITE);
            // Events without a colour of their own stay readable on grey.
            label.setBackgroundColor(color != 0 ? color : Color.GRAY);
            label.setGravity(Gravity.CENTER_VERTICAL);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1px gap, in raw pixels rather than dp, separates stacked labels.
            params.topMargin = 1;
            label.setLayoutParams(params);
            return label;
        }

        @Override
        public void onClick(View v) {
            onDayClicked((Integer) v.getTag());
        }

        @Override
        public boolean onLongClick(View v) {
            onDayLongClicked((Integer) v.getTag());
            // Consumes the press so no tap follows it.
            return true;
        }
    }

    /**
     * Converts dp to pixels and truncates: 72dp at density 1.5 is 108px, and 2dp at density 0.75
     * is 1px.
     */
    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
