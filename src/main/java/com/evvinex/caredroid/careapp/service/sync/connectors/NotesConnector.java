/*
 * Adapts the beloved-scoped module connector to notes and turns its lifecycle callbacks into note
 * sync events, each keyed by the beloved's local id. The base class drives the sync itself. This
 * class supplies the notes API, the column that ties a note to its person, and reactions to start,
 * finish, failure and per-entity errors. An update rejected because the server no longer has the
 * note is reported as an entity-gone event with a localized message. Other update errors and all
 * create errors post nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.NotesApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class NotesConnector extends BelovedModuleConnector<Note> {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = NotesConnector.class.getSimpleName();


    // ===========================================================
    // Constructors
    // ===========================================================

    public NotesConnector() {
        // The tag, the notes API, the person_local_id column that links each note to its beloved,
        // and the flag false are handed to the base connector.
        super(TAG, new NotesApi(), "person_local_id", false);
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public final void onSyncStarted(final Person beloved) {
        // The beloved's local id lets listeners tell which person's notes are syncing.
        EventProvider.getBus().post(NotesSyncEvent.start(beloved.getLocalId()));
    }

    @Override
    public final void onSyncFinished(final Person beloved) {
        EventProvider.getBus().post(NotesSyncEvent.finish(beloved.getLocalId()));
    }

    @Override
    public final void onSyncFailed(final Person beloved, final Exception exception) {
        Person person = beloved;
        // The original exception is kept as the cause, so the listener gets both the note-specific
        // message and the underlying failure.
        EventProvider.getBus().post(NotesSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the note for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public final void onUpdateError(final Context context, final Content content, final Exception exception, final Note entity) {
        // Only NotFoundException is reported; any other exception type posts no event from this
        // callback.
        if (exception instanceof NotFoundException) {
            // The text comes from string resources, so the entity-gone event carries a message in
            // the device language.
            final String message = context.getString(R.string.module_note_viewer_has_been_already_discards);
            EventProvider.getBus().post(
                    SyncEvent.entityGone(new CareAppException(message)));
        }
    }

    /**
     * Create failures for notes produce no event.
     */
    @Override
    public final void onCreateError(final Context context, final Content content, final Exception exception,
                                     final Note baseCachedModel) {

    }


}
