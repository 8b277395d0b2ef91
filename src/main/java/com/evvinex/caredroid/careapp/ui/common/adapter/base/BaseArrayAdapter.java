package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for {@link Adapter} implementation.<br/>
 * 
 * @see ArrayAdapter
 * 
 * 
 * @param <T> The type of elements, contained within this adapter.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter implements AdapterExt {

    // ============================================================================================================
    // ATTRIBUTES
    // ============================================================================================================

    protected List<T>            mCollection = new ArrayList<T>();

    protected final LayoutInflater mInflater;

    protected final Context      mContext;

    // ============================================================================================================
    // CONSTRUCTORS
    // ============================================================================================================

    /**
     * Default constructor, to initialize the new object.
     * 
     * @param context The activity's context.
     */
    public BaseArrayAdapter(Context context) {
        // Both the inflater and the context come from the context passed in, so this adapter must
        // not outlive the activity it was built with.
        mContext = context;
        mInflater = CareDroidTheme.createThemedInflater(mContext);
        mCollection = new ArrayList<T>();
    }

    // ============================================================================================================
    // INTERFACE - AdapterExt
    // ============================================================================================================

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public void swapResult(LoaderResult result) {
        if (result == null) {
            // A null result leaves no collection at all; getCount reports 0 in that case, so the
            // list does not ask for rows or items while it is empty.
            mCollection = null;
            notifyDataSetInvalidated();

        } else {
            // The list inside the result is used as-is and is not copied, so later changes to it
            // show up in this adapter at the next refresh.
            mCollection = (List<T>) result.data;
            notifyDataSetChanged();
        }
    }

    /** {@inheritDoc} */
    @Override
    public LoaderResult getResult() {
        // Wraps whatever collection is current, which is null after a null result was swapped in.
        return new LoaderResult<List<T>>(mCollection);
    }

    // ============================================================================================================
    // METHOD
    // ============================================================================================================

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public View inflate(final int resId) {
        // A null root means the inflated view is not attached and its layout params are not
        // resolved against a parent.
        return inflate(resId, null);
    }

    public View inflate(final int resId, final ViewGroup root) {
        return mInflater.inflate(resId, root);
    }

    // ============================================================================================================
    // OVERRIDE - BaseAdapter
    // ============================================================================================================

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // Null counts as empty so the list shows no rows instead of failing.
        return (mCollection != null) ? mCollection.size() : 0;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Only valid while the collection is non-null and the position is below getCount.
        return getView(mCollection.get(position), convertView, parent);
    }

    // ============================================================================================================
    // ABSTRACT
    // ============================================================================================================

    /**
     * Retrieve the {@link View} associated with the given instance.<br/>
     * Can be null, in that case, a {@link View} needs to be created for the given instance.
     * 
     * @param instance The instance which will feed the returned {@link View}.
     * @param view The Eventual {@link View} to return.
     * @param parent The parent {@link ViewGroup}.
     * @return the view used up to represent the given instance.
     */
    protected abstract View getView(T instance, View view, ViewGroup parent);

    // ============================================================================================================
    // OVERRIDE - IAdapter
    // ============================================================================================================

    /** {@inheritDoc} */
    @Override
    public T getItem(final int position) {
        // Throws on an out-of-range position or a null collection; callers are expected to stay
        // within getCount.
        return mCollection.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so ids are not stable across swaps or reordering.
        return position;
    }
}
