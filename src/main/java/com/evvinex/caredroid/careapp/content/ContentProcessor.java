/*
 * Writes server-side models into the local OrmLite cache and finds local rows that are no longer
 * current. The save and store entry points all end in upsert. upsert locates a stored row through
 * findExisting, by server id or a forced local id, then creates it, or updates it only when the
 * version differs; a MergeCallback can first copy fields from the stored row. Child rows are tied
 * to a parent through resolveParent, which stores a placeholder parent built from its id when none
 * exists. The findStaleRefs methods collect server id to local id maps for rows matching a foreign
 * key and other conditions, and deleteStaleRefs deletes every local id in such a map.
 */
package com.evvinex.caredroid.careapp.content;

import android.support.v4.util.Pair;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentProcessor {

    private static final String LOG_TAG = ContentProcessor.class.getSimpleName();

    /**
     * SQLite's default limit on bound parameters in one statement; findStaleRefsIn splits larger
     * IN lists so each query stays within it.
     */
    private static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

    /**
     * onMerge receives the stored row and the incoming model just before an update, and only when
     * the versions differ. The stored row carries only BASE_COLUMNS plus the columns named by
     * getMergeColumns, so any field onMerge reads from it must be listed there.
     */
    public static interface MergeCallback<T extends BaseCachedModel> {
        public void onMerge(T existingModel, T newModel);

        public String[] getMergeColumns();
    }

    /**
     * A non-zero getForcedLocalId makes findExisting match by _id instead of server id. Passing
     * one to saveMerged always routes through upsert, even when a local id is given.
     */
    public static interface ForceMergeCallback<T extends BaseCachedModel> extends MergeCallback<T> {
        public long getForcedLocalId();
    }

    /**
     * Adds no members; the same server-id to local-id map under its own type.
     */
    public static class ParseList extends StaleRefs {
        private static final long serialVersionUID = 4729947817274710543L;
    }

    /**
     * Maps server id to local id; collectStaleRefs fills it and deleteStaleRefs deletes every
     * value.
     */
    public static class StaleRefs extends HashMap<String, Long> {

        private static final long serialVersionUID = -7453049454511449789L;

        /**
         * Copies every entry in; a server id already present takes the incoming local id.
         */
        public final void mergeFrom(StaleRefs refs) {
            for (Map.Entry<String, Long> entry : refs.entrySet()) {
                super.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A localId of 0 means no known row, so the model is matched by server id through upsert.
     * Otherwise the row with that local id is overwritten directly, with no version check, and a
     * transient reference to it is returned.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference save(final D dao, final T model, final long localId) throws SQLException {
        Reference modelRef;

        if (localId == 0L) {
            modelRef = upsert(null, dao, model, null);
        } else {
            model.setLocalId(localId);
            dao.update(model);
            modelRef = Reference.ofTransient(localId);
        }
        return modelRef;
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference saveMerged(final D dao, final T model, final long localId, final MergeCallback<T> mergeCallback) throws SQLException {
        Reference modelRef;
        // With a known local id and a plain callback, this branch updates directly and never calls
        // onMerge. A ForceMergeCallback always goes to upsert, so its forced id is used for
        // matching.
        if (localId != 0L && (mergeCallback instanceof ForceMergeCallback<?>) == false) {
            model.setLocalId(localId);
            dao.update(model);
            modelRef = Reference.ofTransient(localId);
        } else {
            modelRef = upsert(null, dao, model, mergeCallback);
        }
        return modelRef;
    }

    /**
     * Resolves or creates the parent by its server id first, then upserts the model with that
     * parent reference set.
     */
    public static <P extends BaseCachedModel, T extends BaseCachedModel, PDAO extends BaseDao<P>, D extends BaseDao<T>> Reference saveWithParent(PDAO parentDao, Class<P> parentClass, String parentId, D dao, T model) throws SQLException {
        Reference parentRef = resolveParent(parentClass, parentDao, parentId);
        return upsert(parentRef, dao, model, null);
    }

    /**
     * With parentLocalId 0 this behaves like saveWithParent. Otherwise it finds the first row
     * whose parentLocalIdColumnName equals parentLocalId and overwrites it with model under that
     * row's local id; if no row matches, nothing is written. In that branch the returned reference
     * carries the parent's local id, not the child's.
     */
    public static <P extends BaseCachedModel, T extends BaseCachedModel, PDAO extends BaseDao<P>, D extends BaseDao<T>> Reference saveChild(PDAO parentDao, Class<P> parentClass, String parentId, D dao, T model, String parentLocalIdColumnName, long parentLocalId) throws SQLException {
        Reference modelRef;
        if (parentLocalId == 0L) {
            final Reference parentRef = resolveParent(parentClass, parentDao, parentId);
            modelRef = upsert(parentRef, dao, model, null);
        } else {
            modelRef = Reference.ofTransient(parentLocalId);
            final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(parentLocalIdColumnName, parentLocalId);
            final T existingModel = dao.queryForFirst(queryBuilder.prepare());
            if (existingModel != null) {
                model.setLocalId(existingModel.getLocalId());
                model.setParentLocalId(modelRef);
                dao.update(model);
            }
        }
        return modelRef;
    }

    /**
     * Does a merge between the <code>model</code> and <code>existingModel</code> and update the DB.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference store(final D dao, final T model) throws SQLException {
        return upsert(null, dao, model, null);
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference storeMerged(final D dao, final T model, MergeCallback<T> mergeCallback) throws SQLException {
        return upsert(null, dao, model, mergeCallback);
    }

    private static <T extends BaseCachedModel, D extends BaseDao<T>> Reference upsert(Reference parentRef, final D dao, final T model, MergeCallback<T> mergeCallback) throws SQLException {
        T existingModel = findExisting(dao, model, mergeCallback);

        Reference modelRef;
        // The parent is set on every path, null when no parent is involved, before create or
        // update writes the model.
        model.setParent(parentRef);

        if (existingModel == null) {
            // After create, the model's local id is read back for a persistent reference, so a
            // newly inserted row is marked differently from an existing one.
            dao.create(model);
            modelRef = Reference.ofPersistent(model.getLocalId());
        } else {
            modelRef = Reference.ofTransient(existingModel.getLocalId());

            // Only update if the existing version is not up to date
            final String version = model.getVersion();
            // Writes when the incoming version is null or differs. With stored "3" and incoming
            // "3" the write is skipped, yet the existing reference is still returned; an incoming
            // null always writes.
            if (version == null || version.equals(existingModel.getVersion()) == false) {
                if (mergeCallback != null) {
                    mergeCallback.onMerge(existingModel, model);
                }
                // update matches by local id, so the incoming model takes the stored row's id;
                // otherwise it would target its own local id.
                model.setLocalId(modelRef.getId());
                dao.update(model);
            }
        }
        return modelRef;
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> T findExisting(final D dao, final T model, MergeCallback<T> mergeCallback) throws SQLException {

        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        // Only the base columns are loaded; merge columns are added so onMerge can read them.
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS);
        if (mergeCallback != null) {
            queryBuilder.selectColumns(mergeCallback.getMergeColumns());
        }

        long forcedLocalId;
        // A forced id of 0 counts as absent and falls back to matching by server id.
        if (mergeCallback instanceof ForceMergeCallback && (forcedLocalId = ((ForceMergeCallback<T>) mergeCallback).getForcedLocalId()) != 0L) {
            queryBuilder.where().eq("_id", forcedLocalId);
        } else {
            queryBuilder.where().eq("id", model.getId());
        }

        // Returns the first match, or null when no row matches.
        return dao.queryForFirst(queryBuilder.prepare());
    }

    /**
     * Returns server id to local id for rows whose foreign key column equals localId. Rows without
     * a server id are excluded, so they never appear as stale.
     */
    public static <T extends BaseCachedModel> StaleRefs findStaleRefs(final Content content, final Class<T> modelClass, final String foreignKeyColumnName, final long localId) throws SQLException {

        final QueryBuilder<T, Long> queryBuilder = content.getDao(modelClass).queryBuilder();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS)
                .where()
                .eq(foreignKeyColumnName, localId)
                .and()
                .isNotNull("id");

        return collectStaleRefs(content, modelClass, queryBuilder.prepare());
    }

    public static <T extends BaseCachedModel> StaleRefs findStaleRefsWhere(final Content content, final Class<T> modelClass, final String foreignKeyColumnName, final long localId, final String where, final Object whereValue) throws SQLException {

        final QueryBuilder<T, Long> queryBuilder = content.getDao(modelClass).queryBuilder();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS)
        .where()
        .eq(foreignKeyColumnName, localId)
        .and()
        .eq(where, whereValue)
        .and()
        .isNotNull("id");

        return collectStaleRefs(content, modelClass, queryBuilder.prepare());
    }

    /**
     * Both range bounds are inclusive (ge and le). Each whereEqPairs entry adds one more equality
     * ANDed to the conditions, and a null varargs array adds none.
     */
    @SafeVarargs
    public static <T extends BaseCachedModel> StaleRefs findStaleRefsInRange(final Content content, final Class<T> modelClass, final String foreignKeyColumnName, final long foreignKeyColumnLocalId,
                                                                             final String minRangeColumn, final Comparable minRangeColumnValue, final String maxRangeColumn, final  Comparable maxRangeColumnValue,
                                                                             final Pair<String, Object>... whereEqPairs) throws SQLException {

        final QueryBuilder<T, Long> queryBuilder = content.getDao(modelClass).queryBuilder();
        final Where<T, Long> where = queryBuilder.where();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS);

        where.ge(minRangeColumn, minRangeColumnValue)
                .and()
                .le(maxRangeColumn, maxRangeColumnValue)
                .and()
                .eq(foreignKeyColumnName, foreignKeyColumnLocalId)
                .and()
                .isNotNull("id");

        if (whereEqPairs != null) {
            for (final Pair<String, Object> whereEqPair : whereEqPairs) {
                where.and().eq(whereEqPair.first.toString(), whereEqPair.second);
            }
        }

        return collectStaleRefs(content, modelClass, queryBuilder.prepare());
    }

    public static <T extends BaseCachedModel, VALUE> StaleRefs findStaleRefsIn(final Content content, final Class<T> modelClass,
            final String localIdColumnName, final long localId, final String inColumnName, final List<VALUE> values) throws SQLException {

        StaleRefs staleRefs;
        // Lists longer than 999 are queried in slices and the results merged. For example, 2500
        // values give slices 0-999, 999-1998 and 1998-2500, which is three queries. A list of
        // exactly 999 values goes in one query.
        if (values.size() > SQLITE_MAX_VARIABLE_NUMBER) {
            staleRefs = new StaleRefs();
            for (int i = 0; i < values.size(); i += SQLITE_MAX_VARIABLE_NUMBER) {
                final int toIndex = Math.min(i + SQLITE_MAX_VARIABLE_NUMBER, values.size());
                List<VALUE> subVals = values.subList(i, toIndex);
                final StaleRefs subStaleRefs = queryStaleRefsIn(content, modelClass, localIdColumnName, localId, inColumnName, subVals);
                staleRefs.mergeFrom(subStaleRefs);
            }
        } else {
            staleRefs = queryStaleRefsIn(content, modelClass, localIdColumnName, localId, inColumnName, values);
        }

        return staleRefs;
    }

    private static <T extends BaseCachedModel, VALUE> StaleRefs queryStaleRefsIn(final Content content, final Class<T> modelClass,
            final String localIdColumnName, final long localId, final String inColumnName, final List<VALUE> values) throws SQLException {

        // Each value is wrapped in a SelectArg so it is bound as a parameter rather than written
        // into the SQL text.
        final List<SelectArg> selectArgs = new ArrayList<SelectArg>();
        for (final VALUE value : values) {
            selectArgs.add(new SelectArg(value));
        }

        final QueryBuilder<T, Long> queryBuilder = content.getDao(modelClass).queryBuilder();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS)
                .where()
                    .in(inColumnName, selectArgs)
                    .and()
                    .eq(localIdColumnName, localId)
                    .and()
                    .isNotNull("id");
        return collectStaleRefs(content, modelClass, queryBuilder.prepare());
    }

    /**
     * Runs the query and keys each row by server id; if two rows share a server id, the later
     * row's local id replaces the earlier one.
     */
    private static <T extends BaseCachedModel> StaleRefs collectStaleRefs(final Content content, final Class<T> modelClass, final PreparedQuery<T> query) throws SQLException {
        final StaleRefs staleRefs = new StaleRefs();
        for (final T item : content.getDao(modelClass).query(query)) {
            staleRefs.put(item.getId(), item.getLocalId());
        }
        return staleRefs;
    }

    /**
     * Only ServerException is handled; any other exception leaves the model and the row untouched.
     * The status object comes from the exception and is modified in place.
     */
    public static <T extends BaseCachedModel> void updateRestStatus(final Content content, final Class<T> modelClass, final BaseCachedModel model, final Exception e, final int internalError) throws SQLException {
        if (e instanceof ServerException) {
            RestStatus status = ((ServerException) e).getStatus();
            // STATUS_SERVER_ERROR acts as no override; any other internalError replaces the
            // status's internal error code.
            if (internalError != RestStatus.STATUS_SERVER_ERROR) {
                status.setInternalErrorCode(internalError);
            }
            model.setRestStatus(status);
            UpdateBuilder<T, Long> updateBuilder = content.getDao(modelClass).updateBuilder();
            // Updates only the rest_status column of this row, matched by _id, after the same
            // status was set on the in-memory model, so both agree.
            updateBuilder.updateColumnValue("rest_status", status)
                    .where()
                    .eq("_id", model.getLocalId());
            content.getDao(modelClass).update(updateBuilder.prepare());
        }
    }


    private static <T extends BaseCachedModel, D extends BaseDao<T>> Reference resolveParent(final Class<T> clazz, final D dao, final String id) throws SQLException {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS)
        .where()
        .eq("id", id);

        final T item = dao.queryForFirst(queryBuilder.prepare());
        final Reference parentRef;

        // A match with local id 0 while an id was given is handled the same as no match.
        if (item == null || (item.getLocalId() == 0L && id != null)) {
            try {
                // No stored parent yet: store a placeholder built from the id so it gets a local id
                T newItem = clazz.getConstructor(String.class).newInstance(id);
                // The placeholder's content version is set to its own JSON from the cache Gson
                // before it is upserted.
                newItem.setContentVersion(GsonFactory.getCacheFactory().toJson(newItem, clazz));
                parentRef = upsert(null, dao, newItem, null);
            } catch (Exception e) {
                final String message = "Error while building virtual parent reference.";
                // Any failure here, such as the model class lacking a public String constructor,
                // surfaces as an SQLException with the cause attached.
                throw new SQLException(message, e);
            }
        } else {
            parentRef = Reference.ofTransient(item.getLocalId());
        }

        return parentRef;
    }

    /**
     * A null map does nothing; otherwise each local id is deleted with its own deleteById call.
     */
    public static <T extends BaseCachedModel> void deleteStaleRefs(final Content content, final Class<T> modelClass, final StaleRefs staleRefs) throws SQLException {

        modelClass.toString();

        if (staleRefs == null) {
            return;
        }

        for (long localId : staleRefs.values()) {
            content.getDao(modelClass).deleteById(localId);
        }
    }
}
