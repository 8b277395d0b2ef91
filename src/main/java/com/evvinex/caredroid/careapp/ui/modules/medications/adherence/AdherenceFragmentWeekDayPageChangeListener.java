/*
 * When the day pager selects a page, the fragment's selected date becomes that page's date. If the
 * calendar adapter exists, it is given the new date, its current page is redrawn and adherence is
 * synced for that date.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.v4.view.ViewPager;

class AdherenceFragmentWeekDayPageChangeListener implements ViewPager.OnPageChangeListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentWeekDayPageChangeListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.fragment.updateSelectedDate(this.fragment.mWeekDayFragmentPagerAdapter.getDate(position));
        if (this.fragment.mAdherenceCalendarPagerAdapter != null) {
            // This reads mSelectedDate after updateSelectedDate, so it must stay below that call.
            this.fragment.mAdherenceCalendarPagerAdapter.setSelectedDate(this.fragment.mSelectedDate);
            this.fragment.mAdherenceCalendarPagerAdapter.refresh(this.fragment.mAdherenceCalendarViewPager.getCurrentItem());
            this.fragment.syncAdherence(this.fragment.mSelectedDate);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
