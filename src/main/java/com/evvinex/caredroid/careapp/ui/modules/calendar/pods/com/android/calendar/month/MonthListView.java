package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.widget.ListView;

/**
 * List of the weeks of the month view, one row a week from the first Julian day it is given.
 */
public class MonthListView extends ListView {

    private int mFirstJulianDay;

    public MonthListView(Context context) {
        super(context);
    }

    void setFirstJulianDay(int firstJulianDay) {
        mFirstJulianDay = firstJulianDay;
    }

    /** Julian day of the first cell of the first week shown. */
    public int getUpperLeftJulianDay() {
        // Each row is one week, so row 2 starts 14 days after the first day; a negative position
        // counts as row 0.
        return mFirstJulianDay + Math.max(0, getFirstVisiblePosition()) * 7;
    }

    /** Julian day of the last cell of the last week shown. */
    public int getBottomRightJulianDay() {
        // The last row is never taken before the first; rows 0 to 4 end 5 * 7 - 1 = 34 days after
        // the first day.
        return mFirstJulianDay + (Math.max(getFirstVisiblePosition(), getLastVisiblePosition()) + 1) * 7 - 1;
    }
}
