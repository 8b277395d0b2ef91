/*
 * Builds a dialog that proposes a one-hour event at the hour of the time picked. newInstance()
 * converts the time to the calendar time zone, drops its minutes and seconds, and stores that
 * start with the person's uri in the arguments. onCreateDialog() shows the start, and the positive
 * button asks the module callback to open an add action for that person in the calendar module.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Offers to add an event at the time picked in a calendar view: it starts on the hour picked and
 * lasts one hour. Confirming opens the event editor with that slot.
 */
public class CreateEventDialogFragment extends PatchedDialogFragment {

    public static final String TAG = CreateEventDialogFragment.class.getSimpleName();

    private static final String KEY_URI = Authorities.keyName(TAG, "uri");
    private static final String KEY_START_MILLIS = Authorities.keyName(TAG, "startMillis");

    /**
     * Never null: setCallback replaces null with the fallback, so a click can always call it.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static CreateEventDialogFragment newInstance(Uri uri, Time time) {
        final CreateEventDialogFragment fragment = new CreateEventDialogFragment();
        // The time is reset in the calendar's zone, so the hour kept is the hour there; 14:37:20
        // becomes 14:00:00.
        final Time start = new Time(Calendars.getTimeZone());
        start.set(time.toMillis(true));
        start.minute = 0;
        start.second = 0;
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_URI, uri);
        arguments.putLong(KEY_START_MILLIS, start.normalize(true));
        // Retained, with the start kept in the arguments, so the proposed slot survives a
        // configuration change.
        fragment.setRetainInstance(true);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured by the click listener, so the editor gets the same start that the message
        // shows.
        final long startMillis = getArguments().getLong(KEY_START_MILLIS);
        final String when = DateUtils.formatDateTime(getActivity(), startMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.module_calendar_create_event_title);
        builder.setMessage(getString(R.string.module_calendar_create_event_message, when));
        builder.setPositiveButton(R.string.module_calendar_create_event_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCreateEventAsked(startMillis);
            }
        });
        // Cancel has no listener: the dialog closes and nothing is asked.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private void onCreateEventAsked(long startMillis) {
        // A 14:00 start ends at 15:00.
        final long endMillis = startMillis + DateUtils.HOUR_IN_MILLIS;
        // Packs the new slot into action parameters for the editor.
        final String parameters = CalendarEditFragment.SelectedEventInfos.create(-1L, startMillis, startMillis, endMillis, false).toActionParameters();
        final Uri uri = getArguments().getParcelable(KEY_URI);
        mCallback.onModuleActionAsked(ModuleUri.performActionAdd(parameters).forPerson(uri).on("calendar").build());
    }
}
