/*
 * Builds ORMLite queries for notes and pairs each note with its author's contact. buildNotesQuery
 * lists a person's notes, while buildNoteViewQuery and getPreparedNoteViewQuery select the single
 * note named by a URI. getExpandedNoteResults and getExpandedNote look up the first contact whose
 * contact_for_person_id equals the note's author id and wrap note and contact in an ExpandedNote.
 * Failures while building a query throw RuntimeException, while failed lookups are filed as bug
 * reports and give partial or null results.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Queries used to load notes and their authors.
 */
public class NoteQuery {
    private static final String TAG = NoteQuery.class.getSimpleName();

    /**
     * Expects data.data to hold an ArrayList of Note; a null or empty list gives an empty result.
     * On an SQL error, notes already paired are kept and the rest are dropped after the bug
     * report.
     */
    protected static AdapterResult getExpandedNoteResults(final LoaderResult data) {
        final AdapterResult<ExpandedNote> results = new AdapterResult<>();
        final Content sContent = Content.getInstance();
        Contact contact;
        try {
            final ArrayList<Note> notes = (ArrayList<Note>) data.data;

            final QueryBuilder<Contact, Long> contactSubQuery = ((ContactDao) sContent.getDao(Contact.class)).queryBuilder();
            if (notes != null && notes.size() > 0) {
                for (Note n : notes) {
                    // Runs one query per note; if the author has no contact, contact is null and
                    // the note is still added.
                    contact = contactSubQuery.where().eq("contact_for_person_id", n.getAuthorId()).queryForFirst();
                    results.add(new ExpandedNote(n, contact));
                }
            }
        } catch (final SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to build the expanded notes list", e);
        }
        return results;
    }

    protected static ExpandedNote getExpandedNote(final Note note) {
        final Content sContent = Content.getInstance();

        // Stays null when no contact matches or the lookup fails, so ExpandedNote may receive a
        // null contact.
        Contact contact = null;
        final QueryBuilder<Contact, Long> contactSubQuery = ((ContactDao) sContent.getDao(Contact.class)).queryBuilder();
        try {
            contact = contactSubQuery.where().eq("contact_for_person_id", note.getAuthorId()).queryForFirst();
        } catch (final SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to build the expanded note.", e);
        }

        return new ExpandedNote(note, contact);
    }

    /**
     * Filters on the person's local id and the note's local id, both taken from the URI, and
     * excludes deleted notes.
     */
    protected static QueryBuilder<Note, Long> buildNoteViewQuery(final Content content, final Uri uri) {
        final long linkedPersonId = ModuleUri.getPersonId(uri);
        final long localId = ModuleUri.getEntityId(uri);
        QueryBuilder<Note, Long> queryBuilder = null;
        try {
            queryBuilder = ((NoteDao) content.getDao(Note.class)).queryBuilder();
            queryBuilder.where()
                    .eq("person_local_id", linkedPersonId)
                    .and()
                    .eq("_id", localId)
                    .and()
                    .eq("is_deleted", false)
                    .queryForFirst();
            return queryBuilder;
        } catch (final SQLException e) {
            // SQL failures while building the query are rethrown as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null after reporting when preparing fails, so callers must handle null.
     */
    protected static PreparedQuery<Note> getPreparedNoteViewQuery(final QueryBuilder<Note, Long> queryBuilder) {
        PreparedQuery<Note> ret = null;
        try {
            ret = queryBuilder.prepare();
        } catch (final SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to build note prepared query", e);
        }
        return ret;
    }

    /**
     * Create the SQL query to retrieve all non-deleted notes for the given person. Notes are sorted by date in
     * reverse chronology (ie older notes after newer ones).
     *
     * @param uri Uri of selected person.
     * @return Query to retrieve all the non-deleted notes for the given person.
     */
    protected static PreparedQuery<Note> buildNotesQuery(final Content content, final Uri uri) {
        final long linkedProfileId = ModuleUri.getPersonId(uri);
        QueryBuilder<Note, Long> queryBuilder = null;
        try {
            queryBuilder = ((NoteDao) content.getDao(Note.class)).queryBuilder();
            // Sorts by created_at descending, then by updated_at descending; of two notes created
            // at the same moment, the one updated more recently comes first.
            queryBuilder.orderBy("created_at", false).orderBy("updated_at", false)
                    .where()
                    .eq("person_local_id", linkedProfileId)
                    .and()
                    .eq("is_deleted", false);
            return queryBuilder.prepare();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Typed list handed to adapters; it adds nothing to ArrayList.
     */
    protected static final class AdapterResult<T> extends ArrayList<T> {
    }
}
