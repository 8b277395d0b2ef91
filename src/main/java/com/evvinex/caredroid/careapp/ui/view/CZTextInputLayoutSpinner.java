/*
 * Turns an auto-complete text field into a non-editable drop-down picker that shows one list of
 * labels and maps the chosen label to a parallel list of data values by position. Labels and
 * values come either from the CZSpinner attributes at construction or later from applyAdapter and
 * setDataItems. After inflation, applySettings switches off typing, the cursor and selection, and
 * sends focus and clicks to show(), which opens the list after a delay. The adapter's filter never
 * changes its items, so text in the field does not narrow the list. mUiItems and mDataItems must
 * keep the same order for the lookups to pair up.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Filter;
import android.widget.ListAdapter;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseBoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.SpinnerData;
import com.evvinex.caredroid.careapp.ui.utils.ActionModeCallbackInterceptor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CZTextInputLayoutSpinner extends AppCompatAutoCompleteTextView implements SpinnerData {

    // region Members
    private static final int INVALID_RES_ID = -1;
    private Context mContext;
    private Adapter mAdapter;
    /**
     * Labels in adapter order; indexOf on this list gives the position used to read mDataItems.
     */
    private ArrayList<String> mUiItems;
    /**
     * Data values matched to mUiItems by position; stays null until set from attributes or
     * setDataItems.
     */
    private List<String> mDataItems;
    // endregion Members

    // region Constructor
    public CZTextInputLayoutSpinner(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public CZTextInputLayoutSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CZTextInputLayoutSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    // endregion Constructor

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // In the layout preview the method returns before any field is set, so mContext and both
        // lists stay null there.
        if (isInEditMode()) {
            return;
        }
        mContext = context;
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CZSpinner);
        if (typedArray != null) {
            // Index 0: UI entries shown in the drop down
            final int entriesResId = typedArray.getResourceId(0, INVALID_RES_ID);
            if (entriesResId != INVALID_RES_ID) {
                applyAdapter(getResources().getStringArray(entriesResId));
            }

            // Index 1: data values matching the UI entries
            final int dataEntriesResId = typedArray.getResourceId(1, INVALID_RES_ID);
            if (dataEntriesResId != INVALID_RES_ID) {
                setDataItems(Arrays.asList(getResources().getStringArray(dataEntriesResId)));
            }
            // Recycled only after both resource ids have been read from it.
            typedArray.recycle();
        }
    }

    // region Overrides
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for views inflated from XML, so a spinner built in code gets
        // neither this behaviour nor the arrow.
        applySettings();
        applyVectorDropDown();
    }

    private void applyVectorDropDown() {
        final VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_drop_down_grey_24dp, null);
        drawable.setBounds(0, 0, 60, 60);
        // Places the arrow as the right-hand compound drawable.
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    // endregion Overrides

    // region Private methods

    public void applyAdapter(final String[] array) {
        // Copied into a list so that label lookups by indexOf work.
        mUiItems = new ArrayList<>(Arrays.asList(array));
        // The Adapter constructor ignores the layout and text view ids passed here and uses its
        // own fixed ones.
        mAdapter = new Adapter(mContext, R.layout.list_item_spinner, R.id.list_item_spinner_text, array);
        setAdapter(mAdapter);
    }

    private void applySettings() {
        // Typing, long-press, cursor and selection are switched off, so the text changes only
        // through drop-down picks or setSelection.
        setThreshold(0);
        setLongClickable(false);
        setCursorVisible(false);
        setTextIsSelectable(false);
        setInputType(EditorInfo.TYPE_NULL);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // The listener fires on both focus gain and focus loss; a non-null findFocus
                // limits the work to gaining focus, which hides the keyboard and then opens the
                // list.
                if (CZTextInputLayoutSpinner.this.findFocus() != null) {
                    dismissDropDown();
                    ViewUtils.setKeyboardVisible(getContext(), getRootView(), false);
                    CZTextInputLayoutSpinner.this.show();
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click while unfocused is left to the focus listener, which opens the list when
                // focus arrives.
                if (isFocused()) {
                    CZTextInputLayoutSpinner.this.show();
                }
            }
        });
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
    }
    // endregion Private methods

    //region Public API
    public void setSelection(final Object item) {
        // item may be a data value or a label; getUiItem turns a data value into its label, for
        // example data ["M","F"] with labels ["Male","Female"] turns "F" into "Female", which
        // matches at i=1. With no match the loop leaves position at 0, so the first label is
        // shown. An adapter must already be set through applyAdapter.
        String value = getUiItem(item);

        int position = 0;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Object o = mAdapter.getItem(i);
            if ((item == null && o == null) || o.equals(item) || o.equals(value)) {
                position = i;
                break;
            }
        }

        // Reads mUiItems at the adapter position, so the two must hold the same order.
        setText(mUiItems.get(position));
    }

    public boolean isDataItemsValid(final int count) {
        // count acts as an index that must be in range: with 2 values, count 1 gives true and
        // count 2 gives false.
        return mDataItems != null && mDataItems.size() != 0 && mDataItems.size() > count;
    }

    @Override
    public ListAdapter getAdapter() {
        // Adopts an adapter set through setAdapter directly; the cast needs it to be the inner
        // Adapter type.
        if (mAdapter == null) {
            mAdapter = (Adapter) super.getAdapter();
        }
        return mAdapter;
    }

    public String getSelectedItem() {
        // Returns the shown label, not its data value.
        return getText().toString();
    }

    @Override
    public String getSelectedDataItem() {
        // Empty text gives ""; otherwise the result is null when the text matches no label or no
        // data list is set.
        return TextUtils.isEmpty(getText()) ? "" : getDataItem(getText().toString());
    }

    @Override
    public String getUiItem(final Object item) {
        String value = null;
        if (isDataItemsValid(0)) {
            // The match uses equals, so item must equal a data entry; the label at the same index
            // is returned, otherwise null.
            final int index = mDataItems.indexOf(item);
            if (index != -1) {
                value = mUiItems.get(index);
            }
        }
        return value;
    }

    public String getDataItem(final String uiItem) {
        String result = null;
        // Needs mUiItems from applyAdapter; with duplicate labels the first match decides.
        final int index = mUiItems.indexOf(uiItem);
        if (index != -1 && mDataItems != null) {
            result = mDataItems.get(index);
        }
        return result;
    }

    @Override
    public void setDataItems(final List dataItems) {
        // Stores the list as given; when it comes from attributes it is a fixed-size Arrays.asList
        // view.
        mDataItems = dataItems;
    }
    //endregion Public API

    //region Package
    final void show() {
        // new Handler() binds to the calling thread's looper, so show() must run on a thread with
        // one, normally the UI thread; the 100 ms delay opens the list after the focus listener
        // has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDropDown();
            }
        }, 100);
    }
    //endregion Package

    //region Overrides
    // TextView.canPaste is package private, so this cannot override it.
    boolean canPaste() {
        return false;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Turns off spelling suggestions for this field.
        return false;
    }
    //endregion Overrides

    // region Classes
    final class Adapter extends BaseBoldArrayAdapter {

        /**
         * Always uses list_item_spinner and its text view, whatever resource ids are passed in.
         */
        public Adapter(final Context context, final int resource, final int textViewResourceId, final String[] values) {
            super(context, R.layout.list_item_spinner, R.id.list_item_spinner_text, values);
        }

        @Override
        public final String getValueForItem(final Object item) {
            // The value for an item is its toString text.
            return item.toString();
        }

        @Override
        public final Filter getFilter() {
            // performFiltering returns null and publishResults does nothing, so typing or setText
            // never changes the adapter's items.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence constraint) {
                    return null;
                }

                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                }
            };
        }
    }
    // endregion Classes
}
