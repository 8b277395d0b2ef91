/*
 * Builds a dialog with a search field above a list of time zones; each change of the text reloads
 * the list through loadZones, and a tap hands the tapped zone to the listener and closes the
 * dialog. The zone id in the arguments is put first in the list and used as the title. The adapter
 * is shared by the text watcher and the click handler, so both rely on onCreateDialog having run
 * first.
 */
package com.evvinex.caredroid.pods.timezonepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog listing the time zones by offset, filtered by what the user types; the current zone
 * ({@link #BUNDLE_TIME_ZONE} of the arguments) comes first. A tap picks a zone.
 */
public class TimeZonePickerDialog extends PatchedDialogFragment implements AdapterView.OnItemClickListener {

    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";

    /**
     * Told of the zone picked.
     */
    public interface OnTimeZoneSetListener {
        void onTimeZoneSet(TimeZoneInfo tzi);
    }

    private OnTimeZoneSetListener mListener;
    private ArrayAdapter<TimeZoneInfo> mAdapter;

    public TimeZonePickerDialog() {
    }

    /**
     * The arguments set here are what onCreateDialog reads for the current zone id.
     */
    public static TimeZonePickerDialog newInstance(final Bundle args) {
        final TimeZonePickerDialog dialog = new TimeZonePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTimeZoneSetListener(final OnTimeZoneSetListener listener) {
        mListener = listener;
    }

    /**
     * @return the zones whose id or name holds this text (all for an empty text), by offset; the
     * current zone first.
     */
    static List<TimeZoneInfo> loadZones(final String filter, final String currentTzId, final long now) {
        final List<TimeZoneInfo> zones = new ArrayList<>();
        TimeZoneInfo current = null;
        // A null filter means no filtering; trimming and lowercasing make the match ignore case
        // and surrounding blanks.
        final String query = filter == null ? "" : filter.trim().toLowerCase(Locale.getDefault());
        for (String id : TimeZone.getAvailableIDs()) {
            // Only the region/city zones: the raw offsets and legacy aliases are left out.
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
                continue;
            }
            final TimeZoneInfo info = new TimeZoneInfo(TimeZone.getTimeZone(id), now);
            // A zone stays if its id, with underscores read as spaces, or its display name holds
            // the query; "new york" matches "America/New_York".
            if (!query.isEmpty() && !id.toLowerCase(Locale.getDefault()).replace('_', ' ').contains(query)
                    && !info.mDisplayName.toLowerCase(Locale.getDefault()).contains(query)) {
                continue;
            }
            // The current zone is kept out of the sort so it can go to index 0; if the filter
            // drops it or the id is not listed, it does not show at all.
            if (id.equals(currentTzId)) {
                current = info;
            } else {
                zones.add(info);
            }
        }
        // Ordered by offset, then by id, through TimeZoneInfo.compareTo.
        Collections.sort(zones);
        if (current != null) {
            zones.add(0, current);
        }
        return zones;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Without arguments the id is null: no zone is put first and the title falls back to the
        // string resource.
        final String currentTzId = getArguments() != null ? getArguments().getString(BUNDLE_TIME_ZONE) : null;
        final LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getActivity());
        search.setHint(R.string.time_zone_picker_search_hint);
        search.setSingleLine(true);
        root.addView(search);
        final ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                loadZones(null, currentTzId, System.currentTimeMillis()));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // A height of 0 with weight 1 lets the list take the space left under the search field.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each change rebuilds the list from every available id at the time now, not from
                // the list already shown.
                mAdapter.clear();
                mAdapter.addAll(loadZones(s.toString(), currentTzId, System.currentTimeMillis()));
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(currentTzId) ? getString(R.string.time_zone_picker_title) : currentTzId)
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The zone is read from the adapter, so the position refers to the filtered list as shown;
        // the dialog is dismissed whether or not a listener is set.
        if (mListener != null) {
            mListener.onTimeZoneSet(mAdapter.getItem(position));
        }
        dismiss();
    }
}
