package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.SpinnerData;
import com.evvinex.caredroid.careapp.utils.IntExt;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Spinner which ignores the first item selection notification after init or state restore.
 */
public class SpinnerPatch extends AppCompatSpinner implements AdapterView.OnItemSelectedListener, SpinnerData
{

    // ------------------------------------------------------------------------------------------------------------
    // INTERFACE
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Interface for matching an item.
     */
    public static interface MatchCallback
    {

        /**
         * Check if an item is matched or not.
         *
         * @param i
         *         the index of the item to check in the adapter.
         *
         * @return true if the item match, false otherwise.
         */
        public boolean match(int i);

    }

    // ------------------------------------------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------------------------------------------

    protected static final int INVALID_RES_ID = -1;
    protected static final String TAG = SpinnerPatch.class.getSimpleName();

    /**
     * Current on item selected listener.
     */
    protected AdapterView.OnItemSelectedListener mListener;

    /**
     * Adapter used in the Spinner (kept apart from the getAdapter method defined in the mother class).
     */
    protected SpinnerAdapter mSpinnerPatchAdapter;

    /**
     * List of the data items used in SpinnerData implementation
     */
    public List<String> mDataItems = null;

    /**
     * Skip the next item click delegation after a state restore
     */
    private boolean mForceNotify = false;

    /**
     * Skip the first item click delegation after init
     */
    private boolean mInitPending = false;

    // ------------------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------------------

    public SpinnerPatch(final Context context)
    {
        // The base constructor runs before init, so any selection callback fired during super
        // construction sees the default flags, not the pending-init state.
        super(context);
        init(null, 0);
    }

    public SpinnerPatch(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public SpinnerPatch(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    // ------------------------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------------------------------------------

    protected void init(final AttributeSet attrs, final int defStyle)
    {
        // Keep this Spinner as listener
        setOnItemSelectedListener(this);

        // Disable the next on item click listener
        setDisableOnItemClickListener(true);

        // Set init as pending
        mInitPending = true;
    }

    /**
     * forceNotify is always saved as true, so after any restore the first selection callback is
     * swallowed regardless of its value before saving.
     */
    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.forceNotify = true;
        savedState.initPending = mInitPending;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable instanceStateToRestore)
    {

        if (!(instanceStateToRestore instanceof SavedState))
        {
            super.onRestoreInstanceState(instanceStateToRestore);
            return;
        }

        final SavedState savedState = (SavedState) instanceStateToRestore;
        // The super state must be unwrapped before passing it up, otherwise AbsSpinner would
        // receive a state type it does not recognise.
        super.onRestoreInstanceState(savedState.getSuperState());

        mForceNotify = savedState.forceNotify;
        mInitPending = savedState.initPending;
    }

    // ------------------------------------------------------------------------------------------------------------
    // IMPLEMENT OnItemSelectedListener INTERFACE
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The first callback is swallowed only while the tag says disabled and one of the flags is
        // set; once the tag is re-enabled, later restores no longer swallow anything because the
        // tag is not saved.
        if (isOnItemClickListenerDisabled() && (mForceNotify || mInitPending))
        {
            // Swallow the first notification after init or state restore and re-enable the listener
            setDisableOnItemClickListener(false);
        }
        else if (mListener != null && mListener != this)
        {
            // Notify the current listener
            mListener.onItemSelected(parent, view, position, id);
        }

        // Update "init" flag
        if (mInitPending)
        {
            // Both flags are cleared after every callback, swallowed or not, so at most one
            // notification is ever skipped per init or restore.
            mInitPending = false;
        }

        // Update "notify" flag
        if (mForceNotify)
        {
            mForceNotify = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        if (mListener != null && mListener != this)
        {
            // Notify the current listener
            mListener.onNothingSelected(parent);
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // OVERRIDE ACCESS
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public void setAdapter(final SpinnerAdapter adapter)
    {
        super.setAdapter(adapter);
        mSpinnerPatchAdapter = adapter;
    }

    /**
     * Resetting the old position makes AdapterView treat the new selection as a change, so the
     * listener fires even when the same index is selected again.
     */
    @Override
    public void setSelection(final int position, final boolean animate)
    {
        // Ignore old selection management
        ignoreOldSelection();

        // Set the new selection
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(final int position)
    {
        // Ignore old selection management
        ignoreOldSelection();

        // Set the new selection
        super.setSelection(position);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener)
    {
        // Only this view itself reaches the base class; any other listener is stored and called
        // from onItemSelected, so the swallow logic always runs first.
        if (listener == this)
        {
            super.setOnItemSelectedListener(listener);
        }
        else
        {
            // Save given listener
            mListener = listener;
        }
    }

    public void setSelection(final Object o)
    {
        // The adapter can be absent if it was set through a path that bypassed setAdapter, so it
        // is fetched lazily here.
        if (mSpinnerPatchAdapter == null)
        {
            mSpinnerPatchAdapter = getAdapter();
        }
        int count = mSpinnerPatchAdapter.getCount();
        int newIndex = 0;
        for (int i = 0; i < count; i++)
        {
            final Object adapterItem = mSpinnerPatchAdapter.getItem(i);
            // Index 0 is used when nothing matches, so an unknown value selects the first item
            // rather than leaving the selection unchanged; getUiItem maps a data value to its
            // displayed item.
            if (o == null && adapterItem == null || adapterItem != null && (adapterItem.equals(o) || adapterItem.equals(getUiItem(o))))
            {
                newIndex = i;
                break;
            }
        }
        setSelection(newIndex);
    }

    /**
     * Select the item which the provided match callback matches.
     *
     * @param matchCallback
     *         the callback used to check that an item is selected or not.
     */
    public void setSelection(final MatchCallback matchCallback)
    {
        // Forward to strict method
        setSelection(matchCallback, false);
    }

    /**
     * Select the first item which the provided match callback matches.
     * Unless forced, a matching item which is already selected is skipped.
     *
     * @param matchCallback
     *         the callback used to check that an item is selected or not.
     * @param forceNotify
     *         true to select a matching item even if it is already selected, false otherwise.
     */
    public void setSelection(final MatchCallback matchCallback, boolean forceNotify)
    {
        for (int i = 0; i < getCount(); i++)
        {
            // With forceNotify false, an already selected match is skipped and the search goes on
            // to a later match; if none exists, nothing is selected.
            if (matchCallback.match(i) && (forceNotify || getSelectedItemPosition() != i))
            {
                // Proceed the selection
                setSelection(i);

                // Found!
                break;
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // SPINNER ACCESS
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public Object getSelectedItem()
    {
        if (mSpinnerPatchAdapter == null)
        {
            mSpinnerPatchAdapter = getAdapter();
        }
        // A negative position (no selection) is clamped to 0, so the first item is returned
        // instead of failing on index -1.
        return mSpinnerPatchAdapter.getCount() == 0 ? null : mSpinnerPatchAdapter.getItem(Math.max(getSelectedItemPosition(), 0));
    }

    // ------------------------------------------------------------------------------------------------------------
    // INTERNALS
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Flag if the on item click listener is disabled or not.
     *
     * @param disable
     *         true if the listener is disabled, false otherwise.
     */
    public void setDisableOnItemClickListener(boolean disable)
    {
        // The flag lives in the view tag, so any other code calling setTag on this view overwrites
        // it.
        setTag(disable);
    }

    /**
     * Check if the on item click listener is disabled or not.
     *
     * @return true if the listener is disabled, false otherwise.
     */
    public boolean isOnItemClickListenerDisabled()
    {
        // A missing tag counts as disabled; a non-Boolean tag would fail the cast.
        return getTag() == null || (boolean) getTag();
    }

    /**
     * Reset the "mOldSelectedPosition" field of the mother class to -1 through reflection, so that the old selection
     * is ignored when the selection is set.
     */
    private void ignoreOldSelection()
    {
        try
        {
            Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
            field.setAccessible(true);
            // Failure is only logged; the selection still proceeds, just without forcing a repeat
            // notification.
            field.setInt(this, -1);
        }
        catch (Exception e)
        {
            Log.w(TAG, "Cannot find mOldSelectedPosition field", e);
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // IMPLEMENT SpinnerData INTERFACE
    // ------------------------------------------------------------------------------------------------------------

    public boolean isDataItemsValid(int itemPosition)
    {
        // itemPosition must be below the list size; the size check keeps get() in range.
        return mDataItems != null && mDataItems.size() != 0 && mDataItems.size() > itemPosition;
    }

    @Override
    public String getSelectedDataItem()
    {
        int itemPosition = getSelectedItemPosition();
        if (itemPosition < 0)
        {
            // -1 means no selection, reported as an empty string rather than null.
            return "";
        }

        return isDataItemsValid(itemPosition) ? mDataItems.get(itemPosition) : (String) getSelectedItem();
    }

    @Override
    public Object getUiItem(Object dataItem)
    {
        if (isDataItemsValid(0))
        {
            int dataPosition = mDataItems.indexOf(dataItem);
            // Data items and adapter items are matched by position, so both lists must share the
            // same order.
            return dataPosition == -1 ? null : getAdapter().getItem(dataPosition);
        }
        return null;
    }

    @Override
    public void setDataItems(final List items)
    {
        mDataItems = items;
    }

    // ------------------------------------------------------------------------------------------------------------
    // INTERNAL CLASSES
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Internal class used to save/restore the state of a Spinner.
     */
    static class SavedState extends BaseSavedState
    {

        // ------------------------------------------------------------------------------------------------------------
        // PARCEABLE
        // ------------------------------------------------------------------------------------------------------------

        /**
         * Create from parcel instance creator by using private constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {

            @Override
            public SavedState createFromParcel(final Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size)
            {
                return new SavedState[size];
            }
        };

        // ------------------------------------------------------------------------------------------------------------
        // MEMBERS
        // ------------------------------------------------------------------------------------------------------------

        boolean forceNotify;
        boolean initPending;

        // ------------------------------------------------------------------------------------------------------------
        // CONSTRUCTORS
        // ------------------------------------------------------------------------------------------------------------

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            // Fields are read in the same order writeToParcel writes them; changing one order
            // without the other corrupts the restored state.
            forceNotify = IntExt.intToBoolean(in.readInt());
            initPending = IntExt.intToBoolean(in.readInt());
        }

        // ------------------------------------------------------------------------------------------------------------
        // PARCEABLE IMPLEMENTATION
        // ------------------------------------------------------------------------------------------------------------

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(IntExt.booleanToInt(Boolean.valueOf(forceNotify)));
            out.writeInt(IntExt.booleanToInt(Boolean.valueOf(initPending)));
        }

    }
}
