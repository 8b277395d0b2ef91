/*
 * Builds a SQL WHERE clause and its positional arguments through chained calls, then runs one
 * SQLite query on the set table. where() wraps each non-empty clause in parentheses, joins it to
 * earlier ones with AND, and appends its arguments in the same order, so the placeholders and
 * values stay aligned. setTable must be called before query2, which throws otherwise. An optional
 * ProjectionMap rewrites the requested column names in place just before the query runs. Nothing
 * clears the stored clause or arguments, so later where calls keep extending them.
 */
package com.evvinex.caredroid.careapp.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class SelectionBuilder {
    /**
     * Holds the joined clauses; after where("a=?", "1") and then where("b=?", "2") it holds "(a=?)
     * AND (b=?)".
     */
    private final StringBuilder mSelection = new StringBuilder();
    /**
     * Holds the arguments in the order their placeholders appear in mSelection; in the example
     * above it holds ["1", "2"].
     */
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();
    private String mTable = null;
    private ProjectionMap mProjectionMap;

    /**
     * Append the given selection clause to the internal state. Each clause is
     * surrounded with parenthesis and combined using {@code AND}.
     */
    public final SelectionBuilder where(final String selection, final String... selectionArgs) {
        // A null or empty clause is skipped, but only when no arguments come with it, because
        // those arguments would have no placeholders to bind to.
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including "
                        + "arguments=");
            }
        } else {

            if (this.mSelection.length() > 0) {
                this.mSelection.append(" AND ");
            }

            // The parentheses stop an OR inside one clause from mixing with the AND that joins the
            // clauses.
            this.mSelection.append("(").append(selection).append(")");
            // A null varargs array, as in where(sel, (String[]) null), adds no arguments.
            if (selectionArgs != null) {
                for (final String arg : selectionArgs) {
                    this.mSelectionArgs.add(arg);
                }
            }
        }
        return this;
    }

    public final SelectionBuilder setTable(final String table) {
        this.mTable = table;
        return this;
    }

    public final SelectionBuilder setProjectionMap(final ProjectionMap projectionMap) {
        this.mProjectionMap = projectionMap;
        return this;
    }

    public final SelectionBuilder groupBy(final String groupBy) {
        this.mSelection.append(" GROUP BY ");
        this.mSelection.append(groupBy);
        return this;
    }

    private String[] getSelectionArgs() {
        // Each call builds a new array from the list in its current order.
        return this.mSelectionArgs.toArray(new String[this.mSelectionArgs.size()]);
    }

    /**
     * For each column, scans the map's entries for a value equal to that column and puts the
     * entry's key in its place; unmatched columns stay as they are. With an entry "name" ->
     * "p.name", the array ["p.name", "id"] becomes ["name", "id"]. The first match in iteration
     * order wins, and the caller's array is changed.
     */
    private void mapColumns(String[] columns) {
        final ProjectionMap projectionMap = this.mProjectionMap;
        if (projectionMap == null) {
            // With no map, the requested names go to the query unchanged.
            return;
        }
        for (int i = 0; i < columns.length; i++) {
            // Replace the column with the key whose projection value matches it
            String newName = null;
            Iterator<Map.Entry<String, String>> iterator = projectionMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getValue().equals(columns[i])) {
                    newName = entry.getKey();
                    break;
                }
            }
            if (newName != null) {
                columns[i] = newName;
            }
        }
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + this.mTable + ", selection=" + this.mSelection.toString()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }

    /**
     * Execute query using the current internal state as
     * {@code WHERE} clause.
     */
    public final Cursor query2(final SQLiteDatabase db, final String[] columns,
                               final String groupBy, final String having, final String orderBy, final String limit) {
        if (this.mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        if(columns != null){
            // The caller's array is rewritten, so the debug log and the query both see the mapped
            // names.
            mapColumns(columns);
        }
        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "query(columns=" + Arrays.toString(columns) + ") " + this);
        }
        return db.query(this.mTable, columns, this.mSelection.toString(), getSelectionArgs(),
            null/* groupBy */, null/* having */, orderBy, limit);
    }
}
