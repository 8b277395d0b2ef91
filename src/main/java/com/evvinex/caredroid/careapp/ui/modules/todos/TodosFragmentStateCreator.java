package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.os.Parcel;
import android.os.Parcelable;

final class TodosFragmentStateCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel pParcel)
    {
        return new TodosFragment.State(pParcel);
    }

    @Override
    public final Object[] newArray(int pSize)
    {
        return new TodosFragment.State[pSize];
    }
}
