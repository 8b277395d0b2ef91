package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with the layout of its rows and a row click listener.
 *
 * @param <T> the item type.
 * @param <VH> the view holder type.
 */
public abstract class RecyclerViewBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Called when a row is clicked, with the row's view and position.
     */
    public interface OnRowItemClick<T> {
        void onRowItemClick(View v, int pos);
    }

    protected List<T> mDataSource = new ArrayList<>();

    @LayoutRes
    protected int mLayout;

    public RecyclerViewBaseAdapter() {
        super();
    }

    /**
     * Sets the layout inflated for each row.
     */
    public void setView(@LayoutRes final int layout) {
        mLayout = layout;
    }

    /**
     * Replaces the items and refreshes the list; null empties it.
     */
    public void setDataSource(final List<T> dataSource) {
        mDataSource = dataSource != null ? new ArrayList<>(dataSource) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return mDataSource;
    }

    /**
     * @return the item at this position, or null if the position is out of the list.
     */
    public T getItem(final int position) {
        return position >= 0 && position < mDataSource.size() ? mDataSource.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public abstract void setOnrowItemClickListener(OnRowItemClick<T> listener);
}
