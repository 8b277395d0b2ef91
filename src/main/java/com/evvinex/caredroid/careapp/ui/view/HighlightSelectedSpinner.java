package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner whose drop down list highlights the item that is currently selected.
 */
public class HighlightSelectedSpinner extends SpinnerPatch {

    public HighlightSelectedSpinner(final Context context) {
        super(context);
    }

    public HighlightSelectedSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightSelectedSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return an adapter of these items, shown in the default spinner item layout.
     */
    public ArrayAdapter<String> createArrayAdapter(final String[] items) {
        // Uses the platform's default spinner row and drop-down row layouts.
        final ArrayAdapter<String> adapter = createArrayAdapter(items, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * @return an adapter of these items, shown in this layout, whose drop down row of the selected
     * item is highlighted (activated, in bold).
     */
    public ArrayAdapter<String> createArrayAdapter(final String[] items, @LayoutRes final int layout) {
        return new ArrayAdapter<String>(getContext(), layout, items) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                // The row is compared with the spinner's selection at the time the row is built.
                final boolean selected = position == getSelectedItemPosition();
                // Activated state lets a state-list background mark the row.
                view.setActivated(selected);
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                }
                return view;
            }
        };
    }

    /**
     * @return the selected item; this spinner's adapters hold strings.
     */
    @Override
    public String getSelectedItem() {
        // The cast fails if the adapter holds anything other than strings. A null selection passes
        // through as null.
        return (String) super.getSelectedItem();
    }
}
