/*
 * Rebuilds CalendarEventLinks objects through their Parcel constructor and creates typed arrays;
 * CalendarEventLinks.CREATOR uses it.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CalendarEventLinksCreator implements Parcelable.Creator<CalendarEventLinks> {
    @Override
    public final CalendarEventLinks createFromParcel(final Parcel source) {
        return new CalendarEventLinks(source);
    }

    @Override
    public final CalendarEventLinks[] newArray(final int size) {
        return new CalendarEventLinks[size];
    }
}
