package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Cursor adapter for a {@link DragSortListView}: drops and removals reorder the rows shown without
 * touching the cursor, through a map from list positions to cursor positions (reset with each new
 * cursor).
 */
public abstract class DragSortCursorAdapter extends CursorAdapter implements DragSortListView.DragSortListener {

    /**
     * Returned by getListPosition for a cursor row hidden by remove; it is never a valid list
     * position.
     */
    public static final int REMOVED = -1;

    /**
     * List position to cursor position, only for the positions that moved.
     */
    private final SparseIntArray mListMapping = new SparseIntArray();
    /**
     * Cursor positions hidden by remove, each held once, so getCount subtracts every hidden row
     * exactly once.
     */
    private final ArrayList<Integer> mRemovedCursorPositions = new ArrayList<>();

    public DragSortCursorAdapter(final Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(final Cursor newCursor) {
        final Cursor old = super.swapCursor(newCursor);
        // The map holds positions of the old cursor, which mean nothing for the new one.
        resetMappings();
        // The list is told after the map is cleared, so it reads rows in cursor order.
        notifyDataSetChanged();
        return old;
    }

    @Override
    public void changeCursor(final Cursor cursor) {
        super.changeCursor(cursor);
        resetMappings();
    }

    /**
     * Forgets every drop and removal: rows are shown in cursor order again.
     */
    public void reset() {
        resetMappings();
        notifyDataSetChanged();
    }

    private void resetMappings() {
        mListMapping.clear();
        mRemovedCursorPositions.clear();
    }

    @Override
    public Object getItem(final int position) {
        // A position missing from the map did not move: list position equals cursor position.
        return super.getItem(mListMapping.get(position, position));
    }

    @Override
    public long getItemId(final int position) {
        return super.getItemId(mListMapping.get(position, position));
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return super.getDropDownView(mListMapping.get(position, position), convertView, parent);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return super.getView(mListMapping.get(position, position), convertView, parent);
    }

    @Override
    public int getCount() {
        return super.getCount() - mRemovedCursorPositions.size();
    }

    /**
     * Moves the row at list position from to list position to.
     */
    @Override
    public void drop(final int from, final int to) {
        if (from != to) {
            // Read before the shift below overwrites it. From 1 to 3 on an empty map: 1→2, 2→3,
            // then 3→1, so the list shows cursor rows 0, 2, 3, 1, 4.
            final int cursorFrom = mListMapping.get(from, from);
            if (from > to) {
                for (int i = from; i > to; --i) {
                    mListMapping.put(i, mListMapping.get(i - 1, i - 1));
                }
            } else {
                for (int i = from; i < to; ++i) {
                    mListMapping.put(i, mListMapping.get(i + 1, i + 1));
                }
            }
            mListMapping.put(to, cursorFrom);
            // A row dropped back where it was leaves entries such as 2→2, which are dropped here.
            cleanMapping();
            notifyDataSetChanged();
        }
    }

    /**
     * Hides the row at this list position.
     */
    @Override
    public void remove(final int which) {
        final int cursorPosition = mListMapping.get(which, which);
        // A duplicate would be subtracted twice from the count.
        if (!mRemovedCursorPositions.contains(cursorPosition)) {
            mRemovedCursorPositions.add(cursorPosition);
        }
        // The count after the removal. For 5 rows with 1 removed it is 4: list positions 1 to 3
        // take the rows of 2 to 4, and key 4, past the end, is deleted.
        final int newCount = getCount();
        for (int i = which; i < newCount; ++i) {
            mListMapping.put(i, mListMapping.get(i + 1, i + 1));
        }
        mListMapping.delete(newCount);
        cleanMapping();
        notifyDataSetChanged();
    }

    @Override
    public void drag(final int from, final int to) {
        // Nothing to do while the row floats: the order changes on drop.
    }

    /**
     * Drops the entries that map a position onto itself.
     */
    private void cleanMapping() {
        // Keys are collected first, because deleting by index while looping would shift the later
        // entries and skip some.
        final ArrayList<Integer> toRemove = new ArrayList<>();
        for (int i = 0; i < mListMapping.size(); ++i) {
            if (mListMapping.keyAt(i) == mListMapping.valueAt(i)) {
                toRemove.add(mListMapping.keyAt(i));
            }
        }
        for (Integer key : toRemove) {
            mListMapping.delete(key);
        }
    }

    /**
     * @return the cursor position of the row at this list position.
     */
    public int getCursorPosition(final int position) {
        return mListMapping.get(position, position);
    }

    /**
     * @return the cursor positions of the rows shown, in list order.
     */
    public ArrayList<Integer> getCursorPositions() {
        final ArrayList<Integer> result = new ArrayList<>();
        // getCount already leaves out removed rows.
        for (int i = 0; i < getCount(); ++i) {
            result.add(mListMapping.get(i, i));
        }
        return result;
    }

    /**
     * @return the list position of the row at this cursor position, {@link #REMOVED} if it was removed.
     */
    public int getListPosition(final int cursorPosition) {
        if (mRemovedCursorPositions.contains(cursorPosition)) {
            return REMOVED;
        }
        final int index = mListMapping.indexOfValue(cursorPosition);
        // A cursor position that no moved row maps to is taken as unmoved.
        return index < 0 ? cursorPosition : mListMapping.keyAt(index);
    }
}
