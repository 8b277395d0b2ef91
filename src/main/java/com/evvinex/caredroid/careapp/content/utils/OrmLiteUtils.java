/*
 * Looks up model rows through OrmLite by matching one column against one value. Every finder ends
 * in queryFirstWhere, which builds an equality WHERE clause on a DAO and returns the first match.
 * The finders differ in how they get that DAO: from Content.getInstance(), from a passed Content,
 * or as a passed DAO. They also differ in the column they match: BaseColumns._ID for the numeric
 * row id, or "id" for the string id. queryListWhere returns all matches instead, and
 * orderByLocalized prepares a sorted query builder.
 */
package com.evvinex.caredroid.careapp.content.utils;

import java.sql.SQLException;

import android.provider.BaseColumns;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class OrmLiteUtils {

    private static final String TAG = OrmLiteUtils.class.getSimpleName();

    /**
     * Matches the numeric SQLite row id column, not the string "id" column that
     * findPersonByStringId matches.
     */
    public static Person findPersonById(long id) throws SQLException {
        final Content content = Content.getInstance();
        final BaseDao<Person> dao = content.getDao(Person.class);
        return queryFirstWhere(dao, BaseColumns._ID, id);
    }

    public static Person findPersonByStringId(String id) throws SQLException {
        final Content content = Content.getInstance();
        final BaseDao<Person> dao = content.getDao(Person.class);
        return queryFirstWhere(dao, "id", id);
    }

    /**
     * Gets the DAO for the model class from the shared Content singleton, so Content.getInstance()
     * must already work when this is called. Returns null when no row has that string id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseCachedModel> T findCachedModel(Class<T> clazz, String id) throws SQLException {
        final Content content = Content.getInstance();
        final BaseDao<T> dao = content.getDao(clazz);
        return queryFirstWhere(dao, "id", id);
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> T findById(D dao, String id) throws SQLException {
        return queryFirstWhere(dao, "id", id);
    }

    public static <T extends BaseCachedModel> T findFirstWhere(BaseDao<T> dao, String columnName, Object value) throws SQLException {
        return queryFirstWhere(dao, columnName, value);
    }

    /**
     * Runs the same query as findRowById; both match BaseColumns._ID against the row id.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> T findByRowId(D dao, long id) throws SQLException {
        return queryFirstWhere(dao, BaseColumns._ID, id);
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> T findRowById(D dao, long id) throws SQLException {
        return queryFirstWhere(dao, BaseColumns._ID, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseCachedModel> T findCachedModelByLong(Class<T> clazz, String columnName, long id) throws SQLException {
        final Content content = Content.getInstance();
        final BaseDao<T> dao = content.getDao(clazz);
        return queryFirstWhere(dao, columnName, id);
    }

    public static <T extends BaseCachedModel> T findFirstFromContent(Content content, Class<T> clazz, String columnName, Object value) throws SQLException {
        final BaseDao<T> dao = content.getDao(clazz);
        return queryFirstWhere(dao, columnName, value);
    }

    /**
     * Builds WHERE columnName = value and runs queryForFirst, which gives null when nothing
     * matches. No ordering is applied, so when several rows match, which one comes first is not
     * fixed. The column name goes to OrmLite unchanged and must match the stored column name.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> T queryFirstWhere(D dao, String columnName, Object value) throws SQLException {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq(columnName, value);
        final PreparedQuery<T> prepare = queryBuilder.prepare();
        final T first = dao.queryForFirst(prepare);
        return first;
    }

    /**
     * Uses the same equality filter as queryFirstWhere but returns every matching row. The list is
     * empty, not null, when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseCachedModel> List<T> queryListWhere(Content content, Class<T> clazz, String columnName, Object value) throws SQLException {
        final BaseDao<T> dao = content.getDao(clazz);
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq(columnName, value);
        final PreparedQuery<T> prepare = queryBuilder.prepare();
        final List<T> query = dao.query(prepare);
        return query;
    }

    /**
     * Returns an unfiltered builder ordered by a raw clause that uses Android's LOCALIZED
     * collation, so text sorts by the device locale. For column "name" the clause becomes "name
     * COLLATE LOCALIZED ASC". The column is put into the SQL text unquoted.
     */
    public static <T extends BaseCachedModel> QueryBuilder<T, Long> orderByLocalized(BaseDao<T> dao, String column, boolean ascending) {
        return dao.queryBuilder().orderByRaw(String.format("%s COLLATE LOCALIZED ASC", column));
    }

}
