package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Loads the raw Cursor of a query, in the session; a failing query gives a null cursor. With
 * <b>doCacheCursor</b> the cursor's rows are read in (its window filled) on the background thread,
 * so the screen does not wait on them.
 */
public class OrmliteSessionCursorLoader<T extends BaseCachedModel> extends OrmliteLoader<T> {

    private final boolean mDoCacheCursor;
    private final LoaderResult.PostLoaderProcessor<Cursor> mProcessor;

    public OrmliteSessionCursorLoader(final Context context, final BaseDao<T> dao, final PreparedQuery<T> query,
                                      final boolean doCacheCursor, final LoaderResult.PostLoaderProcessor<Cursor> processor) {
        super(context, dao, query, true);
        mDoCacheCursor = doCacheCursor;
        mProcessor = processor;
    }

    @Override
    LoaderResult load() {
        Cursor cursor;
        try {
            cursor = getDao().getCursor(getQuery());
        } catch (final SQLException e) {
            // A failing query delivers a null cursor instead of failing the loader; getCount() of
            // the result is 0.
            cursor = null;
        }
        if (mDoCacheCursor && cursor != null) {
            // getCount() runs the query and fills the cursor window here, off the main thread. The
            // count itself is not needed.
            cursor.getCount();
        }
        // The processor runs after the cursor is filled, still on the background thread.
        return new LoaderResult<>(cursor).process(mProcessor);
    }
}
