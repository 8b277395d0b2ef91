/*
 * Keeps one process-wide instance that owns the content database helper, hands out a DAO for each
 * model class, and provides a shared Edit that runs save, load, update, delete and custom database
 * work on background tasks. Each Edit call starts a task keyed by a task id the caller picks. The
 * task's constructor registers it in a static map, and the entry is removed in onSuccess or
 * onCancelled, so the has-task checks tell whether a job with that id is still running. Results
 * are not returned to the caller. They are posted as events on the EventProvider bus with the same
 * id, plus the caller's bundle for operations that take one. getInstance(Context) must run once
 * before the no-argument getInstance, which the background tasks call.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

public final class Content {

    private final Context              context;
    /**
     * Looked up once in the constructor. getDatabaseHelper does not return this field; it asks
     * ContentDatabaseHelper again, using the stored context.
     */
    private final ContentDatabaseHelper databaseHelper;

    /**
     * Guards the no-argument getInstance read and every DAO lookup or clone.
     */
    private final static Object daoLock = new Object();
    /**
     * Guards the lazy creation of sharedEdit only.
     */
    private final static Object editLock = new Object();

    /**
     * Set by the first getInstance(Context) call. The context passed on later calls is ignored.
     */
    private static Content instance = null;
    /**
     * Static, so one Edit serves the whole process. It wraps whichever Content first asked for it.
     */
    private static Edit sharedEdit;

    private Content(final Context context) {

        this.context = context;
        databaseHelper = ContentDatabaseHelper.getInstance(context);
    }

    /**
     * The first caller's context is kept for as long as the instance lives. Later callers get that
     * same instance whatever context they pass.
     */
    public static synchronized Content getInstance(Context context) {

        if (instance == null) {
            instance = new Content(context);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until getInstance(Context) has run. Every Edit task reaches the
     * DAOs through this method, so the context variant must be called first.
     */
    public static Content getInstance() {

        synchronized (daoLock) {
            if (instance != null) {
                return instance;
            } else {
                throw new IllegalStateException("ContentHelper instance invalid");
            }
        }
    }

    /**
     * This method retrieves the Dao handling the model Class passed in parameter.
     *
     * @param cacheClass
     *            the model class
     * @param <T>
     *            the model
     * @param <S>
     *            the Dao handling the model
     *
     * @return an instance of the Dao handling the Class passed in parameter
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseCachedModel, S extends BaseDao<T>> S getDao(Class<T> cacheClass) {

        synchronized (daoLock) {
            return (S) databaseHelper.getCachedDao(cacheClass);
        }
    }

    /**
     * Returns a clone of the cached DAO with the syncable flag set, so the shared DAO handed out
     * by getDao keeps its own flags. changesRelatedToSync only reaches
     * setContributeToLoaderChanges on the clone. The update task, the delete task and the save
     * notification below all pass true.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseCachedModel, S extends BaseDao<T>> S getSyncableDao(Class<T> cacheClass, boolean changesRelatedToSync) {

        synchronized (daoLock) {
            final BaseDao clone = (BaseDao) databaseHelper.getCachedDao(cacheClass).clone();
            clone.setSyncableDao(true);
            clone.setContributeToLoaderChanges(changesRelatedToSync);
            return (S) clone;
        }
    }

    /**
     * This method retrieves the singleton instance to edit the content
     *
     * @return the shared editor
     */
    public Edit getEdit() {

        // Two threads asking at the same moment still get the same Edit, because creation happens
        // under editLock.
        synchronized (editLock) {
            if (sharedEdit == null) {
                sharedEdit = new Edit(this);
            }
            return sharedEdit;
        }
    }

    public ContentDatabaseHelper getDatabaseHelper() {

        final ContentDatabaseHelper instance = ContentDatabaseHelper.getInstance(context);
        return instance;
    }

    /**
     * Each public method packs its arguments into a parameter holder and starts a task through
     * executeParallel. The method returns at once, and the outcome arrives later as a bus event
     * tagged with the same task id.
     */
    public static class Edit {

        public static final String TAG = Edit.class.getSimpleName();

        /**
         * Task registries keyed by the caller's task id, shared by every Edit. Starting a second
         * task with an id that is still running overwrites the entry. Whichever of the two
         * finishes first then removes the entry for both, because remove works on the key alone.
         */
        private final static ConcurrentHashMap<Long, SaveContentTask> saveTasks = new ConcurrentHashMap<Long, SaveContentTask>();
        private final static ConcurrentHashMap<Long, LoadContentTask> loadTasks = new ConcurrentHashMap<Long, LoadContentTask>();
        private final static ConcurrentHashMap<Long, UpdateContentTask> updateTasks = new ConcurrentHashMap<Long, UpdateContentTask>();
        private final static ConcurrentHashMap<Long, DeleteContentTask> deleteTasks = new ConcurrentHashMap<Long, DeleteContentTask>();
        private final static ConcurrentHashMap<Long, CustomOperationTask> customTasks = new ConcurrentHashMap<Long, CustomOperationTask>();

        private final Content content;

        Edit(Content content) {

            this.content = content;
        }

        /**
         * Saves with no bundle, so the resulting StoreContentEvent carries a null bundle.
         */
        public <T extends BaseCachedModel> void save(long taskId, Class<T> entityClass, BaseCachedModel entityModel) {

            save(taskId, entityClass, entityModel, null);
        }

        public <T extends BaseCachedModel> void save(long taskId, Class<T> entityClass, BaseCachedModel entityModel, Bundle bundle) {

            // The task registers itself under taskId in its constructor, before any background
            // work starts.
            final SaveContentTask saveTask = new SaveContentTask(taskId);
            saveTask.executeParallel(new SaveTaskParameters[]{new SaveTaskParameters<T>(entityClass, entityModel, bundle)});
        }

        /**
         * The query is prepared on the background thread, and only its first matching row is
         * loaded.
         */
        public <T extends BaseCachedModel> void load(long taskId, Class<T> entityClass, final QueryBuilder<T, Long> query, Bundle bundle) {

            final LoadContentTask loadTask = new LoadContentTask(taskId);
            loadTask.executeParallel(new LoadTaskParameters[]{new LoadTaskParameters<T>(entityClass, query, bundle)});
        }

        /**
         * Builds an update that sets each named column to its paired value. For example, pairs
         * ("name", "x") and ("age", 3) become SET name = x, age = 3. The builder gets no where
         * clause here, so the prepared statement applies to every row of the table. A failure
         * while preparing throws SQLException on the caller's thread; failures inside tasks arrive
         * as events instead.
         */
        public <T extends BaseCachedModel> void update(long taskId, Class<T> entityClass, final PairCompat<String, ?>... properties) throws SQLException {

            final BaseDao<T> dao = content.getDao(entityClass);
            final UpdateBuilder<T, Long> builder = dao.updateBuilder();

            for (final PairCompat<String, ?> property : properties) {
                builder.updateColumnValue(property.first, property.second);
            }
            update(taskId, entityClass, builder.prepare());
        }

        public <T extends BaseCachedModel> void update(long taskId, Class<T> entityClass, final PreparedUpdate<T> updateQuery) {

            final UpdateContentTask updateTask = new UpdateContentTask(taskId);
            updateTask.executeParallel(new UpdateTaskParameters[]{new UpdateTaskParameters<T>(entityClass, updateQuery)});
        }

        /**
         * The task checks the deleted-row count, and a count of zero is reported as a failure.
         */
        public <T extends BaseCachedModel> void delete(long taskId, Class<T> entityClass, final PreparedDelete<T> deleteQuery) {

            final DeleteContentTask deleteTask = new DeleteContentTask(taskId);
            deleteTask.executeParallel(new DeleteTaskParameters[]{new DeleteTaskParameters<T>(entityClass, deleteQuery)});
        }

        /**
         * Edit the database using the runnable, run on a background task.
         */
        public void perform(final long taskId, final RunnableExt operation) {

            perform(taskId, operation, null);
        }

        /**
         * Edit the database using the runnable, run on a background task.
         * The bundle is handed back with the resulting ContentOperationEvent.
         */
        public void perform(final long taskId, final RunnableExt operation, Bundle bundle) {

            final CustomOperationTask customTask = new CustomOperationTask(taskId);
            customTask.executeParallel(new CustomOperationTaskParameters[]{new CustomOperationTaskParameters(operation, bundle)});
        }

        /**
         * True from the moment a save task with this id is built until its onSuccess or
         * onCancelled runs.
         */
        public static boolean hasSaveTask(long taskId) {

            return saveTasks.containsKey(taskId);
        }

        public static boolean hasLoadTask(long taskId) {

            return loadTasks.containsKey(taskId);
        }

        public static boolean hasDeleteTask(long taskId) {

            return deleteTasks.containsKey(taskId);
        }

        public static boolean hasCustomTask(long taskId) {

            return customTasks.containsKey(taskId);
        }

        /**
         * Carries a save request from the calling thread to the task's background thread.
         */
        private class SaveTaskParameters<T extends BaseCachedModel> {

            BaseCachedModel model;
            Class<T> entityClass;
            Bundle          bundle;

            public SaveTaskParameters(Class<T> clazz, final BaseCachedModel model, final Bundle bundle) {

                this(clazz, model, false, bundle);
            }

            private SaveTaskParameters(Class<T> clazz, final BaseCachedModel model, boolean changedContentOnServer, final Bundle bundle) {

                this.entityClass = clazz;
                this.model = model;
                this.bundle = bundle;
            }
        }

        private class LoadTaskParameters<T extends BaseCachedModel> {

            Bundle                bundle;
            QueryBuilder<T, Long> builder;
            Class<T>              entityClass;

            public LoadTaskParameters(Class<T> clazz, QueryBuilder<T, Long> builder, Bundle bundle) {

                this.bundle = bundle;
                this.builder = builder;
                this.entityClass = clazz;
            }
        }

        private class UpdateTaskParameters<T extends BaseCachedModel> {

            PreparedUpdate<T> update;
            Class<T>          entityClass;

            public UpdateTaskParameters(Class<T> clazz, PreparedUpdate<T> update) {

                this.entityClass = clazz;
                this.update = update;
            }
        }

        private class DeleteTaskParameters<T extends BaseCachedModel> {

            PreparedDelete<T> delete;
            Class<T>          entityClass;

            public DeleteTaskParameters(Class<T> clazz, PreparedDelete<T> delete) {

                this.entityClass = clazz;
                this.delete = delete;
            }
        }

        /**
         * runOperation reads the runnable through extRef. The ext field holds it strongly for as
         * long as this holder is reachable, so the weak reference cannot clear while the holder
         * lives.
         */
        private class CustomOperationTaskParameters {

            Bundle                bundle;
            WeakReference<RunnableExt> extRef;
            RunnableExt                ext;

            public CustomOperationTaskParameters(RunnableExt ext, Bundle bundle) {
                this.bundle = bundle;
                this.ext = ext;
                extRef = new WeakReference<RunnableExt>(ext);
            }
        }

        /**
         * Writes one model through the cached DAO. It then notifies through a syncable clone and
         * posts a StoreContentEvent carrying the local id, any failure and the bundle.
         */
        private final class SaveContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask {

            private final long               taskId;
            private       SaveTaskParameters<T> parameters;
            private       CareDroidException     failure;

            @Override
            protected Object doInBackground(Object[] params) {

                return saveEntity((SaveTaskParameters<T>[]) params);
            }

            @Override
            protected void onSuccess(Object resultObject) {

                // The local id returned by saveEntity. It stays 0 if an exception was raised
                // before the id was read.
                Long result = (Long) resultObject;

                // The registry entry is dropped before posting, so a subscriber that checks
                // hasSaveTask for this id sees the task as finished.
                saveTasks.remove(taskId);

                Content content = Content.getInstance();
                // The write itself went through the plain cached DAO in saveEntity. The change is
                // announced here through a syncable clone with loader contribution on.
                final BaseDao<T> dao = content.getSyncableDao(parameters.entityClass, true);
                dao.notifyContentChanges();

                // The event is posted whether or not saving failed. On failure, failure is set and
                // the id is usually 0.
                EventProvider.getBus().post(StoreContentEvent.build(taskId, result.longValue(), failure, parameters.bundle));
            }

            @Override
            protected void onCancelled(Object result) {

                // A cancelled save posts no event; it only leaves the registry.
                saveTasks.remove(taskId);
            }

            public SaveContentTask(long taskId) {

                super(null);
                this.taskId = taskId;
                saveTasks.put(this.taskId, this);
            }

            /**
             * Any exception is caught and kept in failure, so nothing escapes doInBackground and
             * onSuccess can report it.
             */
            private Long saveEntity(SaveTaskParameters<T>... params) {

                parameters = params[0];
                Long localId = 0L;

                try {
                    final Class<T> entityClass = parameters.entityClass;
                    final BaseCachedModel instance = parameters.model;
                    final BaseDao<BaseCachedModel> dao = (BaseDao<BaseCachedModel>) Content.getInstance().getDao(entityClass);

                    // A nonzero local id means the model was stored before. The stored row is read
                    // back so its server id can be copied onto the model and the changed fields
                    // worked out against it.
                    if (instance.getLocalId() != 0) {
                        final QueryBuilder<BaseCachedModel, Long> builder = dao.queryBuilder();
                        final Where<BaseCachedModel, Long> where = builder.where();
                        where.idEq(instance.getLocalId());
                        final BaseCachedModel queriedInstance = dao.queryForFirst(builder.prepare());
                        // The id is copied before the check below, so the choice rests on the
                        // stored server id, not on whatever the model carried.
                        instance.setId(queriedInstance.getId());
                        
                        // An empty server id means the row has not reached the server yet. It
                        // stays new and clean, with no dirty fields.
                        if (TextUtils.isEmpty(instance.getId())) {
                            instance.setDirtyFields(null);
                            instance.setIsNew(true);
                            instance.setIsDirty(false);
                        } else {
                            // Otherwise the model is marked dirty and not new. Its dirty fields
                            // are computed from the stored row against the edited model, with the
                            // stored row's own dirty fields passed along.
                            instance.setDirtyFields(BaseDao.getDirtyFields(queriedInstance, instance, queriedInstance.getDirtyFields()));
                            instance.setIsDirty(true);
                            instance.setIsNew(false);
                        }
                        dao.update(instance);

                    } else {
                        // A local id of 0 means the model was never stored. It is saved as new and
                        // clean. For example, a fresh model goes through here, createOrUpdate
                        // inserts it, and its generated local id is what the event reports.
                        instance.setIsNew(true);
                        instance.setIsDirty(false);
                    }

                    dao.createOrUpdate(instance);
                    // Read after the write, so a freshly inserted row reports the id the database
                    // assigned.
                    localId = instance.getLocalId();

                } catch (Exception exception) {
                    // A CareDroidException is kept as it is, and anything else is wrapped, so the
                    // event always carries one failure type.
                    if (exception instanceof CareDroidException) {
                        failure = (CareDroidException) exception;
                    } else {
                        failure = new CareDroidException(exception);
                    }
                }
                return localId;
            }
        }

        /**
         * Runs a caller-built query for one row and posts it in a RestoreContentEvent with the
         * caller's bundle.
         */
        private final class LoadContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask {

            private final long               taskId;
            private       LoadTaskParameters<T> parameters;

            @Override
            protected Object doInBackground(Object[] params) {

                return loadEntity((LoadTaskParameters<T>[]) params);
            }

            @Override
            protected void onSuccess(Object resultObject) {

                // Null when no row matched or when the query threw.
                T result = (T) resultObject;

                loadTasks.remove(taskId);
                EventProvider.getBus().post(RestoreContentEvent.build(taskId, result, parameters.bundle));
            }

            @Override
            protected void onCancelled(Object result) {

                loadTasks.remove(taskId);
            }

            public LoadContentTask(long taskId) {

                super(null);
                this.taskId = taskId;
                loadTasks.put(this.taskId, this);
            }

            /**
             * queryForFirst returns null when nothing matches. Subscribers then receive a null
             * result rather than a failure event.
             */
            private T loadEntity(LoadTaskParameters<T>... params) {

                parameters = params[0];
                T resultObject = null;

                try {
                    final BaseDao<T> dao = content.getDao(parameters.entityClass);
                    resultObject = dao.queryForFirst(parameters.builder.prepare());
                } catch (Exception exception) {
                    // The failed event is posted here, on the background thread, and is separate
                    // from the event onSuccess posts.
                    CareDroidBugReport.report(TAG, "Failed to restore the entity.", exception);
                    EventProvider.getBus().post(RestoreContentEvent.failed(taskId, new CareDroidException(exception)));
                    resultObject = null;
                }

                return resultObject;
            }
        }

        /**
         * Runs a prepared update through a syncable DAO clone and posts the number of rows it
         * changed.
         */
        private final class UpdateContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask {

            private final long                taskId;
            private       UpdateTaskParameters<T> parameters;

            @Override
            protected Object doInBackground(Object[] params) {

                return updateEntity((UpdateTaskParameters<T>[]) params);
            }

            @Override
            protected void onSuccess(Object resultObject) {

                // The row count from updateEntity, boxed. It is 0 if the update threw.
                Long result = (Long) resultObject;

                updateTasks.remove(taskId);
                EventProvider.getBus().post(UpdateContentEvent.build(taskId, result));
            }

            @Override
            protected void onCancelled(Object result) {

                updateTasks.remove(taskId);
            }

            public UpdateContentTask(long taskId) {

                super(null);
                this.taskId = taskId;
                updateTasks.put(this.taskId, this);
            }

            /**
             * Only SQLException is caught here. The row count becomes the event's result, so 0 can
             * mean that no row matched or that the update failed.
             */
            private Long updateEntity(UpdateTaskParameters<T>... params) {

                parameters = params[0];
                long resultObject = 0;

                try {
                    final BaseDao<T> dao = content.getSyncableDao(parameters.entityClass, true);
                    resultObject = dao.update(parameters.update);
                } catch (SQLException exception) {
                    CareDroidBugReport.report(TAG, "Failed to update the entity.", exception);
                    EventProvider.getBus().post(UpdateContentEvent.failed(taskId, new CareDroidException(exception)));

                }

                return resultObject;
            }
        }

        /**
         * Runs a prepared delete through a syncable DAO clone and posts a DeleteContentEvent with
         * no payload beyond the task id.
         */
        private final class DeleteContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask {

            private final long                taskId;
            private       DeleteTaskParameters<T> parameters;

            @Override
            protected Object doInBackground(Object[] params) {

                return deleteEntity((DeleteTaskParameters<T>[]) params);
            }

            @Override
            protected void onSuccess(Object resultObject) {

                deleteTasks.remove(taskId);
                EventProvider.getBus().post(DeleteContentEvent.build(taskId));
            }

            @Override
            protected void onCancelled(Object result) {

                deleteTasks.remove(taskId);
            }

            public DeleteContentTask(long taskId) {

                super(null);
                this.taskId = taskId;
                deleteTasks.put(this.taskId, this);
            }

            private Void deleteEntity(DeleteTaskParameters<T>... params) {

                parameters = params[0];

                try {
                    // A delete that removes no rows is turned into an exception, so it is reported
                    // and posted as a failure just like a database error. For example, a where
                    // clause that matches nothing returns 0 and ends up in the catch below.
                    if (content.getSyncableDao(parameters.entityClass, true).delete(parameters.delete) == 0) {
                        throw new Exception("Failed to delete content");
                    }
                } catch (Exception exception) {
                    CareDroidBugReport.report(TAG, "Failed to delete the entity.", exception);
                    EventProvider.getBus().post(DeleteContentEvent.failed(taskId, new CareDroidException(exception)));
                }
                // There is nothing to return; the outcome travels only through events.
                return null;
            }
        }

        /**
         * Runs a caller-supplied RunnableExt off the main thread and posts a ContentOperationEvent
         * with any failure and the caller's bundle.
         */
        private final class CustomOperationTask extends EnhancedAsyncTask {

            private final long                    taskId;
            private       CustomOperationTaskParameters parameters;

            @Override
            protected Object doInBackground(Object[] params) {

                return runOperation((CustomOperationTaskParameters[]) params);
            }

            @Override
            protected void onSuccess(Object result) {

                // A null result means the operation succeeded or was never run because no
                // runnable was given.
                CareDroidException failure = (CareDroidException) result;

                customTasks.remove(taskId);

                // The bundle given to perform is handed back unchanged. failure is null when the
                // run succeeded.
                EventProvider.getBus().post(ContentOperationEvent.build(taskId, failure, parameters.bundle));
            }

            @Override
            protected void onCancelled(Object result) {

                customTasks.remove(taskId);
            }

            public CustomOperationTask(long taskId) {

                super(null);
                this.taskId = taskId;
                customTasks.put(this.taskId, this);
            }

            private CareDroidException runOperation(CustomOperationTaskParameters... params) {

                parameters = params[0];
                CareDroidException failure = null;

                try {
                    // The runnable is read through the weak reference, so a cleared reference
                    // yields null and skips the run.
                    RunnableExt operation = parameters.extRef.get();
                    // A missing runnable is skipped silently and reported as a success.
                    if (operation != null) {
                        operation.run();
                    }
                } catch (Exception exception) {
                    // Any exception from the runnable is reported and wrapped. It is returned
                    // rather than thrown, so onSuccess can post it.
                    final String error = "Failed to perform the custom content operation.";
                    CareDroidBugReport.report(TAG, error, exception);
                    failure = new CareDroidException(exception);
                }
                return failure;
            }
        }
    }
}
