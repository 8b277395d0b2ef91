package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Base {@link BaseAdapter} implementation allowing an {@link AutoCompleteTextView} to handle and bold relevant part of a
 * list of items.
 * 
 * @see ArrayAdapter
 * 
 * 
 * @param <T> The type of the object to fill the adapter with.
 */
public abstract class BaseBoldArrayAdapter<T> extends BaseAdapter implements Filterable {

    // ============================================================================================================
    // ATTRIBUTES
    // ============================================================================================================

    private Context       mContext;

    /**
     * Layout inflated for each row when no view is recycled.
     */
    private int           mLayoutId;

    /**
     * Zero means the inflated layout root is itself the TextView; see getView.
     */
    private int           mTextViewId;

    private int           mColor   = 0xFF000000;

    /** Most recent prefix in used. */
    private String        mPrefix  = "";

    private List<T>       mObjects;

    /**
     * Full unfiltered list, taken the first time filtering runs and used as the source for every
     * later filter.
     */
    private ArrayList<T>  mOriginalValues;

    private Filter        mFilter;

    // ============================================================================================================
    // CONSTRUCTORS
    // ============================================================================================================

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, int resource, int textViewResourceId, Collection<T> objects) {
        // The collection is copied, so later changes to the caller's collection do not reach this
        // adapter.
        init(context, resource, textViewResourceId, new ArrayList<T>(objects));
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        // Arrays.asList is a fixed-size view backed by the caller's array, so writes to that array
        // show through here.
        init(context, resource, textViewResourceId, Arrays.asList(objects));
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, T[] objects) {
        // The stock single-TextView layout with id 0, so the whole row is the TextView.
        this(context, android.R.layout.simple_list_item_1, 0, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, Collection<T> objects) {
        this(context, android.R.layout.simple_list_item_1, 0, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, int resource, T[] objects) {
        this(context, resource, 0, objects);
    }

    /**
     * Constructor.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    public BaseBoldArrayAdapter(Context context, int resource, Collection<T> objects) {
        this(context, resource, 0, objects);
    }

    /**
     * Initialize this {@link BaseAdapter}.
     * 
     * @param context The activity's context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param textViewResourceId The resource id
     * @param objects The list of elements to be used for this {@link BaseAdapter}.
     */
    private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
        mContext = context;
        mLayoutId = resource;
        // The list is used directly, not copied.
        mObjects = objects;
        mTextViewId = textViewResourceId;
        mColor = CareDroidTheme.getInstance().getPrimaryColor();
    }

    // ============================================================================================================
    // METHODS
    // ============================================================================================================

    /**
     * Set the list of objects to be retrieved from this adapter.
     * 
     * @param objects The list of {@link Object} to store.
     */
    public void setObjects(List<T> objects) {
        // The snapshot in mOriginalValues is dropped, so the next filter is taken from this list.
        mObjects = objects;
        mOriginalValues = null;
        notifyDataSetChanged();
    }

    /**
     * Retrieve this adapter's contextual reference.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Return the position of the specified item in the array.
     * 
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(String item) {
        if (mObjects == null) {
            return -1;
        } else {
            // Matches only an element equal to the given String, so for non-String T this normally
            // gives -1.
            return mObjects.indexOf(item);
        }
    }

    /**
     * Retrieve this adapter's currently used prefix.
     */
    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Return the {@link String} displayed for this {@link Object}.
     * 
     * @param instance The instance to retrieve the matching {@link String}.
     * @return the {@link String} displayed for this {@link Object}.
     */
    public abstract String getValueForItem(T instance);

    // ============================================================================================================
    // OVERRIDE - BaseAdapter
    // ============================================================================================================

    @Override
    public T getItem(int position) {
        // An index past the end gives null instead of throwing; a negative index still throws.
        if (mObjects != null && position < mObjects.size()) {
            return mObjects.get(position);

        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return (mObjects == null) ? 0 : mObjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; parent is passed
            // only to resolve layout params.
            view = CareDroidTheme.createThemedInflater(mContext).inflate(mLayoutId, parent, false);

        } else {
            view = convertView;
        }

        // With no TextView id, the inflated root must be a TextView or this cast fails.
        TextView text = (mTextViewId == 0) ? ((TextView) view) : ((TextView) view.findViewById(mTextViewId));
        // The current prefix is handed over so the matching part of the label can be bolded in
        // mColor.
        text.setText(Formatter.applyBoldSpan(getPrefix(), getValueForItem(getItem(position)), mColor));

        return view;
    }

    // ============================================================================================================
    // OVERRIDE - Filterable
    // ============================================================================================================

    /**
     * Retrieves the content and implemented a contains filtering on the content.
     * 
     */
    private class ContainsFilter extends Filter {

        // ============================================================================================================
        // ATTRIBUTES
        // ============================================================================================================

        @SuppressWarnings("rawtypes")
        private BaseBoldArrayAdapter adapter;

        // ============================================================================================================
        // CONSTRUCTOR
        // ============================================================================================================

        /**
         * {@link Filter} objects do not need to retrieve any specific reference at initialization.
         */
        private ContainsFilter() {
            adapter = BaseBoldArrayAdapter.this;
        }

        // ============================================================================================================
        // OVERRIDE - Filter
        // ============================================================================================================

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is made from mObjects on the first call only, so it holds the full list
            // before any filtering replaced it.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<T>(mObjects);
            }

            if (prefix != null && prefix.length() != 0) {
                // Matching ignores case because both the prefix and every label are lowercased.
                String prefixUpper = prefix.toString().toLowerCase();
                // Saved so getView bolds against the same text that was used to filter.
                adapter.mPrefix = prefixUpper;

                ArrayList<T> values = mOriginalValues;
                int count = values.size();

                // Filtered values in two sub-automatic-sorted list
                ArrayList<T> startResults = new ArrayList<T>();
                ArrayList<T> containsResults = new ArrayList<T>();

                // Test value start sequence by given prefix.
                T element;
                String label;
                for (int i = 0; i < count; ++i) {
                    element = values.get(i);
                    label = getValueForItem(element).toLowerCase();
                    // Labels that start with the prefix rank ahead of labels that only contain it,
                    // and each group keeps the original order. For example, with prefix "an",
                    // ["Diana", "Anna", "Bob"] becomes ["Anna", "Diana"].
                    if (label.startsWith(prefixUpper)) {
                        startResults.add(element);

                    } else if (label.contains(prefixUpper)) {
                        containsResults.add(element);
                    }
                }

                // Puts the "contains" matches after the "starts with" ones.
                startResults.addAll(containsResults);

                results.values = startResults;
                results.count = startResults.size();

            } else {
                // Reset to initial value
                ArrayList<T> list = new ArrayList<T>(mOriginalValues);
                // A fresh copy, so later filter results never share a list with the snapshot.
                results.values = list;
                results.count = list.size();
                // Clearing the prefix removes the bolding for the unfiltered list.
                adapter.mPrefix = "";
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Update objects with filtered one
            mObjects = (List<T>) results.values;
            // An empty result invalidates the data instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();

            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    // ============================================================================================================
    // OVERRIDE - Filterable
    // ============================================================================================================

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // One filter is created lazily and reused, so mOriginalValues and mPrefix are shared
            // by every filter call.
            mFilter = new ContainsFilter();
        }

        return mFilter;
    }
}
