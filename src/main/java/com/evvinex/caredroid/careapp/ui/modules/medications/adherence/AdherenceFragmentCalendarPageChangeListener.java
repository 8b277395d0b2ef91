/*
 * Keeps the fragment's selected date and day pager in step with swipes on the calendar pager. Each
 * selection turns the change in page index into a count of months or weeks, moves the selected
 * date by that count and snaps it to the start of that month or week. It then jumps the day pager
 * to the page for the new date.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.v4.view.ViewPager;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DurationFieldType;

class AdherenceFragmentCalendarPageChangeListener implements ViewPager.OnPageChangeListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentCalendarPageChangeListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no day adapter the stored position is not updated either, so the next delta is
        // counted from the older position.
        if (this.fragment.mWeekDayFragmentPagerAdapter != null) {
            // The delta is taken against the previous position, so that position must be stored
            // here before the next call; e.g. stored 5, new 7 gives 2, and the date moves two
            // months or weeks forward.
            int pageDelta = position - this.fragment.mCurrentCalendarPosition;
            this.fragment.mCurrentCalendarPosition = position;
            // A fully open pane pages by month, otherwise by week
            if (this.fragment.mOverlappingPaneLayout.isFullyOpen()) {
                this.fragment.updateSelectedDate(DateUtils.startOfMonth(this.fragment.mSelectedDate.withFieldAdded(DurationFieldType.months(), pageDelta)));
            } else {
                this.fragment.updateSelectedDate(DateUtils.startOfWeek(this.fragment.mSelectedDate.withFieldAdded(DurationFieldType.weeks(), pageDelta)));
            }
            // This must follow updateSelectedDate because getPosition reads the updated date;
            // false jumps without a scroll animation.
            this.fragment.mFragmentViewPager.setCurrentItem(this.fragment.mWeekDayFragmentPagerAdapter.getPosition(this.fragment.mSelectedDate), false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
