/*
 * Parcelable creator that rebuilds BaseHeaderPanelLayout.SavedState from a parcel and makes
 * SavedState arrays of the requested size.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseHeaderPanelLayoutSavedStateCreator implements Parcelable.Creator {
  BaseHeaderPanelLayoutSavedStateCreator() {
    
  }

  @Override
  public final Object createFromParcel(final Parcel parcel) {
    return new BaseHeaderPanelLayout.SavedState(parcel);
  }

  @Override
  public final Object[] newArray(final int size) {
    // The array's slots start out null; the caller fills them.
    return new BaseHeaderPanelLayout.SavedState[size];
  }
}
