/*
 * Pushes local changes to beloveds, stored as Person rows, to the server and then reloads them,
 * but only for full sync strategies. Any other strategy does nothing, not even post events. The
 * pass runs in a fixed order: flag every Person row as processing, post a start event, send
 * deletions, then updates, then creations, fetch the server's list, and post a finish event. Each
 * person has its own try block, so one failure does not stop the others. Server errors are
 * recorded on that person's rest status, while other errors are only logged. A failure outside
 * those loops posts a failed event, and the processing flag is cleared on all rows in the finally
 * block.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.util.List;
import java.sql.SQLException;

/**
 * This class is responsible for: <ul> <li>syncing beloveds all at once</li> <li>handling full sync
 * only</li> </ul>
 */
public class BelovedsConnector extends BaseConnector {

    /**
     * Tag passed to handleSyncException on failure.
     */
    private static final String className = BelovedsConnector.class.getSimpleName();

    public BelovedsConnector() {
        super(TRUE_FLAG);
    }

    /**
     * model is not read; the pass covers every matching Person row.
     */
    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters parameters, Object model, SyncResult result) throws SQLException {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "BelovedsConnector:sync()");
        }

        // parameters and its strategy are used without a null check, so callers must supply both.
        final SyncParameters.Strategy strategy = parameters.getStrategy();
        if (strategy.isFull()) {
            // Declared outside the try so the finally block can reuse it.
            final UpdateBuilder<Person, Long> builder = content.getDao(Person.class).updateBuilder();
            try {

                final QueryBuilder<Person, Long> queryBuilder = content.getDao(Person.class).queryBuilder();

                // Update the entities set to be flagged as "in process"
                builder.reset();
                // No where clause is set, so every Person row is flagged, not only those touched
                // below.
                builder.updateColumnValue("rest_processing", true);
                content.getDao(Person.class).update(builder.prepare());

                // Flag the global sync start !
                EventProvider.getBus().post(BelovedsSyncEvent.start());

                /**
                 * Find all beloveds that were marked as deleted.
                 *
                 * <pre>
                 * {@code is_deleted=1 AND is_draft=0 AND is_editing=0}
                 * </pre>
                 */
                queryBuilder.reset();
                queryBuilder.where().
                        eq("is_deleted", true).and()
                        .eq("is_draft", false).and()
                        .eq("is_editing", false);
                final List<Person> persons = content.getDao(Person.class).query(queryBuilder.prepare());
                if (persons != null) {
                    for (final Person person : persons) {
                        try {
                            // Beloveds never sent to the server are only deleted locally
                            if ((person.isNew() || person.isDirty()) && TextUtils.isEmpty(person.getId())) {
                                Content.getInstance().getDao(Person.class).delete(person);
                            } else {
                                BelovedsApi.deleteBeloved(session, person);
                            }

                        } catch (Exception e) {
                            // Process rest errors
                            if (e instanceof ServerException) {
                                ContentProcessor.updateRestStatus(content, Person.class, person, e, RestStatus.STATUS_SERVER_ERROR);
                            }
                            BelovedModuleConnector.logException(e);
                        }
                    }
                }

                /**
                 * Find all beloveds that need to be updated. <pre> {@code is_dirty=1 AND is_draft=0
                 * AND is_editing=0}
                 * </pre>
                 */
                queryBuilder.reset();
                queryBuilder.where().
                        eq("is_dirty", true).and()
                        .eq("is_draft", false).and()
                        .eq("is_editing", false);
                final List<Person> toBeUpdatedPersons = content.getDao(Person.class).query(queryBuilder.prepare());
                if (toBeUpdatedPersons != null) {
                    for (final Person person : toBeUpdatedPersons) {
                        try {
                            // The request is built from a copy carrying the person's details, and
                            // the contact is read from that copy.
                            final Person copy = SessionApi.copyPersonWithDetails(content, person);
                            final Contact contact = copy.getContact();

                            BelovedsApi.updateBeloved(session, copy);

                            // Dirty state is cleared only after the server accepted the update, so
                            // a failed request leaves the row in the dirty query for the next
                            // pass.
                            copy.setIsDirty(false);
                            copy.setDirtyFields(null);

                            content.getDao(Person.class).update(copy);

                            // The avatar is uploaded after the beloved itself is updated, and only
                            // when the contact flags it as changed.
                            if (contact.isAvatarHasChanged()) {
                                BelovedsApi.uploadAvatar(context, content, session, parameters, contact);
                            }

                            // Called with the original row, not the copy that was just saved.
                            ProfileApi.updateProfile(session, person);

                            // Reached only if the upload and the profile update succeeded, so
                            // after a failure the local avatar file stays for the next attempt.
                            if (contact.isAvatarHasChanged()) {
                                new File(contact.getAvatarMedium()).delete();
                            }

                        } catch (Exception e) {
                            // Process rest errors
                            if (e instanceof ServerException) {
                                ContentProcessor.updateRestStatus(content, Person.class, person, e, RestStatus.STATUS_SERVER_ERROR);
                            }
                            BelovedModuleConnector.logException(e);
                        }
                    }
                }

                /**
                 * Find all beloveds that were just created.
                 *
                 * <pre>
                 * {@code is_new=1 AND is_dirty=0 AND is_draft=0 AND is_editing=0}
                 * </pre>
                 */
                queryBuilder.reset();
                // Rows that are both new and dirty do not match here; the update query above
                // selects them instead.
                queryBuilder.where().
                        eq("is_new", true).and()
                        .eq("is_dirty", false).and()
                        .eq("is_draft", false).and()
                        .eq("is_editing", false);
                final List<Person> toBeCreated = content.getDao(Person.class).query(queryBuilder.prepare());
                if (toBeCreated != null) {
                    for (final Person person : toBeCreated) {
                        try {
                            final Person copy = SessionApi.copyPersonWithDetails(content, person);
                            final Contact contact = copy.getContact();

                            // Unlike the update phase, the avatar is uploaded before the beloved
                            // is sent.
                            if (contact.isAvatarHasChanged()) {
                                BelovedsApi.uploadAvatar(context, content, session, parameters, contact);
                            }

                            BelovedsApi.createBeloved(session, copy);

                            // Deletes the local avatar file whenever a path is set, whether or not
                            // the avatar changed this time.
                            if (!TextUtils.isEmpty(contact.getAvatarMedium())) {
                                new File(contact.getAvatarMedium()).delete();
                            }
                        } catch (Exception e) {
                            // Process rest errors
                            if (e instanceof ServerException) {
                                ContentProcessor.updateRestStatus(content, Person.class, person, e, RestStatus.STATUS_SERVER_ERROR);
                            }
                            BelovedModuleConnector.logException(e);
                        }
                    }
                }

                // Runs after all pushes, so the list is fetched after this pass's changes were
                // sent; a failure here skips the finish event and goes to the outer catch.
                BelovedsApi.fetchBeloveds(session);

                // Posted even if individual persons failed, since those errors are caught inside
                // the loops.
                EventProvider.getBus().post(BelovedsSyncEvent.finish());

            } catch (Exception e) {
                EventProvider.getBus().post(BelovedsSyncEvent.failed(new CareAppException("Error while synchronizing beloveds.", e)));
                BelovedModuleConnector.logException(e);
                CareAppException.handleSyncException(context, className, "Error while synchronizing beloveds.", e, result);

            } finally {
                // Remove processing marker
                builder.reset();
                // Runs after a failure too; an exception from this update is not caught and leaves
                // sync2 as an SQLException.
                builder.updateColumnValue("rest_processing", false);
                content.getDao(Person.class).update(builder.prepare());
            }
        }
    }
}
