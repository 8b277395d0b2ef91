/*
 * Supplies AdherenceCalendarFragment pages to a fragment pager and keeps one selected date and
 * expansion fraction shared across them. setPrimaryItem makes the shown page current: it moves the
 * date-click listener to it, pushes the shared date if it differs, and measures the page to report
 * height changes. refresh shifts the pages on either side to the previous and next month or week.
 * Date clicks and height changes reach a weakly held listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.ExtendedFragmentPagerAdapter;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

public class AdherenceCalendarPagerAdapter extends ExtendedFragmentPagerAdapter implements AdherenceCalendarView.OnDateClickListener {

    /**
     * COUNT is twice MIDDLE, giving 500 positions on each side of MIDDLE.
     */
    public static final int MIDDLE = 500;
    private static final int COUNT = MIDDLE * 2;

    private final Uri mUri;
    private AdherenceCalendarFragment mCurrentAdherenceCalendar;
    private float mExpanded;

    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, every
     * callback finds null from get() and reports nothing.
     */
    private WeakReference<AdherenceCaledarPagerAdapterListener> mListener;
    /**
     * Starts at 0, so the first page measured always reports a change from 0.
     */
    private int mPreviousMeasuredHeight;
    private DateTime mSelectedDate;

    public AdherenceCalendarPagerAdapter(FragmentManager fm, Uri uri, DateTime selectedDate, final AdherenceCaledarPagerAdapterListener listener) {
        super(fm);
        mUri = uri;
        mSelectedDate = selectedDate;
        mListener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page is created with the current shared date whatever its position; refresh later
        // moves the neighbours one month or week away.
        return AdherenceCalendarFragment.newInstance(mUri, mSelectedDate);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        final AdherenceCalendarFragment previousCalendar = mCurrentAdherenceCalendar;
        mCurrentAdherenceCalendar = (AdherenceCalendarFragment) object;
        // The previous page falls back to the no-op listener, so only the shown page reports
        // clicks to this adapter.
        if (previousCalendar != null) {
            previousCalendar.setOnDateClickListener(null);
        }
        mCurrentAdherenceCalendar.setOnDateClickListener(this);
        final DateTime currentSelectedDate = mCurrentAdherenceCalendar.getSelectedDate();
        // Pushed only when different, since the fragment's setSelectedDate may restart its loader.
        if (!currentSelectedDate.equals(mSelectedDate)) {
            mCurrentAdherenceCalendar.setSelectedDate(mSelectedDate);
        }
        final View rootView = mCurrentAdherenceCalendar.getView();
        // getView is null until the page's view is created, and then no height is measured.
        if (rootView != null) {
            updateHeight(rootView);
        }
    }

    @Override
    public void onDateClicked(DateTime dateTime) {
        AdherenceCaledarPagerAdapterListener listener = mListener.get();
        if (listener != null) {
            listener.onDateClicked(dateTime);
        }
    }

    private void updateHeight(View view) {
        // UNSPECIFIED asks for the content's natural height, not a height bounded by the pager.
        // The listener gets the current page's intermediate offset, the old height and the new
        // one, and the stored height is updated even when no listener is left.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredHeight = view.getMeasuredHeight();
        if (mPreviousMeasuredHeight != measuredHeight) {
            final AdherenceCaledarPagerAdapterListener listener = mListener.get();
            if (listener != null) {
                final int intermediateOffset = mCurrentAdherenceCalendar.getIntermediateOffset();
                listener.onHeightChanged(intermediateOffset, mPreviousMeasuredHeight, measuredHeight);
            }
        }
        mPreviousMeasuredHeight = measuredHeight;
    }

    /**
     * Only stores the date; the pages see it when refresh or setPrimaryItem next runs.
     */
    public void setSelectedDate(DateTime selectedDate) {
        mSelectedDate = selectedDate;
    }

    /**
     * Only stored here; refresh pushes it to the pages.
     */
    public void setExpanded(float expanded) {
        mExpanded = expanded;
    }

    /**
     * Reads the fragment's bound view field directly; mCurrentAdherenceCalendar is set only after
     * setPrimaryItem has run.
     */
    public AdherenceCalendarView getCurrentAdherenceCalendar() {
        return mCurrentAdherenceCalendar.mAdherenceCalendar;
    }

    /**
     * Example: with mExpanded 1 and a selected date of 15 March, the page before gets the start of
     * month of 15 February, the page after gets that of 15 April, and the current page gets 15
     * March. With any other fraction, the neighbours get the week starts one week back and one
     * week forward. Positions for which getFragmentAtPosition returns null are skipped.
     */
    public void refresh(int position) {
        int nextPosition = position + 1;
        int previousPosition = position - 1;
        AdherenceCalendarFragment previousMonth = (AdherenceCalendarFragment) getFragmentAtPosition(previousPosition);
        if (previousMonth != null) {
            previousMonth.setSelectedDate(mExpanded == 1 ? DateUtils.startOfMonth(mSelectedDate.withFieldAdded(DurationFieldType.months(), -1)) : DateUtils.startOfWeek(mSelectedDate.withFieldAdded(DurationFieldType.weeks(), -1)));
            previousMonth.setExpanded(mExpanded);
        }
        AdherenceCalendarFragment nextMonth = (AdherenceCalendarFragment) getFragmentAtPosition(nextPosition);
        if (nextMonth != null) {
            nextMonth.setSelectedDate(mExpanded == 1 ? DateUtils.startOfMonth(mSelectedDate.withFieldAdded(DurationFieldType.months(), 1)) : DateUtils.startOfWeek(mSelectedDate.withFieldAdded(DurationFieldType.weeks(), 1)));
            nextMonth.setExpanded(mExpanded);
        }
        AdherenceCalendarFragment currentMonth = (AdherenceCalendarFragment) getFragmentAtPosition(position);
        if (currentMonth != null) {
            currentMonth.setSelectedDate(mSelectedDate);
            currentMonth.setExpanded(mExpanded);
        }
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }

    public void bounceSelectedDate() {
        if (mCurrentAdherenceCalendar != null) {
            mCurrentAdherenceCalendar.bounceSelectedDate();
        }
    }

    public interface AdherenceCaledarPagerAdapterListener {

        /**
         * A no-op implementation for callers that need a non-null listener.
         */
        AdherenceCaledarPagerAdapterListener FALLBACK = new AdherenceCaledarPagerAdapterListener() {
            @Override
            public final void onHeightChanged(int intermediateOffset, int preivousHeight, int newHeight) {}

            @Override
            public final void onDateClicked(DateTime selectedDate) {}
        };

        void onHeightChanged(int intermediateOffset, int previousHeight, int newHeight);

        void onDateClicked(DateTime selectedDate);
    }
}
