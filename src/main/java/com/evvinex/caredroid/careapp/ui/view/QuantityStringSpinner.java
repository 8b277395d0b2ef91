/*
 * Spinner that shows one of two equal-length string lists, singular or plural, chosen from a
 * stored quantity, and keeps the selected position when it switches lists. setStringArrays must
 * run before setCurrentQuantity, because updateAdapter does nothing while the chosen adapter is
 * null. The quantity is saved and restored with the view state, inside a Bundle that wraps the
 * parent's state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.evvinex.caredroid.Authorities;

public class QuantityStringSpinner extends HighlightSelectedSpinner {

    public static final String TAG = QuantityStringSpinner.class.getCanonicalName();

    private static final String KEY_SAVE_QUANTITY = Authorities.buildKey(TAG, "currentQuantity");
    private static final String KEY_SAVE_STATE = Authorities.buildKey(TAG, "state");


    private float mCurrentQuantity = 0.0f;

    private ArrayAdapter<String> mSingularAdapter;
    private ArrayAdapter<String> mPluralAdapter;

    public QuantityStringSpinner(final Context context) {
        super(context);
    }

    public QuantityStringSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public QuantityStringSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable state = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putFloat(KEY_SAVE_QUANTITY, mCurrentQuantity);
        bundle.putParcelable(KEY_SAVE_STATE, state);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        Parcelable superState = state;
        // A state that is not a Bundle carries no quantity, so it goes to the parent unchanged and
        // the quantity keeps its current value.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            superState = bundle.getParcelable(KEY_SAVE_STATE);
            mCurrentQuantity = bundle.getFloat(KEY_SAVE_QUANTITY, 0.0f);
        }
        super.onRestoreInstanceState(superState);
    }

    public void setCurrentQuantity(final float currentQuantity) {
        mCurrentQuantity = currentQuantity;
        if (isSingular()) {
            updateAdapter(mSingularAdapter);
        } else {
            updateAdapter(mPluralAdapter);
        }
    }

    private void updateAdapter(final ArrayAdapter adapter) {
        final SpinnerAdapter currentAdapter = getAdapter();
        // The swap is skipped when that adapter is already set, so repeated calls for the same
        // side do not reset the spinner; the old position stays valid because both lists have
        // equal length.
        if (adapter != null && currentAdapter != adapter) {
            final int currentSelection = getSelectedItemPosition();
            setAdapter(adapter);
            setSelection(currentSelection);
        }
    }

    public void setStringArrays(final String[] singularValues, final String[] pluralValues) {
        if (singularValues == null || pluralValues == null || singularValues.length != pluralValues.length) {
            throw new IllegalArgumentException("String arrays must be non-null and equal length");
        }
        mSingularAdapter = createArrayAdapter(singularValues);
        mPluralAdapter = createArrayAdapter(pluralValues);
    }

    public boolean isSingular() {
        // Math.round adds 0.5 and floors, so this is 1 for quantities from about 0.01 to just
        // under 1.01. For example, 1 gives 1.49, which rounds to 1, and 0.5 gives 0.99, which also
        // rounds to 1; 0 rounds to 0 and 1.5 rounds to 2, so both are plural.
        return Math.round(mCurrentQuantity + 0.49f) == 1;
    }

    public String getSingularValueForCurrent() {
        final String selectedItem;
        if (mSingularAdapter != null) {
            // Reads the singular list at the current position, so callers get the singular form
            // even while the plural list is shown.
            selectedItem = mSingularAdapter.getItem(getSelectedItemPosition());
        } else {
            selectedItem = getSelectedItem();
        }
        return selectedItem;
    }
}
