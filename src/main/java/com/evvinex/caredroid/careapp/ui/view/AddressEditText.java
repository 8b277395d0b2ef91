/*
 * An address entry field that autocompletes through a Places API lookup. The inner adapter creates
 * one AddressFilter on first use and stores it in the outer mFilter, which filter() also uses to
 * run queries. The filter works on a background thread and publishes its matches back into the
 * adapter. Input of one or two characters is answered from addresses passed to addToCache; longer
 * input goes to the remote API when a key, quota and connection are all present. Every non-empty
 * result list gets a trailing blank item that the adapter draws as a disabled powered-by-Google
 * row, and mPrefix is shared between the filter and the adapter's getPrefix.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.google.AutocompleteAddress;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResult;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.PlacesApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseBoldArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressEditText extends ClearEditText {

    public static final String TAG = AddressEditText.class.getSimpleName();
    private AddressAdapter mAdapter;

    /**
     * Cleared once the API answers OVER_QUERY_LIMIT; nothing in this class sets it back to true,
     * so later long queries skip the network for this view's lifetime.
     */
    private boolean mQuotaRemaining = true;
    private String mKey;
    /**
     * Keyed by address id, so adding the same id again replaces the earlier entry.
     */
    private Map<String, AutocompleteAddress> mCachedResults;
    /**
     * Holds the text up to the caret from the latest filter pass; empty input resets it to an
     * empty string.
     */
    String mPrefix = "";
    private InfoSuggestion mLocationBias;
    /**
     * Null until the adapter's getFilter first runs, and filter() does nothing before then.
     */
    private Filter mFilter;

    public AddressEditText(Context context) {
        super(context);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        CareDroidTheme.createInstanceForEditMode(this);
        mKey = AccountServiceHelper.getApiKey(getContext());
        mAdapter = new AddressAdapter(getContext());
        mCachedResults = new HashMap<String, AutocompleteAddress>();
        // A threshold of 1 lets a single character start filtering, which the cache branch then
        // serves.
        setThreshold(1);
        setAdapter(mAdapter);
    }

    @Override
    public AddressAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected Filter getFilter() {
        return mAdapter.getFilter();
    }

    @Override
    public String getTrimmedText() {
        return ClearEditText.getTrimmedText(this);
    }

    /**
     * Empty text is skipped here, whereas the filter itself would treat it by resetting mPrefix
     * and returning no rows.
     */
    public void filter(String text, Filter.FilterListener listener) {
        if (mFilter != null && !TextUtils.isEmpty(text)) {
            mFilter.filter(text, listener);
        }
    }

    public void addToCache(AutocompleteAddress address) {
        mCachedResults.put(address.getId(), address);
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    public void setLocationBias(final InfoSuggestion outSuggestion) {
        mLocationBias = outSuggestion;
    }


    public class AddressAdapter extends BaseBoldArrayAdapter<AutocompleteAddress> {

        public AddressAdapter(Context context) {
            // Starts with an empty array; items arrive only through setObjects, called from
            // publishResults.
            super(context, R.layout.autocomplete_result_item, R.id.result_text, new AutocompleteAddress[] {});
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the trailing logo row is disabled, which is why areAllItemsEnabled reports
            // false.
            return !isGoogleLogo(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isGoogleLogo(position)) {
                if (convertView == null) {
                    final LayoutInflater themedInflater = CareDroidTheme.createThemedInflater(getContext());
                    convertView = themedInflater.inflate(R.layout.simple_list_item_image, parent, false);
                }

                final ImageView logoImageView = ((ImageView) convertView.findViewById(android.R.id.icon));
                logoImageView.setImageResource(R.drawable.powered_by_google);
            } else {
                convertView = super.getView(position, convertView, parent);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Adds view type 1 for the logo row, so a recycled row is only handed back to the same
            // layout.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isGoogleLogo(position)) {
                return 1;
            }

            return 0;
        }

        @Override
        public void setObjects(List<AutocompleteAddress> objects) {
            super.setObjects(objects);
        }

        @Override
        public String getPrefix() {
            return mPrefix;
        }

        private boolean isGoogleLogo(int position) {
            // Treats the last position as the logo, which relies on performFiltering appending the
            // blank item to every non-empty list.
            return position == (getCount() - 1);
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new AddressFilter();
            }
            return mFilter;
        }

        @Override
        public String getValueForItem(AutocompleteAddress autocompleteAddress) {
            return autocompleteAddress.getDescription();
        }
    }

    private class AddressFilter extends Filter {

        private final PlacesApi placesApi;

        private AddressFilter() {
            super();
            placesApi = new PlacesApi();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            boolean doLoad = true;
            List<AutocompleteAddress> matches = new ArrayList<AutocompleteAddress>();

            // Three cases: empty input yields no rows, under three characters sorts the cache, and
            // longer input queries the API.
            if (TextUtils.isEmpty(constraint)) {
                mPrefix = "";
            } else if (constraint.length() < 3) {
                final int endSelection = Math.min(getSelectionEnd(), constraint.length());
                // Clamping to the constraint length keeps the prefix within the filtered text; for
                // example, a caret at 5 on the input "ma" gives 2.
                mPrefix = getText().toString().substring(0, endSelection);
                matches.addAll(mCachedResults.values());
                // Orders cached results by how early the prefix appears in their description.
                Collections.sort(matches, new Comparator<AutocompleteAddress>() {

                    @Override
                    public int compare(AutocompleteAddress lvalue, AutocompleteAddress rvalue) {
                            // Despite the names, lindex holds the match position in rvalue and
                            // rindex the one in lvalue, so rindex - lindex sorts ascending by
                            // where the prefix appears, and a missing prefix counts as
                            // Integer.MAX_VALUE, last. The prefix "ma" puts "Main St" (0) before
                            // "Rue Mars" (4). Both values are non-negative, so the subtraction
                            // cannot overflow.
                            int lindex = rvalue.getDescription().toLowerCase().indexOf(mPrefix.toLowerCase());
                            int rindex = lvalue.getDescription().toLowerCase().indexOf(mPrefix.toLowerCase());

                            if (-1 == lindex) {
                                lindex = Integer.MAX_VALUE;
                            }
                            if (-1 == rindex) {
                                rindex = Integer.MAX_VALUE;
                            }
                            return rindex - lindex;
                    }
                });
            } else {
                doLoad &= !TextUtils.isEmpty(mKey);
                doLoad &= mQuotaRemaining;
                // Any false condition leaves matches empty, so the list shows nothing rather than
                // falling back to cached results.
                doLoad &= NetworkController.getInstance().isConnected();
                if (doLoad) {
                    final String address = constraint.toString();
                    final int endSelection = Math.min(getSelectionEnd(), constraint.length());
                    mPrefix = getText().toString().substring(0, endSelection);
                    try {
                        final AutocompleteResult result =
                                placesApi.autocompleteWithBias(address, mKey, endSelection, mLocationBias);
                        // The status is read before the predictions, so the quota flag updates
                        // even when the result has no predictions.
                        mQuotaRemaining = !"OVER_QUERY_LIMIT".equals(result.getStatus());
                        final List<AutocompleteAddress> predictions = result.getPredictions();
                        if (predictions != null) {
                            for (final AutocompleteAddress place : predictions) {
                                if (mCachedResults.containsKey(place.getId())) {
                                    // Each cached prediction is inserted at the front, so cached
                                    // ones end up in reverse arrival order: predictions A, B, C
                                    // with B and C cached give C, B, A.
                                    matches.add(0, place);
                                } else {
                                    matches.add(place);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure is only logged; predictions added before it still reach the
                        // list.
                        Log.w(TAG, "Could not autocomplete address", e);
                    }
                }
            }

            if (!matches.isEmpty()) {
                // This blank sentinel becomes the logo row; an empty list gets none, so a lone
                // logo never appears.
                matches.add(new AutocompleteAddress());
            }

            final FilterResults searchResults = new FilterResults();
            searchResults.values = matches;
            searchResults.count = matches.size();
            return searchResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Replaces the adapter's items, on the UI thread, with the list built in
            // performFiltering.
            mAdapter.setObjects((List<AutocompleteAddress>) results.values);
        }

        @Override
        public CharSequence convertResultToString(Object result) {
            // A chosen row puts its address description into the field.
            return mAdapter.getValueForItem((AutocompleteAddress) result);
        }

    }

}
