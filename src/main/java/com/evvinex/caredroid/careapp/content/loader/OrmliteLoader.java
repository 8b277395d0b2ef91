package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.Arrays;

/**
 * A loader over one of the app's DAOs and a prepared query. BaseDao reloads it (through
 * onContentChanged) when its DAO, or one of the DAOs it observes, writes.
 */
public abstract class OrmliteLoader<T extends BaseCachedModel> extends BaseResultLoader {

    private final BaseDao<T> mDao;
    private final PreparedQuery<T> mQuery;
    /**
     * Never null: an empty array means no other DAO is observed, so isObserving needs no null
     * check.
     */
    private Class<?>[] mObservedDaos = new Class<?>[0];

    OrmliteLoader(final Context context, final BaseDao<T> dao, final PreparedQuery<T> query, final boolean inSession) {
        super(context, inSession);
        mDao = dao;
        mQuery = query;
    }

    public BaseDao<T> getDao() {
        return mDao;
    }

    public PreparedQuery<T> getQuery() {
        return mQuery;
    }

    /** The other DAO classes whose writes reload this loader. */
    public void setObservedDaos(final Class<?>[] daoClasses) {
        mObservedDaos = daoClasses != null ? daoClasses : new Class<?>[0];
    }

    public boolean isObserving(final Class<?> daoClass) {
        // Matches exact Class objects only; a subclass of an observed DAO class does not count.
        return Arrays.asList(mObservedDaos).contains(daoClass);
    }
}
