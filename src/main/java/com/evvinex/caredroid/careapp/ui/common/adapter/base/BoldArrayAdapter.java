package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;

import java.util.Collection;

/**
 * Base {@link com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseBoldArrayAdapter} implementation allowing an {@link AutoCompleteTextView} to handle and
 * bold relevant part of a list of given {@link String}.
 * 
 * @see android.widget.ArrayAdapter
 * 
 * 
 */
public class BoldArrayAdapter extends BaseBoldArrayAdapter<String> {
    
    // ============================================================================================================
    // CONSTRUCTORS
    // ============================================================================================================

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, Collection<String> objects) {
        // Uses the stock single-TextView row layout, with the row itself as the TextView.
        super(context, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, String[] objects) {
        // The array is wrapped rather than copied, so the adapter sees changes to its elements.
        super(context, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, int resource, Collection<String> objects) {
        // The given layout's root must be a TextView, because the TextView id defaults to 0.
        super(context, resource, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, int resource, String[] objects) {
        // The given layout's root must be a TextView; the array backs the list directly.
        super(context, resource, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, int resource, int textViewResourceId, Collection<String> objects) {
        // The collection is copied, and the TextView is looked up inside the layout unless the id
        // is 0.
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The {@link String} objects to be bold in {@link TextView} owning this {@link BaseAdapter}.
     */
    public BoldArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        // The TextView is looked up inside the layout unless the id is 0; the array backs the list
        // directly.
        super(context, resource, textViewResourceId, objects);
    }

    // ============================================================================================================
    // OVERRIDE - BaseBoldArrayAdapter
    // ============================================================================================================

    @Override
    public String getValueForItem(String instance) {
        // The string itself is both matched against the prefix and shown in the row, so a null
        // element fails during filtering.
        return instance;
    }
}
