package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Vertical layout whose children are built by an Adapter.
 */
public class StaticListView extends LinearLayout
{

    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;

    // ------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new StaticListView.
     *
     * @param context
     *         View Context
     * @param attrs
     *         View AttributeSet
     */
    public StaticListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Instantiates a new StaticListView.
     *
     * @param context
     *         As usual
     * @param attrs
     *         As usual
     * @param defStyle
     *         As usual
     */
    public StaticListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StaticListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Default constructor.
     *
     * @param context
     *         View Context
     */
    public StaticListView(final Context context)
    {
        // This constructor skips init, so orientation stays LinearLayout's default horizontal
        // unless set elsewhere.
        super(context);
    }

    // ------------------------------------------------------------------------------------------------------------
    // INIT
    // ------------------------------------------------------------------------------------------------------------
    private void init(final AttributeSet attributeSet)
    {
        setOrientation(VERTICAL);
    }

    // ------------------------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The observer is only attached on attach if none exists, avoiding a second registration
        // after setAdapter already set one.
        if (mAdapter != null && mDataSetObserver == null)
        {
            mDataSetObserver = new StaticListViewDataSetAdapter();
            mAdapter.setDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Detaching the observer stops data changes from rebuilding views while off window; it is
        // reattached in onAttachedToWindow.
        if (mAdapter != null)
        {
            mAdapter.setDataSetObserver(null);
            mDataSetObserver = null;
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // GETTER/SETTER
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Get Adapter used for this view.
     *
     * @return associated adapter
     */
    public Adapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Set Adapter used for this view.
     *
     * @param adapter
     *         set the adapter for this view.
     */
    public void setAdapter(Adapter adapter)
    {
        // Clearing the old adapter's observer keeps it from rebuilding this view after being
        // replaced.
        if (mAdapter != null)
        {
            mAdapter.setDataSetObserver(null);
        }

        if (mDataSetObserver == null)
        {
            mDataSetObserver = new StaticListViewDataSetAdapter();
        }

        mAdapter = adapter;
        // A null adapter throws here, since setDataSetObserver is called without a check.
        mAdapter.setDataSetObserver(mDataSetObserver);

        // Render the whole list
        notifyDatasetChanged();
    }

    // ------------------------------------------------------------------------------------------------------------
    // LAYOUT
    // ------------------------------------------------------------------------------------------------------------
    public void notifyDatasetChanged()
    {

        int nbChild = getChildCount();
        int count = 0;

        if (mAdapter != null)
        {
            // Existing children are offered for reuse by position; a different view returned
            // replaces the child at that index.
            for (Object object : mAdapter.getData())
            {
                boolean existingView = count < nbChild;
                View view = existingView ? getChildAt(count) : null;
                View newView = mAdapter.getView(getContext(), view, this, object);
                if (view != newView)
                {
                    if (existingView)
                    {
                        removeViewAt(count);
                    }
                    addView(newView, count);
                }

                count++;
            }

            // Remove extra views
            if (count < getChildCount())
            {
                removeViews(count, getChildCount() - count);
            }
        }
    }

    /**
     * Helper method to toggle view visibility according to current state (GONE <=> VISIBLE).
     *
     * @return view visibility.
     */
    public int toggleVisibility()
    {
        int visibility = getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        setVisibility(visibility);
        return visibility;
    }

    // ------------------------------------------------------------------------------------------------------------
    // PUBLIC INTERNALS
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Interface used in Adapters to observe changes
     */
    public interface DataSetObserver
    {
        public void onDataChanged();
    }

    // ------------------------------------------------------------------------------------------------------------
    // ADAPTER
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Internal DataSetObserver implementation to know change in adapter.
     */
    private class StaticListViewDataSetAdapter implements DataSetObserver
    {

        private StaticListView listView;

        private StaticListViewDataSetAdapter()
        {
            // Holding the outer view keeps each observer bound to the view that created it.
            listView = StaticListView.this;
        }

        @Override
        public void onDataChanged()
        {
            listView.notifyDatasetChanged();
        }
    }

    /**
     * Adapter for the StaticListView
     *
     * @param <T>
     *         item type
     */
    public static class Adapter<T>
    {

        private Collection<T> mData;
        private DataSetObserver mDataSetObserver;

        /**
         * Constructor.
         */
        public Adapter()
        {
            // Create empty data set
            mData = new ArrayList<>();
        }

        /**
         * Constructor.
         *
         * @param data
         *         Adapter set data
         */
        public Adapter(final Collection<T> data)
        {
            // Save elements
            mData = data;
        }

        /**
         * Gets the collection of all the data in the adapter.
         *
         * @return the collection of all the data in the adapter.
         */
        public Collection<T> getData()
        {
            // A null collection is treated as empty so callers can iterate without a null check.
            return mData != null ? mData : new ArrayList<T>();
        }

        /**
         * Sets the data.
         *
         * @param data
         *         the data
         */
        public void setData(final Collection<T> data)
        {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Instantiate views based on context and data element.
         *
         * @param context
         *         App Context
         * @param view
         *         previous view
         * @param parent
         *         : the parent
         * @param item
         *         item data used to populate
         * @return the view generated from given data
         */
        public View getView(final Context context, final View view, final ViewGroup parent, final T item)
        {
            // Overridden by subclasses
            return null;
        }

        /**
         * Sets the data set observer used to ping register view when data has changed.
         *
         * @param dataSetObserver
         *         the new data set observer
         */
        public void setDataSetObserver(DataSetObserver dataSetObserver)
        {
            // Only one observer is kept; setting a new one replaces the previous.
            mDataSetObserver = dataSetObserver;
        }

        /**
         * Inform observers that the data has changed.
         */
        public void notifyDataSetChanged()
        {
            if (mDataSetObserver != null)
            {
                mDataSetObserver.onDataChanged();
            }
        }
    }
}
