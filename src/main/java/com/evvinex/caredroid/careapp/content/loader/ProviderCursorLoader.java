/*
 * Queries the content resolver with the stored arguments on the background thread and fills the
 * cursor. It hooks the cursor to the loader's observer, so a change notified on the URI triggers a
 * reload. The result goes through BaseResultLoader, which closes a replaced cursor.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads a Cursor from a content provider and reloads when the provider notifies a change of it.
 */
public class ProviderCursorLoader extends BaseResultLoader {

    /**
     * This one observer is registered on each new cursor; its onChange calls onContentChanged,
     * which forces a load while the loader is started.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    private final LoaderResult.PostLoaderProcessor<Cursor> mProcessor;

    public ProviderCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection,
                                final String[] selectionArgs, final String sortOrder) {
        // The public form has no processor and loads outside the session scope.
        this(context, uri, projection, selection, selectionArgs, sortOrder, null, false);
    }

    ProviderCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection,
                         final String[] selectionArgs, final String sortOrder,
                         final LoaderResult.PostLoaderProcessor<Cursor> processor, final boolean inSession) {
        super(context, inSession);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mProcessor = processor;
    }

    @Override
    LoaderResult load() {
        final Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        if (cursor != null) {
            // Fills the cursor window here, off the main thread.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
            // This makes the cursor listen for changes notified on mUri and pass them on to the
            // registered observer.
            cursor.setNotificationUri(getContext().getContentResolver(), mUri);
        }
        // A null cursor is still delivered, as a result with null data.
        return new LoaderResult<>(cursor).process(mProcessor);
    }
}
