package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;

/**
 * Base {@link Adapter} implementation.<br/>
 * 
 */
public abstract class BaseCursorAdapter extends CursorAdapter implements AdapterExt {

    // ============================================================================================================
    // ATTRIBUTES
    // ============================================================================================================

    private final LayoutInflater mInflater;

    /**
     * Kept for subclasses through getContext; the inflater is derived from it.
     */
    private final Context mContext;

    // ============================================================================================================
    // CONSTRUCTORS
    // ============================================================================================================

    /**
     * Default constructor, to initialize the new object.
     * 
     * @param context The contextual reference of the current activity.
     */
    public BaseCursorAdapter(Context context) {
        // Starts without a cursor and with no automatic requery; data arrives only through
        // swapResult.
        super(context, null, false);
        mContext = context;
        mInflater = CareDroidTheme.createThemedInflater(mContext);
        // Marks the data as invalid until a cursor is swapped in, so the adapter reports no rows.
        mDataValid = false;
    }

    // ============================================================================================================
    // METHOD
    // ============================================================================================================

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public LoaderResult getResult() {
        // Wraps the current cursor, which is null until one is swapped in.
        return new LoaderResult<Cursor>(getCursor());
    }

    @Override
    public void swapResult(LoaderResult result) {
        if (result == null) {
            // swapCursor does not close the cursor it replaces, so closing stays with whoever owns
            // it, such as the loader.
            swapCursor(null);
        } else {
            // The cast fails if the result holds anything other than a Cursor.
            swapCursor((Cursor) result.data);
        }
    }

    // ============================================================================================================
    // METHOD
    // ============================================================================================================

    /**
     * Retrieve the {@link Context} hosting this {@link BaseCursorAdapter}.
     * 
     * @return the context matching this {@link BaseCursorAdapter}.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Retrieve the {@link LayoutInflater} instance to inflate layout.
     * 
     * @return the inflater used to view layout.
     */
    protected LayoutInflater getInflater() {
        return mInflater;
    }
}
