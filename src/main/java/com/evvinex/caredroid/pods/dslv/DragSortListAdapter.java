package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for a {@link DragSortListView}: drops reorder the rows shown without touching the
 * list, through the positions of the list's items in the order shown.
 *
 * @param <T> the item type.
 */
public class DragSortListAdapter<T> extends ArrayAdapter<T> implements DragSortListView.DropListener {

    /**
     * Item index of each row, in the order shown.
     */
    private final ArrayList<Integer> mPositions = new ArrayList<>();

    /**
     * Rows start in list order, one per item in the list at this point.
     */
    public DragSortListAdapter(final Context context, final int resource, final int textViewResourceId, final List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        for (int i = 0; i < objects.size(); i++) {
            mPositions.add(i);
        }
    }

    /**
     * @return the index in the list of the item shown at this row.
     */
    public int getPosition(final int position) {
        return mPositions.get(position);
    }

    /**
     * @return the indexes in the list of the items, in the order shown.
     */
    public int[] getPositions() {
        final int[] positions = new int[mPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = mPositions.get(i);
        }
        return positions;
    }

    @Override
    public T getItem(final int position) {
        // Maps the row to its list index, so views built from getItem show the dragged order.
        return super.getItem(getPosition(position));
    }

    @Override
    public void drop(final int from, final int to) {
        if (from != to) {
            // Moves the row entry, not the item: dropping row 1 at row 3 turns [0,1,2,3] into
            // [0,2,3,1], and the list keeps its own order.
            mPositions.add(to, mPositions.remove(from));
            notifyDataSetChanged();
        }
    }
}
