/*
 * Tells a SpinnerPatch whether a row of the fragment's person selector holds the person the draft
 * event belongs to.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.database.Cursor;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;

class CalendarEditFragmentPersonMatchCallback
  implements SpinnerPatch.MatchCallback
{
  private CalendarEditFragment fragment;

  CalendarEditFragmentPersonMatchCallback(CalendarEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean match(int position)
  {
    Cursor cursor = (Cursor)fragment.mBelovedsSelector.getItemAtPosition(position);
    // A null cursor never matches; otherwise the row is restored through PersonAdapter and its
    // local id compared with the draft's.
    return cursor != null
        ? PersonAdapter.restore(cursor).getLocalId() == fragment.mDraft.getPersonLocalId()
        : false;
  }
}
