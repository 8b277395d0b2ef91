/*
 * Opens the SQLite database "czapp.db" through OrmLite as a process-wide singleton. It creates one
 * table for each model class listed in ContentType.modelClasses and hands schema upgrades to
 * ContentUpdater. DAOs are obtained through getCachedDao, which memoizes them per model class.
 * close() clears that cache, resets the singleton and rebuilds every table empty. Custom data
 * persisters are registered when the class initializes, before any table or DAO is built.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ContentDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String LOG_TAG = ContentDatabaseHelper.class.getSimpleName();

    /**
     * The same array drives table creation in onCreate and the drop-and-recreate loops in close.
     */
    private static final Class<? extends BaseCachedModel>[] modelClasses = ContentType.modelClasses;

    /**
     * Set lazily by getInstance and reset to null by close, so the next getInstance after close
     * builds a new helper.
     */
    private static ContentDatabaseHelper instance = null;

    /**
     * Memoized DAOs for getCachedDao, keyed by model class; emptied by close.
     */
    private final Map<Class<? extends BaseModel>, Dao<? extends BaseModel, Long>> daos = new HashMap<Class<? extends BaseModel>, Dao<? extends BaseModel, Long>>();
    private final Map<Class<? extends BaseModel>, DatabaseTableConfig<? extends BaseModel>> tableConfigs = new HashMap<Class<? extends BaseModel>, DatabaseTableConfig<? extends BaseModel>>();

    /**
     * Runs once at class initialization, before the first constructor call, so OrmLite knows the
     * custom persisters by the time any table or DAO is built.
     */
    static
    {
        DataPersisterManager.registerDataPersisters(ContentType.persisters);
    }

    private Context context;

    private ContentDatabaseHelper(final Context context)
    {
        // Version 49 is compared by SQLite with the stored schema version to decide whether
        // onCreate or onUpgrade runs.
        super(context, "czapp.db", null, 49);
        this.context = context;
    }

    /**
     * The context from the first call is kept for the helper's lifetime; later callers' contexts
     * are ignored until close resets the instance.
     */
    public synchronized static ContentDatabaseHelper getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new ContentDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource)
    {
        for (final Class<? extends BaseCachedModel> modelClass : modelClasses)
        {
            createTable(modelClass);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion)
    {
        try
        {
            // Failures are not rethrown. They are reported, then wrapped and passed to
            // SessionController's fatal-failure handling, and this callback returns normally.
            ContentUpdater.updateDatabase(context, db, connectionSource, oldVersion, newVersion);
        }
        catch (final Exception e)
        {
            CareDroidBugReport.reportWithException(LOG_TAG, String.format("Failed to update the db from version: %d to %d", oldVersion, newVersion), e);
            SessionController.getInstance().handleFatalFailure(CareDroidException.wrap(e));
        }
    }

    /**
     * Leaves the database usable but empty: it empties both caches, drops the singleton, then
     * drops and recreates every model table.
     */
    @Override
    public void close()
    {
        daos.clear();
        tableConfigs.clear();
        instance = null;

        for (final Class<? extends BaseCachedModel> modelClass : modelClasses)
        {
            dropTable(modelClass);
        }

        for (final Class<? extends BaseCachedModel> modelClass : modelClasses)
        {
            createTable(modelClass);
        }
    }

    /**
     * Returns the memoized DAO, or fetches one from OrmLite and stores it. The cast is unchecked,
     * so it relies on the DAO configured for the model being a BaseDao. An SQLException from the
     * lookup surfaces as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    public final <T extends BaseCachedModel> BaseDao<T> getCachedDao(final Class<T> modelClass)
    {
        BaseDao<T> dao;
        if (daos.containsKey(modelClass))
        {
            dao = (BaseDao<T>) daos.get(modelClass);
        }
        else
        {
            try
            {
                dao = getDao(modelClass);
            }
            catch (final SQLException e)
            {
                throw new RuntimeException(e);
            }
            daos.put(modelClass, dao);
        }
        return dao;
    }

    /**
     * createTableIfNotExists makes a repeated call harmless for a table that already exists.
     */
    public final void createTable(final Class<? extends BaseCachedModel> modelClass)
    {
        try
        {
            TableUtils.createTableIfNotExists(connectionSource, modelClass);
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The false flag means any drop failure, including a missing table, raises SQLException, which
     * is rethrown here as RuntimeException.
     */
    public final void dropTable(final Class<? extends BaseCachedModel> modelClass)
    {
        try
        {
            TableUtils.dropTable(connectionSource, modelClass, false);
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(e);
        }
    }
}
