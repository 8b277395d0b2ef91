/*
 * Sends pending invitations to the server in one pass. It flags every Invitation row as
 * processing, posts a start event, then queries invitations of type 1 that are new and are not
 * dirty, draft or being edited, and sends each one through BelovedsApi. A sent invitation is
 * deleted locally, and so is one the server reports as not found. An unprocessable response turns
 * the invitation back into a draft that carries the server's error text. The processing flag is
 * cleared on all rows in the finally block, after success or failure.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;
import java.sql.SQLException;

/**
 * This class is responsible for:
 * <ul>
 * <li>syncing beloved helpers all at once</li>
 * </ul>
 */
public class BelovedHelperConnector extends BaseConnector {

    /**
     * Used as the tag when a failure is passed to handleSyncException.
     */
    private static final String className = BelovedHelperConnector.class.getSimpleName();

    public BelovedHelperConnector() {
        super(false);
    }

    /**
     * parameters and model are not read; every run covers all matching invitations.
     */
    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters parameters, Object model, SyncResult result) throws SQLException {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "BelovedHelperConnector:sync()");
        }

        // Created outside the try so the finally block can reuse it to clear the flag.
        final UpdateBuilder<Invitation, Long> builder = content.getDao(Invitation.class).updateBuilder();
        try {
            // Query for the not yet delivered information ...
            final QueryBuilder<Invitation, Long> queryBuilder = content.getDao(Invitation.class).queryBuilder();

            // Set as currently 'processing'
            builder.reset();
            // No where clause is set, so this marks every Invitation row, not only the ones sent
            // below.
            builder.updateColumnValue("rest_processing", true);
            content.getDao(Invitation.class).update(builder.prepare());

            // The same fixed id 0L is used for the start, finish and failed events.
            EventProvider.getBus().post(InvitationsSyncEvent.start(0L));

            // Find the new incoming invitations to be delivered ...
            queryBuilder.where().
                    eq("invitation_type", 1).and()
                    .eq("is_new", true).and()
                    .eq("is_dirty", false).and()
                    .eq("is_draft", false).and()
                    .eq("is_editing", false);
            final List<Invitation> invitations = content.getDao(Invitation.class).query(queryBuilder.prepare());

            if (invitations != null) {
                for (final Invitation invitation : invitations) {
                    // Each invitation has its own try block, so one failure does not stop the
                    // rest.
                    try {
                        BelovedsApi.sendInvitation(session, invitation);

                        // If successfully posted to the API, delete from the content
                        content.getDao(Invitation.class).deleteById(invitation.getLocalId());

                    } catch (Exception e) {
                        // Every failure is logged, but only a ServerException gets further
                        // handling. Other errors leave the row unchanged, so it matches the query
                        // again on the next run.
                        BelovedModuleConnector.logException(e);
                        // Process rest errors
                        if (e instanceof ServerException) {
                            ServerException ex = (ServerException) e;
                            if (ex instanceof NotFoundException) {
                                content.getDao(Invitation.class).deleteById(invitation.getLocalId());
                                // continue skips updateRestStatus because the row no longer
                                // exists.
                                continue;
                            } else if (ex instanceof UnprocessableEntityException) {
                                // Marking it a draft keeps it out of the query above, which
                                // requires is_draft=false, until the flag is cleared.
                                invitation.setContent(ex.getStatus().getErrorsAsString());
                                invitation.setIsDraft(true);
                                content.getDao(Invitation.class).update(invitation);
                            }

                            // Reached for every server error except not-found, including the
                            // unprocessable case after the draft update.
                            ContentProcessor.updateRestStatus(content, Invitation.class, invitation, e, RestStatus.STATUS_SERVER_ERROR);
                        }
                    }
                }
            }

            // Posted even when individual invitations failed, since those errors are caught inside
            // the loop.
            EventProvider.getBus().post(InvitationsSyncEvent.finish(0L));

        } catch (Exception e) {
            // Reached only for failures outside the per-invitation handling, such as the flag
            // update, the query or the error handling inside the loop.
            EventProvider.getBus().post(InvitationsSyncEvent.failed(0L, new CareAppException("Error while synchronizing invitations.", e)));
            BelovedModuleConnector.logException(e);
            CareAppException.handleSyncException(context, className, "Error while synchronizing invitations.", e, result);

        } finally {
            // Remove processing marker
            builder.reset();
            // A failure of this update is not caught and leaves sync2 as an SQLException.
            builder.updateColumnValue("rest_processing", false);
            content.getDao(Invitation.class).update(builder.prepare());
        }
    }
}
