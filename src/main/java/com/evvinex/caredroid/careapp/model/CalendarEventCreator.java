/*
 * Rebuilds CalendarEvent objects from a Parcel through CalendarEvent's Parcel constructor, and
 * creates typed arrays of the requested size for Android's Parcelable handling.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CalendarEventCreator implements Parcelable.Creator<CalendarEvent> {
    @Override
    public CalendarEvent createFromParcel(final Parcel source) {
        return new CalendarEvent(source);
    }

    @Override
    public CalendarEvent[] newArray(final int size) {
        return new CalendarEvent[size];
    }
}
