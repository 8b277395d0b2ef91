package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidBugReport;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Cursor adapter whose rows are the model objects that an ORMLite query maps from the cursor.
 *
 * @param <T> the model type of the query.
 */
public abstract class OrmliteCursorAdapter<T> extends BaseCursorAdapter {

    private static final String TAG = OrmliteCursorAdapter.class.getSimpleName();

    private final PreparedQuery<T> mPreparedQuery;

    public OrmliteCursorAdapter(final Context context, final PreparedQuery<T> preparedQuery) {
        super(context);
        mPreparedQuery = preparedQuery;
    }

    protected abstract View newView(Context context, ViewGroup parent, T object);

    protected abstract void bindView(Context context, View view, T object);

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return newView(context, parent, cursorToObject(cursor));
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        bindView(context, view, cursorToObject(cursor));
    }

    /**
     * @return the object of the row at this position, or null if there is none.
     */
    @Override
    public T getItem(final int position) {
        final Cursor cursor = (Cursor) super.getItem(position);
        return cursor != null ? cursorToObject(cursor) : null;
    }

    /**
     * Maps the current row of the cursor to an object of the query.
     */
    protected T cursorToObject(final Cursor cursor) {
        try {
            return mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null, false));
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to map a row of the cursor", e);
            return null;
        }
    }
}
