/*
 * Asks whether an action on a recurring calendar event should apply to the whole series or to one
 * occurrence, using caller-supplied labels for the two buttons. newInstance stores the event id,
 * the two label resources and an opaque user bundle as arguments; onCreateDialog builds the dialog
 * and starts a loader that reads the event through CalendarEventsQuery. When the load finishes,
 * the event is kept and its title is shown, and either button passes that event plus the user
 * bundle to the Callback. A button tapped before the load completes passes a null event.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class CustomRecurrentEventDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = CustomRecurrentEventDialogFragment.class.getSimpleName();
    // Loader IDs
    private static final int EVENT_LOADER_ID = Authorities.loaderId(TAG, "eventLoaderId");

    // Arguments
    private static final String KEY_EVENT_ID = Authorities.keyName(TAG, "eventId");
    private static final String KEY_ALL_STRING_RES_ID = Authorities.keyName(TAG, "allStringResId");
    private static final String KEY_ONE_STRING_RES_ID = Authorities.keyName(TAG, "oneStringResId");
    private static final String KEY_USER_ARGS = Authorities.keyName(TAG, "userArgs");

    /**
     * Null until onLoadFinished restores it from the first cursor row.
     */
    CalendarEvent mCalendarEvent;
    /**
     * Never null: setCallback swaps null for the logging Fallback, so a click with no listener set
     * only logs a warning.
     */
    Callback mCallback = Fallback.INSTANCE;

    public static CustomRecurrentEventDialogFragment newInstance(long eventId, int allStringResId, int oneStringResId,
                                                                 Bundle userArgs) {
        // Create
        CustomRecurrentEventDialogFragment fragment = new CustomRecurrentEventDialogFragment();

        // Args
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_EVENT_ID, eventId);
        arguments.putInt(KEY_ALL_STRING_RES_ID, allStringResId);
        arguments.putInt(KEY_ONE_STRING_RES_ID, oneStringResId);
        arguments.putBundle(KEY_USER_ARGS, userArgs);
        // Retaining the instance keeps the callback and the loaded event across configuration
        // changes, since neither is stored in the arguments.
        fragment.setRetainInstance(true);
        fragment.setArguments(arguments);

        // OK
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Listener
        builder.setPositiveButton(getString(getAllStringResId()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mCallback.onAllAsked(mCalendarEvent, getUserArgs());
            }
        });
        builder.setNegativeButton(getString(getOneStringResId()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mCallback.onOneAsked(mCalendarEvent, getUserArgs());
            }
        });

        // Config
        builder.setMessage(getString(R.string.custom_recurrent_event_description));
        // A non-empty placeholder title is set when the dialog is built; onLoadFinished replaces
        // it with the event's title once the event is loaded.
        builder.setTitle(" ");

        // Create
        AlertDialog dialog = builder.create();

        // Load data
        getLoaderManager().initLoader(EVENT_LOADER_ID, null, this);

        // OK
        return dialog;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        new StringBuilder("onCreateLoader(): loader id=").append(id);
        // Create loader by id
        Loader loader = null;
        // Any other id yields null, since this fragment starts only the event loader.
        if (id == EVENT_LOADER_ID) {
            CalendarEventsQuery query = CalendarEventsQuery.getInstance();
            loader = query.createLoader(getActivity(), getEventId());
        }
        // OK
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());

        Cursor cursor = (Cursor) result.data;
        if (cursor != null) {
            // Only the first row is read; an empty or null cursor leaves mCalendarEvent unchanged.
            if (cursor.moveToFirst() && !cursor.isClosed()) {
                // Update UI
                int id = loader.getId();
                if (id == EVENT_LOADER_ID) {
                    mCalendarEvent = CalendarEventsQuery.restore(getActivity(), cursor);

                    // getDialog is null if the result arrives when no dialog exists; in that case
                    // the event is still kept but no title is set.
                    if (getDialog() != null) {
                        getDialog().setTitle(mCalendarEvent.getTitle());
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * These getters read the values newInstance stored; a fragment created without newInstance has
     * no arguments, and getArguments then returns null.
     */
    private long getEventId() {
        return getArguments().getLong(KEY_EVENT_ID);
    }

    private int getAllStringResId() {
        return getArguments().getInt(KEY_ALL_STRING_RES_ID);
    }

    private int getOneStringResId() {
        return getArguments().getInt(KEY_ONE_STRING_RES_ID);
    }

    final Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    /**
     * Null-object callback that stays in place until setCallback is given a real one.
     */
    private static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public final void onAllAsked(CalendarEvent calendarEvent, Bundle userArgs) {
            Log.w(TAG, "Fallback : onAllAsked()");
        }

        @Override
        public final void onOneAsked(CalendarEvent calendarEvent, Bundle userArgs) {
            Log.w(TAG, "Fallback : onOneAsked()");
        }
    }

    public interface Callback {

        public void onAllAsked(CalendarEvent calendarEvent, Bundle userArgs);

        public void onOneAsked(CalendarEvent calendarEvent, Bundle userArgs);
    }
}
