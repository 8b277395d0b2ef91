/*
 * Drives both drag-sort adapters through drops and a removal, and checks the mapping they keep
 * from shown list positions to underlying rows. The cursor adapter runs over a four-row
 * MatrixCursor and the list adapter over three strings.
 */
package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.pods.dslv.DragSortCursorAdapter;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Drops on the drag-sort list reorder the rows of its adapters, not their data.
 */
@RunWith(AppTestRunner.class)
public class DragSortAdaptersTest {

    @Test
    public void cursorAdapterMapsListPositionsToCursorRows() throws Exception {
        final Context context = RuntimeEnvironment.application;
        final DragSortCursorAdapter adapter = new DragSortCursorAdapter(context) {
            @Override
            public View newView(final Context c, final Cursor cursor, final ViewGroup parent) {
                return new View(c);
            }

            @Override
            public void bindView(final View view, final Context c, final Cursor cursor) {
            }
        };
        final MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // The _id values run 1 to 4 because getCount is read before each row is added.
            cursor.addRow(new Object[]{cursor.getCount() + 1, name});
        }
        adapter.swapCursor(cursor);

        // Dropping slot 0 at slot 2 moves cursor row 0 to slot 2 and shifts rows 1 and 2 up,
        // giving [1, 2, 0, 3]. Slot 2 then shows "a", and cursor row 2 is shown at list position
        // 1.
        adapter.drop(0, 2);
        assertEquals("[1, 2, 0, 3]", adapter.getCursorPositions().toString());
        assertEquals("a", ((Cursor) adapter.getItem(2)).getString(1));
        assertEquals(1, adapter.getListPosition(2));

        // Removing slot 3 takes cursor row 3 out of the mapping: the count falls to 3 and that
        // row's list position reads REMOVED.
        adapter.remove(3);
        assertEquals(3, adapter.getCount());
        assertEquals(DragSortCursorAdapter.REMOVED, adapter.getListPosition(3));

        // Swapping in a cursor, even the same one, resets the mapping to identity.
        adapter.swapCursor(cursor);
        assertEquals("[0, 1, 2, 3]", adapter.getCursorPositions().toString());
    }

    @Test
    public void listAdapterKeepsItemsAndTheirShownOrder() throws Exception {
        final DragSortListAdapter<String> adapter = new DragSortListAdapter<>(RuntimeEnvironment.application,
                android.R.layout.simple_list_item_1, android.R.id.text1, Arrays.asList("weight", "pulse", "sleep"));
        // Dropping the last item at the top gives positions [2, 0, 1], and getItem follows that
        // mapping, so slot 0 shows "sleep".
        adapter.drop(2, 0);
        assertArrayEquals(new int[]{2, 0, 1}, adapter.getPositions());
        assertEquals("sleep", adapter.getItem(0));
    }
}
