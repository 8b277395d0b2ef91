/*
 * An ArrayList that places each added element by comparison, not at the end or at the index the
 * caller gave. lessThan true (the default) keeps the order ascending and false keeps it
 * descending. Null elements are never stored.
 */
package com.evvinex.caredroid.careapp.utils;

import java.util.ArrayList;
import java.util.Collection;

public class SortedList<T extends Comparable<T>> extends ArrayList<T> {

    private final boolean lessThan;

    public SortedList() {
        this(true);
    }

    @Override
    public void add(int location, T object) {
        insertSorted(object);
    }

    @Override
    public boolean add(T object) {
        return insertSorted(object);
    }

    public SortedList(boolean lessThan) {
        this.lessThan = lessThan;
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        return addAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        for (final T toInsert : collection) {
            insertSorted(toInsert);
        }
        return true;
    }

    public final boolean insertSorted(final T insert) {
        boolean ret = false;
        if (insert != null) {
            boolean added = false;
            int pos = 0;
            while (!added && pos < size()) {
                if (lessThan) {
                    // An element goes before the first one it is strictly less than, so equal
                    // elements keep their insertion order. Inserting 3 into [1, 3, 5] lands at
                    // index 2, after the existing 3.
                    added = insert.compareTo(get(pos)) < 0;
                } else {
                    added = insert.compareTo(get(pos)) > 0;
                }
                if (!added) {
                    pos++;
                }
            }
            super.add(pos, insert);
            ret = true;
        }
        return ret;
    }
}
