/*
 * Passes the query arguments to ProviderCursorLoader with inSession true. Each load therefore runs
 * inside a SessionController scope, and it gives an empty result when the scope cannot begin.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A {@link ProviderCursorLoader} over the app's own provider, loading in the session.
 */
public class ProviderSessionCursorLoader extends ProviderCursorLoader {

    public ProviderSessionCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection,
                                       final String[] selectionArgs, final String sortOrder) {
        // With no processor, the result carries only the cursor.
        this(context, uri, projection, selection, selectionArgs, sortOrder, null);
    }

    public ProviderSessionCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection,
                                       final String[] selectionArgs, final String sortOrder,
                                       final LoaderResult.PostLoaderProcessor<Cursor> processor) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, processor, true);
    }
}
