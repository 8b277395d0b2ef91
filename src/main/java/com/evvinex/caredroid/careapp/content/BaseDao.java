package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionCursorLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * ORMLite DAO keyed by a Long local id that can notify loaders and observers after writes, and can
 * route saves through a dirty-field merge when marked syncable.
 */
public class BaseDao<T extends BaseCachedModel> extends BaseDaoImpl<T, Long> implements Cloneable {

    /**
     * Shared by every DAO; the weak keys let a loader be collected without being removed
     * explicitly.
     */
    static final Set<OrmliteLoader<?>> sActiveLoaders = Collections.newSetFromMap(new WeakHashMap<OrmliteLoader<?>, Boolean>());
    /**
     * Observers are held weakly, so a registered observer that is no longer referenced elsewhere
     * stops getting notified.
     */
    final Map<Long, WeakReference<ContentObserver>> mContentObservers = new HashMap<>();

    // Ignore fields when comparing dirty fields.
    static final String[] IGNORE_FIELDS = new String[] {
        "id",
        "person_id"
    };

    boolean mIsContributingToLoaderChanges;
    boolean mIsSyncableDao;

    public BaseDao(final ConnectionSource connectionSource, final DatabaseTableConfig<T> tableConfig)
        throws SQLException {
        super(connectionSource, tableConfig);
    }


    public BaseDao(final ConnectionSource connectionSource, final Class<T> dataClass)
        throws SQLException {
        super(connectionSource, dataClass);
    }


    public BaseDao(final Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    // ------------------------------------------------------------------------
    // DIRTY FIELDS EXTRA CAPABILITIES
    // ------------------------------------------------------------------------

    public static DirtyFields getDirtyFieldsExt(final Object localObj,
                                                final Object remoteObj,
                                                final DirtyFields dirtyFields) throws Exception {
        return getDirtyFields(localObj, remoteObj, dirtyFields, true);
    }

    public static DirtyFields getDirtyFields(final Object localObj,
                                             final Object remoteObj,
                                             final DirtyFields dirtyFields) throws Exception {
        return getDirtyFields(localObj, remoteObj, dirtyFields, false);
    }

    /**
     * Returns a new set holding the previous dirty fields plus every serialized field whose value
     * differs. Both objects must be non-null and of the exact same class, otherwise an Exception
     * is thrown.
     */
    public static DirtyFields getDirtyFields(final Object localObj,
                                             final Object remoteObj,
                                             final DirtyFields dirtyFields,
                                             final boolean checkMandatoryFields
    ) throws Exception {

        final Class<?> remoteClazz = remoteObj.getClass();
        final Class<?> localClazz = localObj.getClass();

        final DirtyFields dirtyFieldsRes = DirtyFields.create();

        if (dirtyFields != null) {
            for (String dirtyField : dirtyFields.getDirtyFields()) {
                dirtyFieldsRes.add(dirtyField);
            }
        }

        if (remoteClazz != localClazz) {
            throw new Exception("updateDirtyField(): Trying to compare different content type");
        }

        // Only fields declared on the concrete class are checked; inherited fields are skipped,
        // and so are fields without @SerializedName.
        for (final Field field : remoteClazz.getDeclaredFields()) {
            final SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
            if (null == serializedNameAnnotation) {
                continue;
            }
            final String fieldName = serializedNameAnnotation.value();
            if (isIgnoreField(fieldName)) {
                continue;
            }
            if (isBaseColumn(fieldName)) {
                continue;
            }
            field.setAccessible(true);
            final Object remoteValue = field.get(remoteObj);
            final Object localValue = field.get(localObj);
            final int compareValue = compareFieldValue(field, remoteValue, localValue, checkMandatoryFields);
            if (compareValue != 0) {
                dirtyFieldsRes.add(fieldName);
            }
        }
        return dirtyFieldsRes;
    }

    private static int compareFieldValue(final Field field, final Object remoteValue, final Object localValue, final boolean checkMandatoryFields) {
        final Class<?> type = field.getType();
        int compareValue = -1;

        // Two nulls are equal. Otherwise unsupported types keep -1 and count as dirty, unless
        // checkMandatoryFields compares them as JSON.
        if (null != remoteValue || null != localValue) {
            if (type == String.class) {
                compareValue = stringCompareTo((String) remoteValue, (String) localValue);
            } else if (type == boolean.class || type == Boolean.class) {
                compareValue = booleanCompareTo((Boolean) remoteValue, (Boolean) localValue);
            } else if (type == int.class || type == Integer.class) {
                compareValue = intCompareTo((Integer) remoteValue, (Integer) localValue);
            } else if (type == long.class || type == Long.class) {
                compareValue = longCompareTo((Long) remoteValue, (Long) localValue);
            } else if (checkMandatoryFields) {
                compareValue = objectCompareTo(remoteValue, localValue);
            }
        } else {
            // Both are null, it's the same value.
            return 0;
        }
        return compareValue;
    }

    private static int objectCompareTo(final Object remoteValue, final Object localValue) {
        final String remote = GsonFactory.getCacheFactory().toJson(remoteValue);
        final String local = GsonFactory.getCacheFactory().toJson(localValue);
        return stringCompareTo(remote, local);
    }

    private static int stringCompareTo(final String remoteStr, final String localStr) {
        final String remote;
        final String local;
        // Null and empty strings count as equal, e.g. null vs "" gives 0.
        if (TextUtils.isEmpty(remoteStr) && TextUtils.isEmpty(localStr)) {
            return 0;
        }
        if (null == remoteStr) {
            remote = "";
        } else {
            remote = remoteStr;
        }
        if (null == localStr) {
            local = "";
        } else {
            local = localStr;
        }
        return remote.compareTo(local);
    }

    private static int booleanCompareTo(final Boolean remoteBool, final Boolean localBool) {
        final boolean remote;
        final boolean local;
        // Null reads as false, so null vs false gives no change.
        if (null == remoteBool) {
            remote = false;
        } else {
            remote = remoteBool;
        }
        if (null == localBool) {
            local = false;
        } else {
            local = localBool;
        }
        return new Boolean(remote).compareTo(local);
    }

    private static int intCompareTo(final Integer remoteInt, final Integer localInt) {
        final int remote;
        final int local;
        // Null reads as 0 in the int and long comparisons, e.g. null vs 0 gives no change.
        if (null == remoteInt) {
            remote = 0;
        } else {
            remote = remoteInt;
        }
        if (null == localInt) {
            local = 0;
        } else {
            local = localInt;
        }
        return new Integer(remote).compareTo(local);
    }

    private static int longCompareTo(final Long remoteLong, final Long localLong) {
        final long remote;
        final long local;
        if (null == remoteLong) {
            remote = 0;
        } else {
            remote = remoteLong;
        }
        if (null == localLong) {
            local = 0;
        } else {
            local = localLong;
        }
        return new Long(remote).compareTo(local);
    }


    private static boolean isBaseColumn(final String fieldName) {
        boolean result = false;
        final String[] columms = BaseCachedModel.BASE_COLUMNS;
        for (final String column : columms) {
            if (fieldName.equals(column)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static boolean isIgnoreField(final String fieldName) {
        boolean result = false;
        for (final String column : IGNORE_FIELDS) {
            if (fieldName.equals(column)) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (final CloneNotSupportedException e) {
        }

        return o;
    }


    /**
     * The cast works only with the Android ORMLite connection source, whose compiled statements
     * expose a Cursor.
     */
    public Cursor getCursor(final PreparedQuery<T> query) throws SQLException {
        return ((AndroidCompiledStatement)query.compile(connectionSource.getReadOnlyConnection(getTableName()),
                                                        StatementBuilder.StatementType.SELECT)).getCursor();
    }

    /**
     * Compiles the query as a single long value, as used for counts.
     */
    public Cursor getCountCursor(final PreparedQuery<T> query) throws SQLException {
        return ((AndroidCompiledStatement)query.compile(connectionSource.getReadOnlyConnection(getTableName()),
                                                        StatementBuilder.StatementType.SELECT_LONG)).getCursor();
    }


    // ------------------------------------------------------------------------
    // LOADER FACTORY
    // ------------------------------------------------------------------------

    /**
     * Instantiate a new {@link OrmliteSessionListLoader} with or without a contribute option attached to it.
     * @param context
     *         The current context
     * @param stmt
     *         The query that will be used inside the loader.
     * @param isContributingToChanges
     *         True if the loader is contributing to the next change, false otherwise.
     * @return A {@link OrmliteSessionListLoader}
     */
    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context,
                                                            final PreparedQuery<T> stmt,
                                                            final boolean isContributingToChanges) {
        // A contributing loader is put in the shared set and refreshed on changes from this DAO
        // class or from the classes it observes.
        final OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<>(context, this, stmt);
        if (isContributingToChanges) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    /**
     * Instantiate a new {@link OrmliteSessionListLoader} with or without a contribute option attached to it.
     * @param context
     *         The current context
     * @param stmt
     *         The query that will be used inside the loader.
     * @param isContributingToChanges
     *         True if the loader is contributing to the next change, false otherwise.
     * @return A {@link OrmliteSessionListLoader}
     */
    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context,
                                                            final PreparedQuery<T> stmt,
                                                            final boolean isContributingToChanges,
                                                            final LoaderResult.PostLoaderProcessor<List<T>> processor) {
        final OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<>(context, this, stmt, processor);
        if (isContributingToChanges) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    /**
     * Instantiate a new {@link OrmliteSessionCursorLoader} with or without a contribute option attached to it.
     * The Loader will load the raw {@link Cursor} data
     * @param context
     *         The current context
     * @param stmt
     *         The query that will be used inside the loader.
     * @param isContributingToChanges
     *         True if the loader is contributing to the next change, false otherwise.
     * @return A {@link OrmliteSessionCursorLoader}
     */
    public OrmliteSessionCursorLoader<T> getSessionCursorLoader(final Context context,
                                                                final PreparedQuery<T> stmt,
                                                                final boolean isContributingToChanges) {
        return getSessionCursorLoader(context, stmt, isContributingToChanges, false, null);
    }

    /**
     * Instantiate a new {@link OrmliteSessionCursorLoader} with or without a contribute option attached to it.
     * The Loader will load the raw {@link Cursor} data
     * @param context
     *         The current context
     * @param stmt
     *         The query that will be used inside the loader.
     * @param isContributingToChanges
     *         True if the loader is contributing to the next change, false otherwise.
     * @return A {@link OrmliteSessionCursorLoader}
     */
    public OrmliteSessionCursorLoader<T> getSessionCursorLoader(final Context context,
                                                                final PreparedQuery<T> stmt,
                                                                final boolean isContributingToChanges,
                                                                final LoaderResult.PostLoaderProcessor<Cursor> processor) {
        return getSessionCursorLoader(context, stmt, isContributingToChanges, false, processor);
    }

    /**
     * Instantiate a new {@link OrmliteSessionCursorLoader} with or without a contribute option attached to it.
     * The Loader will load the raw {@link Cursor} data
     * @param context
     *         The current context
     * @param stmt
     *         The query that will be used inside the loader.
     * @param isContributingToChanges
     *         True if the loader is contributing to the next change, false otherwise.
     * @return A {@link OrmliteSessionCursorLoader}
     */
    public OrmliteSessionCursorLoader<T> getSessionCursorLoader(final Context context,
                                                                final PreparedQuery<T> stmt,
                                                                final boolean isContributingToChanges,
                                                                final boolean doCacheCursor,
                                                                final LoaderResult.PostLoaderProcessor<Cursor> processor) {
        final OrmliteSessionCursorLoader<T> loader = new OrmliteSessionCursorLoader<>(context, this, stmt, doCacheCursor, processor);
        if (isContributingToChanges) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }


    // ------------------------------------------------------------------------
    // GETTER / SETTER
    // ------------------------------------------------------------------------

    /**
     * Indicate if the current Dao will contribute to loader changes.<br>
     * If you activate the contribution all your loaders will refresh each time the Dao change
     */
    public void setContributeToLoaderChanges(final boolean contributeToLoaderChanges) {
        // Without this flag, writes notify neither loaders nor observers, even for loaders
        // registered as contributing.
        this.mIsContributingToLoaderChanges = contributeToLoaderChanges;
    }


    /**
     * @return Return if the current {@link BaseDao} should be treated as a Syncable.<br>
     * This will change the behavior of the saving mechanism as well as some other features.
     */
    public boolean isSyncableDao() {
        return mIsSyncableDao;
    }


    /**
     * Indicate if the current {@link BaseDao} should be treated as a Syncable.<br>
     * This will change the behavior of the saving mechanism as well as some other features.
     * Default value is <b>false</b>.
     */
    public void setSyncableDao(boolean isSyncableDao) {
        this.mIsSyncableDao = isSyncableDao;
    }


    // ------------------------------------------------------------------------
    // METHOD FACTORY TO NOTIFY CHANGE
    // ------------------------------------------------------------------------

    @Override
    public int create(final T data) throws SQLException {
        final int res;
        // Syncable DAOs go through store, which also fills in the dirty and new flags before
        // saving.
        if (!mIsSyncableDao) {
            res = super.create(data);
        } else {
            res = store(data.getClass(), data).getNumLinesChanged();
        }
        // Notification fires only when at least one row changed.
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int update(final T data) throws SQLException {
        final int res;
        if (!mIsSyncableDao) {
            res = super.update(data);
        } else {
            res = store(data.getClass(), data).getNumLinesChanged();
        }
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final T data) throws SQLException {
        final CreateOrUpdateStatus createOrUpdateStatus;
        if (!mIsSyncableDao) {
            createOrUpdateStatus = super.createOrUpdate(data);
        } else {
            createOrUpdateStatus = store(data.getClass(), data);
        }
        if (createOrUpdateStatus.getNumLinesChanged() > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return createOrUpdateStatus;
    }

    @Override
    public T createIfNotExists(final T data) throws SQLException {
        // Notifies even when the row already existed and nothing was written.
        final T res = super.createIfNotExists(data);
        if (mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int updateId(final T data, final Long newId) throws SQLException {
        // Notifies whatever the number of rows changed.
        final int res = super.updateId(data, newId);
        if (mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int update(final PreparedUpdate<T> preparedUpdate) throws SQLException {
        final int res = super.update(preparedUpdate);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int updateRaw(final String statement, final String... arguments) throws SQLException {
        final int res = super.updateRaw(statement, arguments);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int delete(final T data) throws SQLException {
        final int res = super.delete(data);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int deleteById(final Long id) throws SQLException {
        final int res = super.deleteById(id);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int delete(final Collection<T> datas) throws SQLException {
        final int res = super.delete(datas);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int deleteIds(final Collection<Long> ids) throws SQLException {
        final int res = super.deleteIds(ids);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    @Override
    public int delete(final PreparedDelete<T> preparedDelete) throws SQLException {
        final int res = super.delete(preparedDelete);
        if (res > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return res;
    }

    private void contributeToLoaderChanges(final OrmliteLoader<?> loader) {
        if (null != loader) {
            synchronized (sActiveLoaders) {
                sActiveLoaders.add(loader);
            }
        }
    }

    /**
     * Register the specified {@link ContentObserver} to this {@link BaseDao} for the specified id.
     * It will be notified when changes occur.
     */
    public void registerContentObserver(final long id, final ContentObserver contentObserver) {
        // Observers may only be kept on syncable DAOs; any other DAO throws.
        if (!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to register an observer");
        }
        synchronized (mContentObservers) {
            mContentObservers.put(id, new WeakReference<>(contentObserver));
        }
    }

    /**
     * Unregister a {@link ContentObserver} that was registered with the given id.
     * If we cannot find any observer with this id, nothing happen.
     *
     * @see #registerContentObserver(long, ContentObserver)
     */
    public void unregisterContentObserver(final long id) {
        if (!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to unregister an observer");
        }
        synchronized (mContentObservers) {
            mContentObservers.remove(id);
        }
    }

    /**
     * Notify all active loaders related to this dao and all registered content observers.
     * Nothing is notified unless this dao contributes to loader changes.
     *
     * @see #setContributeToLoaderChanges(boolean)
     */
    public void notifyContentChanges() {
        // The loaders and observers are copied under their locks, so notifying runs on snapshots
        // while others register or unregister.
        final List<OrmliteLoader<?>> loaders;
        synchronized (sActiveLoaders) {
            loaders = new ArrayList<>(sActiveLoaders);
        }
        final Map<Long, WeakReference<ContentObserver>> observers;
        synchronized (mContentObservers) {
            observers = new HashMap<>(mContentObservers);
        }
        if (mIsContributingToLoaderChanges) {
            for (final OrmliteLoader<?> loader : loaders) {
                if (null != loader) {
                    // Reset or abandoned loaders are skipped; the empty synchronized block removes
                    // nothing from the set.
                    if (loader.isReset() || loader.isAbandoned()) {
                        synchronized (sActiveLoaders) {
                        }
                    } else if (loader.getDao().getClass().equals(getClass()) || loader.isObserving(getClass())) {
                        loader.onContentChanged();
                    }
                }
            }
            /** Notify any content observer. **/
            for (final long writeId : observers.keySet()) {
                final WeakReference<ContentObserver> reference = observers.get(writeId);
                if (null != reference) {
                    final ContentObserver contentObserver = reference.get();
                    if (null != contentObserver) {
                        /** We do not compare the id's, everyone is a winner :-) **/
                        contentObserver.onContentChanged(writeId);
                    }
                }
            }
        }
    }

    /**
     * Simplified mechanism to store a given {@link BaseCachedModel}.<br>
     * This allow to create new object AND update old one at the same time.<br>
     * Note that this is only used if a {@link BaseDao} has been flag as {@link #setSyncableDao(boolean)}.
     */
    private <T extends BaseCachedModel> Dao.CreateOrUpdateStatus store(final Class<?> contentClz, final BaseCachedModel proxyInstance) {
        try {
            final BaseDao<T> dao = Content.getInstance().getDao((Class<T>) contentClz);
            try {
                if (proxyInstance.getLocalId() != 0) {
                    // Let synchronize
                    final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
                    queryBuilder.where().idEq(proxyInstance.getLocalId());
                    // A local id with no stored row gives a null previous instance; the
                    // NullPointerException is wrapped as an SQLException.
                    final T previousInstance = dao.queryForFirst(queryBuilder.prepare());
                    proxyInstance.setId(previousInstance.getId());
                    if (TextUtils.isEmpty(proxyInstance.getId())) {
                        proxyInstance.setDirtyFields(null);
                        proxyInstance.setIsNew(true);
                        proxyInstance.setIsDirty(false);
                    } else {
                        proxyInstance.setDirtyFields(getDirtyFields(previousInstance, proxyInstance, previousInstance.getDirtyFields()));
                        proxyInstance.setIsDirty(true);
                        proxyInstance.setIsNew(false);
                    }
                    // The row is updated here and then written again by createOrUpdate below, so
                    // it is saved twice.
                    dao.update((T) proxyInstance);
                } else {
                    proxyInstance.setIsNew(true);
                    proxyInstance.setIsDirty(false);
                }
                return dao.createOrUpdate((T) proxyInstance);
            } catch (final Exception e) {
                throw new SQLException("Failed to generate dirty fields", e);
            }
        } catch (final Throwable throwable) {
            // Passes checked SQL errors through a method that does not declare them.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <E extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws E {
        throw (E) throwable;
    }
}
