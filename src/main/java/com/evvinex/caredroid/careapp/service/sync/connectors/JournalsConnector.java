/*
 * Synchronizes a person's journal entries and the comments attached to them. Journals are linked
 * by "person_local_id". Creating a journal remotely first handles its media: a pending video is
 * queued with FileTransferService, while a photo is uploaded synchronously as a temporary file
 * whose uuid is stored on the journal before the base create runs. Deleting locally also cancels a
 * pending video upload and removes both temp media paths. syncList runs two passes over the given
 * journals, pending comment deletions first and then new comments, and lifecycle callbacks post
 * JournalsSyncEvent start, finish and failure events keyed by the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.FileTransferService;
import com.evvinex.caredroid.careapp.service.api.JournalApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;

import java.io.File;
import java.util.List;
import java.sql.SQLException;

/**
 * The owner type is Person, so every callback here receives the person whose journals are being
 * synced.
 */
public class JournalsConnector extends BelovedModuleConnector<Journal> {

    private static final String tag = JournalsConnector.class.getSimpleName();

    public JournalsConnector() {
        // Journals are linked to their person by the "person_local_id" column, and false is passed
        // where the medications connector passes TRUE_FLAG.
        super(tag, new JournalApi(), "person_local_id", false);
    }

    @Override
    public final void onSyncStarted(Person model) {
        EventProvider.getBus().post(JournalsSyncEvent.start(model.getLocalId()));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception,
            Journal model) {
        // Nothing to do
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, Journal object) {
        // The exception is rethrown unchanged through sneakyThrow, so a checked exception leaves
        // this method with its original type even though the signature declares none.
        throw sneakyThrow(exception);
    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters parameters,
                            Person model, Journal media) throws SQLException, ClientException, ServerException {
        Person person = model;
        Journal journal = media;
        String imagePath = journal.getPhotoFullUrl();
        String videoPath = journal.getVideoLocalPath();
        // Forward media upload for photo/video
        if (journal.isVideoPendingUpload() && !journal.isDeleted()) {
            // The upload is queued rather than performed here, and it reuses the journal's
            // existing temporary upload uuid.
            FileTransferService.enqueueUpload(context, videoPath, journal.getVideoTemporaryUploadUuid(),
                                              FileTransferService.FileType.VIDEO);
        } else if (!TextUtils.isEmpty(imagePath)) {
            // The photo is uploaded before the journal is created so that the journal can carry
            // the photo's temporary upload uuid in its create request.
            try {
                File file = new File(imagePath);
                TempUploadFile tempUploadFile
                        = TempUploadApi.uploadTempFile(session,
                                TempUploadFile.create(TempUploadFile.Kind.JOURNAL_PHOTO, "image/jpeg"), file);

                // The uuid is set only when the server returned a non-empty one; otherwise the
                // journal is still created, just without a photo reference.
                if (!TextUtils.isEmpty(tempUploadFile.getUuid())) {
                    journal.setPhotoTemporaryUploadUuid(tempUploadFile.getUuid());
                }
            } catch (Exception exception) {
                // Any failure aborts the create for this call. Server errors mark the journal with
                // STATUS_FAILED_TO_UPLOAD_PICTURE, and any other exception returns without
                // recording anything.
                if (exception instanceof ServerException) {
                    ContentProcessor.updateRestStatus(content, Journal.class, journal,
                            exception, RestStatus.STATUS_FAILED_TO_UPLOAD_PICTURE);
                }
                return;
            }
            super.createRemote(context, content, session, parameters, person, journal);
            // The local photo file is removed only after the base create returns normally; if it
            // throws, the file stays on disk.
            journal.deleteTempFile(context, imagePath);
        } else {
            super.createRemote(context, content, session, parameters, person, journal);
        }
    }

    @Override
    public final void deleteLocal(Context context, Content content, Person model,
            Journal slave) throws SQLException {
        Journal journal = slave;
        // The base deletion runs first, so an exception from it leaves the queued upload and the
        // temp files in place.
        super.deleteLocal(context, content, model, journal);
        if (journal.isVideoPendingUpload()) {
            FileTransferService.cancelUpload(context, journal.getVideoTemporaryUploadUuid());
        }
        // Both media paths are passed to deleteTempFile whether or not the journal actually uses
        // them.
        journal.deleteTempFile(context, journal.getVideoLocalPath());
        journal.deleteTempFile(context, journal.getPhotoFullUrl());
    }

    @Override
    public final void syncList(Context context, Content content, Session session, SyncParameters parameters,
                                   Person model, List models) throws SQLException {
        Person person = model;
        // Unchecked cast: the list handed in is expected to contain only Journal instances.
        List<Journal> journals = (List<Journal>) models;
        // One builder serves every query in both passes; the reset() before each where clause
        // keeps the previous journal's conditions from piling up.
        QueryBuilder builder = content.getDao(Comment.class).queryBuilder();
        // First we handle deleted comments
        for (Journal journal : journals) {
            builder.reset();
            // Selects comments flagged deleted that are neither drafts nor being edited, limited
            // to the current journal.
            builder.where().eq("is_deleted", true).
                    and().eq("is_draft", false).
                    and().eq("is_editing", false).
                    and().eq("journal_entry_local_id", journal.getLocalId());
            List<Comment> deletedComments = content.getDao(Comment.class).query(builder.prepare());
            if (deletedComments != null) {
                for (Comment comment : deletedComments) {
                    // A new or dirty comment with no server id was never created remotely, so it
                    // is deleted locally without any request.
                    if ((comment.isNew() || comment.isDirty()) && TextUtils.isEmpty(comment.getId())) {
                        // The comment was never created on the server, delete locally
                        content.getDao(Comment.class).delete(comment);
                    } else {
                        // try to delete the comment on the server
                        try {
                            // The local row is removed only after the server delete returns
                            // normally.
                            JournalApi.deleteComment(session, person, journal, comment);
                            // Delete the comment
                            content.getDao(Comment.class).deleteById(Long.valueOf(comment.getLocalId()));
                        } catch (Exception exception) {
                            // UnknownServerException and NotFoundException both drop the local
                            // comment, so it is not queried again on the next sync. Any other
                            // error keeps the row and records STATUS_SERVER_ERROR on it.
                            if (exception instanceof UnknownServerException) {
                                content.getDao(Comment.class).deleteById(Long.valueOf(comment.getLocalId()));
                            } else if (exception instanceof NotFoundException) {
                                content.getDao(Comment.class).deleteById(Long.valueOf(comment.getLocalId()));
                            } else {
                                ContentProcessor.updateRestStatus(content, Comment.class, comment,
                                        exception, RestStatus.STATUS_SERVER_ERROR);
                            }
                        }
                    }
                }
            }
        }
        // Then we handle new comments
        for (Journal journal : journals) {
            builder.reset();
            // The second pass selects comments flagged new, again excluding drafts and comments
            // being edited. It starts only after every journal's deletions have been processed.
            builder.where().eq("is_new", true).
                    and().eq("is_draft", false).
                    and().eq("is_editing", false).
                    and().eq("journal_entry_local_id", journal.getLocalId());
            List<Comment> newComments = content.getDao(Comment.class).query(builder.prepare());
            if (newComments != null) {
                for (Comment comment : newComments) {
                    try {
                        JournalApi.postComment(session, person, journal, comment);
                        // Once posted, the local new comment row is deleted.
                        content.getDao(Comment.class).deleteById(Long.valueOf(comment.getLocalId()));
                    } catch (Exception exception) {
                        // The journal no longer exists on the server, so an entity-gone event is
                        // posted and both the comment and its journal are deleted locally.
                        if (exception instanceof NotFoundException) {
                            // Journal no longer exists on the server
                            String message = context.getString(R.string.module_journal_sync_comments_modification_discards);
                            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));

                            // Delete the comment
                            content.getDao(Comment.class).deleteById(Long.valueOf(comment.getLocalId()));
                            content.getDao(Journal.class).deleteById(Long.valueOf(comment.getJournalLocalId()));
                            // continue skips the status update below, because the comment row was
                            // just deleted.
                            continue;
                        } else if (exception instanceof UnprocessableEntityException) {
                            // Mark comment as draft
                            UpdateBuilder commentUpdateBuilder
                                    = content.getDao(Comment.class).updateBuilder();
                            // On a 422 the row is flagged as a draft through an update keyed on
                            // "_id", which keeps it out of later new-comment queries. The status
                            // update below still runs for it.
                            commentUpdateBuilder.updateColumnValue("is_draft", true).
                                    where().
                                    eq("_id", comment.getLocalId());
                            content.getDao(Comment.class).update(commentUpdateBuilder.prepare());
                        }
                        // Reached for the 422 case and for every failure other than
                        // NotFoundException; the comment is left with STATUS_SERVER_ERROR.
                        ContentProcessor.updateRestStatus(content, Comment.class, comment,
                                exception, RestStatus.STATUS_SERVER_ERROR);
                    }
                }
            }
        }
    }

    @Override
    public final void onSyncFailed(Person model, Exception exception) {
        Person person = model;
        // The message names the person local id, and the CareAppException keeps the original
        // exception as its cause.
        EventProvider.getBus().post(JournalsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the journals for the id=" + person.getLocalId(),
                                    exception)));
    }

    @Override
    public final void onSyncFinished(Person model) {
        Person person = model;
        // Notify that content synchronization is done
        EventProvider.getBus().post(JournalsSyncEvent.finish(person.getLocalId()));
    }

    // Rethrows the exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the throwable is rethrown exactly
        // as it was. The method never returns normally, and its RuntimeException return type only
        // lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
