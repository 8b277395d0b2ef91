/*
 * Maps pager positions to days for the adherence pager: page MIDDLE shows mMiddleDate, and each
 * step shifts the date by one day. getItem creates a day fragment carrying its date as a Uri
 * argument. setPrimaryItem records the visible fragment so its scroll container can be exposed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

public class AdherenceDayFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * 2000 pages with the middle at 1000 give about 1000 days of paging on either side of the
     * middle date.
     */
    public static final int COUNT = 2000;
    public static final int MIDDLE = COUNT / 2;

    private final Uri mUri;
    /**
     * Changing it through setMiddleDate alters the position-to-date mapping for newly created
     * pages only; fragments already made keep the date they were built with.
     */
    public DateTime mMiddleDate;

    private AdherenceDayFragment mCurrentFragment;

    public AdherenceDayFragmentPagerAdapter(FragmentManager fm, Uri uri, DateTime middleDate) {
        super(fm);
        mUri = uri;
        mMiddleDate = middleDate;
    }

    @Override
    public Fragment getItem(int position) {
        final DateTime dateTime = getDate(position);
        return AdherenceDayFragment.newInstance(ModuleUri.performActionViewer()
                .withSerializableArgument(dateTime, AdherenceDayFragment.KEY_DATE)
                .forPerson(mUri)
                .on("adherence")
                .build());
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem returns only AdherenceDayFragment instances.
        mCurrentFragment = (AdherenceDayFragment) object;
    }

    public BaseScrollableContainer getCurrentScrollableContainer() {
        return mCurrentFragment != null ? mCurrentFragment.getScrollableContainer() : null;
    }

    public DateTime getDate(int position) {
        // For example, position 1003 is the middle date plus three days, and position 0 is 1000
        // days before it.
        return mMiddleDate.withFieldAdded(DurationFieldType.days(), position - MIDDLE);
    }

    public int getPosition(DateTime date) {
        // With COUNT = 2 × MIDDLE this reduces to MIDDLE plus the day difference, the inverse of
        // getDate; a date five days after the middle gives 1005. The result is not clamped to the
        // page range.
        return COUNT - (MIDDLE - DateUtils.countDaysBetween(mMiddleDate, date));
    }

    public AdherenceDayFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setMiddleDate(DateTime middleDate) {
        mMiddleDate = middleDate;
    }

}
