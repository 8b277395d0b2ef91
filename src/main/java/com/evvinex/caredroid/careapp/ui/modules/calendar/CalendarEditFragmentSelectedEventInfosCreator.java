/*
 * Rebuilds CalendarEditFragment.SelectedEventInfos from a Parcel through its Parcel constructor,
 * and makes empty typed arrays of the requested size, as Parcelable unpacking needs.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.os.Parcel;
import android.os.Parcelable;

final class CalendarEditFragmentSelectedEventInfosCreator
  implements Parcelable.Creator<CalendarEditFragment.SelectedEventInfos>
{
  @Override
  public final CalendarEditFragment.SelectedEventInfos createFromParcel(Parcel parcel)
  {
    return new CalendarEditFragment.SelectedEventInfos(parcel);
  }

  @Override
  public final CalendarEditFragment.SelectedEventInfos[] newArray(int size)
  {
    return new CalendarEditFragment.SelectedEventInfos[size];
  }
}
