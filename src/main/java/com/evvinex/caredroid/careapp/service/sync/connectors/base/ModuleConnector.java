package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;

import java.util.List;
import java.sql.SQLException;

/**
 * Basic sync connector for modules (e.g. base implementation for all modules).
 *
 * @param <T> class of the model used by the module
 * @param <S> class of the parent of T
 */
public abstract class ModuleConnector<T extends BaseCachedModel, S extends BaseCachedModel> extends BaseConnector {

    // ------------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------------

    private static final String TAG = ModuleConnector.class.getSimpleName();

    /**
     * Class of the model T
     */
    protected final Class<T> modelClass;

    /**
     * Dao of the model T
     */
    protected final BaseDao<T> dao;

    /**
     * Api of this module providing standard calls to the backend
     */
    private ModuleApi<T, S> api;

    /**
     * Column of T holding the local id of the parent
     */
    private String parentIdColumn;

    /**
     * Name used in the sync logs
     */
    private String syncName;

    // ------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------

    public ModuleConnector(final String syncName, final ModuleApi<T, S> api, final String parentIdColumn, final boolean enabled) {
        // The parent constructor stores the enabled flag before any DB setup runs.
        super(enabled);
        this.api = api;
        this.syncName = syncName;
        this.parentIdColumn = parentIdColumn;
        // Init Db related
        modelClass = ReflectUtils.resolveSuperTypeArgument(getClass());
        // The DAO comes from the shared Content instance at construction time, not from the
        // resolver passed into each sync call.
        dao = Content.getInstance().getDao(modelClass);
    }

    // ------------------------------------------------------------------------------------------
    // SYNC LOGIC
    // ------------------------------------------------------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public final void sync2(final Context context, final Content resolver,
                           final Session session, final SyncParameters parameters, final Object data,
                           final SyncResult syncResult) throws SQLException {
        // Init sync
        final S parent = (S) data;
        // One builder is reused for setting and clearing rest_processing; reset() before each use
        // drops the previous column values.
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        // Logging
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            // toString() is only called when debug logging is on; a null parent fails here, before
            // the try and its finally.
            Log.d("CZSync", syncName + ":sync(): parent=" + parent.toString());
        }
        // The rest_processing flag is always cleared in finally so the sync can run again
        final long localId = parent.getLocalId();
        try {
            // Try sync
            QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            // Flag as being processed by rest requests
            updateBuilder.reset();
            // No where clause: this flags every row of T, not just this parent's rows, and the
            // finally clears them all in the same way.
            updateBuilder.updateColumnValue("rest_processing", true);
            dao.update(updateBuilder.prepare());
            // Notify
            onSyncStarted(parent);
            // 1) Cleaning obsolete
            queryBuilder.reset();
            // Deletes go first, so a row that was both created and deleted offline is dropped
            // before it could be posted.
            queryBuilder.where().eq(this.parentIdColumn, localId).and().eq("is_deleted",
                    true).and().eq("is_draft", false).and().eq(
                    "is_editing", false);
            // Drafts and rows under edit are left out of every pass, so changes still being made
            // are never sent.
            syncDeleted(context, resolver, session, parameters, parent, dao.query(queryBuilder.prepare()));
            // 2) Uploading new
            queryBuilder.reset();
            // New rows that are also dirty are left out of this pass; step 4 picks them up
            // instead.
            queryBuilder.where().eq(this.parentIdColumn, localId).and().eq("is_new", true).and().eq(
                    "is_dirty", false).and().eq("is_draft", false).and().eq(
                    "is_editing", false);
            // After a successful create, is_new is false, so step 3 of this same run can already
            // include the row if it has a server id.
            syncNew(context, resolver, session, parameters, parent, dao.query(queryBuilder.prepare()));
            // 3) Processing already synced entities
            queryBuilder.reset();
            // Rows with a server id that are neither dirty, drafts nor being edited; syncList does
            // nothing unless a subclass overrides it.
            queryBuilder.where().eq(this.parentIdColumn, localId).and().isNotNull("id")
                    .and().eq("is_dirty", false).and().eq("is_draft",
                            false).and().eq("is_editing", false);
            List<T> modified = dao.query(queryBuilder.prepare());
            if (modified != null) {
                syncList(context, resolver, session, parameters, parent, modified);
            }
            // 4) Pushing changes
            queryBuilder.reset();
            queryBuilder.where().eq(this.parentIdColumn, localId).and().eq("is_dirty", true).and().eq(
                    "is_draft", false).and().eq("is_editing", false);
            // Dirty rows with a server id take a PUT; how dirty rows with no id are handled rests
            // on the api.
            syncDirty(context, resolver, session, parameters, parent, dao.query(queryBuilder.prepare()));
            // 5) Model specific sync to be done LAST (e.g. override to change behavior)
            syncModel(context, resolver, session, parameters, parent);
            // Notify
            onSyncFinished(parent);
        } catch (Exception exception) {
            // Notify
            final String errorMessage = "Error while synchronizing " + modelClass;
            // The failed hook runs before the exception is logged and put into the SyncResult.
            onSyncFailed(parent, exception);
            // Log
            logException(exception);
            // Handle exception
            CareAppException.handleSyncException(context, TAG, errorMessage, exception, syncResult);
        } finally {
            // Always runs, even after a failure, so no row is left marked as in process.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing",
                    false);
            dao.update(updateBuilder.prepare());
        }
    }

    /**
     * Creates new entities remotely.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session
     * @param parent Parent
     * @param data List of entities
     */
    public void syncNew(final Context context, final Content resolver, final Session session,
                        final SyncParameters parameters, final S parent, final List<T> data) throws SQLException, ClientException, ServerException {
        // A null list from the query is taken as empty.
        if (data != null) {
            for (final T entity : data) {
                createRemote(context, resolver, session, parameters, parent, entity);
            }
        }
    }

    /**
     * Updates dirty entities remotely.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session
     * @param parent Parent
     * @param data List of entities
     */
    public void syncDirty(final Context context, final Content resolver, final Session session,
                          final SyncParameters parameters, final S parent, final List<T> data) throws SQLException, ClientException, ServerException {
        if (data != null) {
            for (final T entity : data) {
                updateRemote(context, resolver, session, parameters, parent, entity);
            }
        }
    }

    /**
     * Deletes entities remotely. Entities that were never sent to the backend are only deleted
     * locally.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session
     * @param parent Parent
     * @param data List of entities
     */
    public void syncDeleted(final Context context, final Content resolver, final Session session,
                            final SyncParameters parameters, final S parent, final List<T> data) throws SQLException {
        if (data != null) {
            for (final T entity : data) {
                // Evaluated as (not new and not dirty) or has a server id. Any row with an id is
                // deleted remotely; a new or dirty row with no id is only deleted locally.
                if (!entity.isNew() && !entity.isDirty() || !TextUtils.isEmpty(entity.getId())) {
                    deleteRemote(context, resolver, session, parameters, parent, entity);
                } else {
                    deleteLocal(context, resolver, parent, entity);
                }
            }
        }
    }

    /**
     * Performs the module specific API call, after the entity calls. To be overridden if needed.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session
     * @param parent Parent
     * @see #syncNew(Context, Content, Session, com.evvinex.caredroid.careapp.model.base.SyncParameters, BaseCachedModel, List)
     * @see #syncDirty(Context, Content, Session, com.evvinex.caredroid.careapp.model.base.SyncParameters, BaseCachedModel, List)
     * @see #syncDeleted(Context, Content, Session, com.evvinex.caredroid.careapp.model.base.SyncParameters, BaseCachedModel, List)
     */
    public void syncModel(final Context context, final Content resolver, final Session session,
                          final SyncParameters parameters, S parent) throws ClientException, SQLException, ServerException {
        // A null api makes every remote step here a no-op, with no error.
        if (api != null) {
            api.getLinkedItems(context, session, parameters, parent);
        }
    }

    /**
     * Called with the already synced entities of T. To be overridden if needed.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session session
     * @param parent Parent
     * @param local List of local objects
     */
    public void syncList(final Context context, final Content resolver, final Session session,
                         final SyncParameters parameters, final S parent, final List<T> local) throws SQLException {
    }

    /**
     * Remotely create a new entity.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session session
     * @param parent Parent
     * @param entity Entity to create
     * @see #handleError(Context, Content, com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method, Exception, BaseCachedModel)
     */
    public void createRemote(final Context context, final Content resolver, final Session session, final SyncParameters parameters, S parent, T entity) throws SQLException, ClientException, ServerException {
        // Any exception is caught, including local DB errors, and sent down the POST error path.
        try {
            if (api != null) {
                api.getLinkedItemsFor(context, session, parameters, parent, entity);
                // Reload the object in case API had updated it in the DB
                final long localId = entity.getLocalId();
                // A local id of 0 means the row is not stored; the passed instance is then kept.
                // If the row was deleted during the call, queryForId returns null and the next
                // line throws into the catch.
                if (localId != 0) {
                    entity = dao.queryForId(localId);
                }
                // Set the model to no longer be new
                entity.setIsNew(false);
                dao.update(entity);
            }
        } catch (Exception e) {
            // Handle error
            handleError(context, resolver, HttpRequest.Method.POST, e, entity);
        }
    }

    /**
     * Updates entity remotely.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session session
     * @param parent Parent
     * @param entity Entity to update
     * @see #handleError(Context, Content, com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method, Exception, BaseCachedModel)
     */
    public void updateRemote(final Context context, final Content resolver, final Session session,
                             final SyncParameters parameters, S parent, T entity) throws SQLException, ClientException, ServerException {
        try {
            if (api != null) {
                api.onPreSync(context, session, parameters, parent, entity);
                // Reload the object in case API had updated it in the DB
                final long localId = entity.getLocalId();
                if (localId != 0) {
                    // Reloaded so that values the api wrote to the DB, such as a server id, are
                    // not overwritten by the stale instance.
                    entity = dao.queryForId(localId);
                }
                // Set the model to not be dirty anymore and clear the list of Dirty Fields
                entity.setIsDirty(false);
                // Null clears the list of dirty fields; the flag and the list are reset together.
                entity.setDirtyFields(null);
                dao.update(entity);
            }
        } catch (Exception exception) {
            handleError(context, resolver, HttpRequest.Method.PUT, exception, entity);
        }
    }

    /**
     * Remove entity from local base.
     * @param context Open context
     * @param resolver Open resolver
     * @param parent Parent
     * @param entity Entity to delete
     */
    public void deleteLocal(final Context context, final Content resolver, S parent, T entity) throws SQLException {
        // Only the local row is removed; no request is sent.
        dao.delete(entity);
    }

    /**
     * Remove entity from remote backend. If remote succeed, local delete is performed.
     * @param context Open context
     * @param resolver Open resolver
     * @param session Open session
     * @param parent Parent
     * @param entity Entity to delete
     * @see #handleError(Context, Content, com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method, Exception, BaseCachedModel)
     */
    public void deleteRemote(final Context context, final Content resolver, final Session session,
                             final SyncParameters parameters, final S parent, final T entity) throws SQLException {
        try {
            if (api != null) {
                // The local row is removed only after the remote delete returns without throwing.
                api.onPostSync(context, session, parameters, parent, entity);
                // All went fine
                dao.deleteById(entity.getLocalId());
            }
        } catch (Exception exception) {
            // Handle error
            handleError(context, resolver, HttpRequest.Method.DELETE, exception, entity);
        }
    }

    // ------------------------------------------------------------------------------------------
    // ACCESSORS
    // ------------------------------------------------------------------------------------------

    /**
     * @return Api related to this module (call them directly carefully)
     */
    public final ModuleApi<T,S> getApi() {
        return api;
    }

    // ------------------------------------------------------------------------------------------
    // ABSTRACT HOOKS
    // ------------------------------------------------------------------------------------------

    /**
     * Called right before sync starts.
     * @param parent sync parent
     */
    public abstract void onSyncStarted(final S parent);


    /**
     * Called once the module sync has finished.
     * @param parent sync parent
     */
    public abstract void onSyncFinished(final S parent);

    /**
     * Called upon module sync failing with an error.
     * @param exception Catched exception
     */
    public abstract void onSyncFailed(final S parent, final Exception exception);

    /**
     * Called upon {@link T} creation failing with an error.
     * @param exception Catched exception
     * @param entity {@link T} that failed to be created
     */
    public abstract void onCreateError(final Context context, final Content resolver, final Exception exception, final T entity) throws SQLException;

    /**
     * Called upon {@link T} modification failing with an error.
     * @param exception Catched exception
     * @param entity {@link T} that failed to be updated
     */
    public abstract void onUpdateError(final Context context, final Content resolver, final Exception exception, final T entity);

    // ------------------------------------------------------------------------------------------
    // HELPERS
    // ------------------------------------------------------------------------------------------

    /**
     * Handles error sent by {@link ModuleApi}'s calls
     * @param method Method of the failed request
     * @param exception Catched exception
     * @param entity Entity of the failed request
     */
    private void handleError(final Context context, final Content resolver, final HttpRequest.Method method,
                             final Exception exception, final T entity) throws SQLException {
        // Only ServerException subclasses change the row; other exceptions, such as I/O errors,
        // leave it untouched so the next sync tries again, and still fire onCreateError.
        if (method == HttpRequest.Method.POST) {
            if (exception instanceof ServerException) {
                // A 404 on create deletes the row, and onCreateError is still called with that
                // entity afterwards.
                if (exception instanceof NotFoundException) {
                    // Not found remotely: delete locally
                    dao.deleteById(entity.getLocalId());
                } else {
                    // A 422 makes the row a draft, which keeps it out of every sync query until it
                    // is edited again, and it also gets the server error status.
                    if (exception instanceof UnprocessableEntityException) {
                        // Server rejected the data: keep it as a draft
                        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
                        updateBuilder.updateColumnValue("is_draft", true).where().eq("_id", entity.getLocalId());
                        dao.update(updateBuilder.prepare());
                    }
                    // Any other error
                    ContentProcessor.updateRestStatus(resolver, modelClass, entity, exception, RestStatus.STATUS_SERVER_ERROR);
                }
            }
            // Notify
            onCreateError(context, resolver, exception, entity);
        } else if (method == HttpRequest.Method.PUT) {
                // Update has failed here
                handleUpdateError(context, resolver, exception, entity);
        } else if (method == HttpRequest.Method.DELETE) {
                // Delete has failed here
                handleDeleteError(resolver, exception, entity);
        } else if (method == HttpRequest.Method.GET) {
            // Nothing to handle
        }
        // Logging
        logException(exception);
    }

    /**
     * Handles update errors
     * @param context
     * @param resolver
     * @param exception
     * @param entity The entity that failed to be updated
     */
    public void handleUpdateError(final Context context, final Content resolver, final Exception exception, final T entity) throws SQLException {
        if (exception instanceof ServerException) {
            // An unknown server error throws away the local edits: the row is marked clean, so the
            // server's version wins later.
            if (exception instanceof UnknownServerException) {
                // Drop the local changes
                entity.setIsDirty(false);
                entity.setDirtyFields(null);
                dao.update(entity);
            } else if (exception instanceof NotFoundException) {
                // 404
                dao.deleteById(entity.getLocalId());
            } else {
                // Any other error
                ContentProcessor.updateRestStatus(resolver, modelClass, entity, exception, RestStatus.STATUS_SERVER_ERROR);
            }
        }
        // Notify
        onUpdateError(context, resolver, exception, entity);
    }

    /**
     * Handles delete errors
     * @param resolver
     * @param exception
     * @param entity The entity that failed to be deleted
     */
    public final void handleDeleteError(final Content resolver, final Exception exception, final T entity) throws SQLException {
        // Both an unknown server error and a 404 remove the row locally; any other server or I/O
        // error only records a status, and the row stays marked deleted so the delete is tried
        // again.
        if (exception instanceof UnknownServerException) {
            // Delete it locally anyway
            dao.deleteById(entity.getLocalId());
        } else if (exception instanceof NotFoundException) {
            // Already gone remotely
            dao.deleteById(entity.getLocalId());
        } else {
            // Any other error
            ContentProcessor.updateRestStatus(resolver, modelClass, entity, exception, RestStatus.STATUS_SERVER_ERROR);
        }
    }

    /**
     * Checks the error log level for server exceptions; nothing is logged.
     * @param exception
     */
    public static void logException(final Exception exception) {
        if (exception instanceof ServerException) {
            // The result is thrown away, so this writes nothing.
            Log.isLoggable("CZSync", Log.ERROR);
        }
    }

}
