/*
 * Captures one time zone as it stands at a given instant: its id, its long name in the default
 * locale (daylight or standard form for that instant) and its full offset, and orders zones by
 * offset, then id.
 */
package com.evvinex.caredroid.pods.timezonepicker;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone as the picker lists it: its id, display name and current offset from UTC.
 */
public class TimeZoneInfo implements Comparable<TimeZoneInfo> {

    public final String mTzId;
    public final String mDisplayName;
    public final int mRawOffset;

    public TimeZoneInfo(final TimeZone tz, final long now) {
        mTzId = tz.getID();
        mDisplayName = tz.getDisplayName(tz.inDaylightTime(new java.util.Date(now)), TimeZone.LONG, Locale.getDefault());
        // The offset in milliseconds at now, with any daylight saving included.
        mRawOffset = tz.getOffset(now);
    }

    /**
     * @return the offset, e.g. "GMT+05:30".
     */
    public String getGmtDisplayName() {
        // For example 19800000 ms gives 330 minutes, shown as "GMT+05:30"; the sign is taken apart
        // so negative offsets format the same way.
        final int minutes = Math.abs(mRawOffset) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", mRawOffset < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    @Override
    public int compareTo(final TimeZoneInfo other) {
        if (mRawOffset != other.mRawOffset) {
            return mRawOffset < other.mRawOffset ? -1 : 1;
        }
        return mTzId.compareTo(other.mTzId);
    }

    @Override
    public String toString() {
        return getGmtDisplayName() + " " + mTzId.replace('_', ' ');
    }
}
