/*
 * Rebuilds CalendarEvent.ResponsiblePerson objects from a parcel through the Parcel constructor,
 * which must read fields in the order they were written, and makes typed arrays for unparcelling
 * lists.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for CalendarEvent.ResponsiblePerson. It delegates to the ResponsiblePerson(Parcel)
 * constructor.
 */
final class CalendarEventResponsiblePersonCreator implements Parcelable.Creator<CalendarEvent.ResponsiblePerson> {
    @Override
    public CalendarEvent.ResponsiblePerson createFromParcel(final Parcel source) {
        return new CalendarEvent.ResponsiblePerson(source);
    }

    @Override
    public CalendarEvent.ResponsiblePerson[] newArray(final int size) {
        return new CalendarEvent.ResponsiblePerson[size];
    }
}
