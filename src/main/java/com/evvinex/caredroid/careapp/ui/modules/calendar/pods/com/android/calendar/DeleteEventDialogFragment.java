/*
 * Asks the user to confirm deleting one event id while loading that event, so the confirm button
 * can pass the whole CalendarEvent to the Callback. newInstance stores the id in the arguments,
 * and onCreateDialog builds the dialog and starts the loader. onCreateLoader queries by that id,
 * and onLoadFinished restores the event from the first row and puts its title on the dialog. Until
 * the load has finished, confirming does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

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
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Asks to confirm the deletion of a single event (or of a whole series), and loads the event so
 * the answer carries it.
 */
public class DeleteEventDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = DeleteEventDialogFragment.class.getSimpleName();

    /**
     * The loader id and the argument key are built by Authorities from TAG.
     */
    private static final int EVENT_LOADER_ID = Authorities.loaderId(TAG, "eventLoaderId");

    private static final String KEY_EVENT_ID = Authorities.keyName(TAG, "eventId");

    /**
     * Null until onLoadFinished has read a row; the confirm handler checks it.
     */
    private CalendarEvent mCalendarEvent;

    /**
     * Never null, because setCallback swaps null for Fallback, which only logs a warning.
     */
    private Callback mCallback = Fallback.INSTANCE;

    public static DeleteEventDialogFragment newInstance(long eventId) {
        final DeleteEventDialogFragment fragment = new DeleteEventDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(KEY_EVENT_ID, eventId);
        // Retained so the loaded event and the callback survive a rotation.
        fragment.setRetainInstance(true);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A non-empty placeholder title makes AlertDialog create its title area, so the event
        // title set later in onLoadFinished can appear there.
        builder.setTitle(" ");
        builder.setMessage(R.string.module_calendar_dialog_delete_event_message);
        builder.setPositiveButton(R.string.module_calendar_dialog_delete_event_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to delete until the event has loaded.
                if (mCalendarEvent != null) {
                    mCallback.onDeleteEventAsked(mCalendarEvent);
                }
            }
        });
        // Cancel has no listener; the button only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // Started once the dialog exists; initLoader reuses a loader already registered under this
        // id rather than starting a new query.
        getLoaderManager().initLoader(EVENT_LOADER_ID, null, this);
        return dialog;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // Any other id gets null.
        return id == EVENT_LOADER_ID ? CalendarEventsQuery.getInstance().createLoader(getActivity(), getArguments().getLong(KEY_EVENT_ID)) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        final Cursor cursor = (Cursor) result.data;
        // A missing, closed or empty cursor leaves mCalendarEvent as it was, so confirm stays
        // without effect.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            mCalendarEvent = CalendarEventsQuery.restore(getActivity(), cursor);
            // The dialog may not exist yet, or may be gone, when the result arrives.
            if (getDialog() != null) {
                getDialog().setTitle(mCalendarEvent.getTitle());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onDeleteEventAsked(CalendarEvent calendarEvent) {
            Log.w(TAG, "Fallback: onDeleteEventAsked()");
        }
    }

    public interface Callback {

        void onDeleteEventAsked(CalendarEvent calendarEvent);
    }
}
