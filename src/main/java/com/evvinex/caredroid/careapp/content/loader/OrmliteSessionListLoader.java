/*
 * Runs the query through the DAO on the loader's background thread, inside the session scope that
 * BaseResultLoader opens, and wraps the list and any processor output in a LoaderResult.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

/**
 * Loads the list of models a query gives, in the session; a failing query gives a null list.
 */
public class OrmliteSessionListLoader<T extends BaseCachedModel> extends OrmliteLoader<T> {

    private final LoaderResult.PostLoaderProcessor<List<T>> mProcessor;

    public OrmliteSessionListLoader(final Context context, final BaseDao<T> dao, final PreparedQuery<T> query) {
        // With no processor, the result's processed data stays null.
        this(context, dao, query, null);
    }

    public OrmliteSessionListLoader(final Context context, final BaseDao<T> dao, final PreparedQuery<T> query,
                                    final LoaderResult.PostLoaderProcessor<List<T>> processor) {
        super(context, dao, query, true);
        mProcessor = processor;
    }

    @Override
    LoaderResult load() {
        List<T> list;
        try {
            list = getDao().query(getQuery());
        } catch (final Exception e) {
            list = null;
        }
        return new LoaderResult<>(list).process(mProcessor);
    }
}
