/*
 * Wraps a private copy of a list for chained filtering, mapping, slicing and conversion. filter
 * changes that copy in place and returns the same processor, as does forEachSlice, while map2
 * returns a new one. A chain like fromCollection(x).filter(f).join(",") therefore never alters x.
 */
package com.evvinex.caredroid.careapp.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListProcessor<T> {
    @NonNull final List<T> items;

    private ListProcessor(@NonNull List<T> items) {
        this.items = items;
    }

    public static <T> ListProcessor<T> fromCollection(Collection<T> list) {
        return new ListProcessor<T>(new ArrayList<T>(list));
    }

    final public <V> ListProcessor<V> map2(final ListMapper<T, V> mapper) {
        final List<V> items = new ArrayList<V>();
        for (final T inputItem : this.items) {
            items.add(mapper.map(inputItem));
        }
        return ListProcessor.fromCollection(items);
    }

    final public ListProcessor<T> filter(final ListFilter<T> filter) {
        final Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            final T item = iterator.next();
            if (!filter.accept(item)) {
                // Removing through the iterator avoids the ConcurrentModificationException a list
                // remove would raise mid-loop.
                iterator.remove();
            }
        }
        return this;
    }

    final public ListProcessor<T> forEachSlice(final int dynamicSliceSize, final ListSliceProcessor<T> processor) {
        // Slices are always 999 items long; the size argument is not used
        for (int index = 0; index < items.size(); index += 999) {
            final int startIndex = index;
            final int endIndex = Math.min(index + 999, items.size());
            // subList is a view, so changes to a slice reach items; with 2000 items the slices
            // cover indexes 0-998, 999-1997 and 1998-1999.
            processor.processSlice(items.subList(startIndex, endIndex));
        }
        return this;
    }

    final public String join(final String separator) {
        final String value;
        if (items.isEmpty()) {
            value = "";
        } else if (items.size() == 1) {
            // Concatenating with "" turns a null item into "null" instead of throwing.
            value = items.get(0) + "";
        } else {
            // For [1, 2, 3] and ", " this yields "1, 2, 3", with the separator only between items.
            final StringBuilder builder = new StringBuilder(items.get(0) + "");
            for (int i = 1; i < items.size(); i++) {
                builder.append(separator);
                builder.append(items.get(i));
            }
            value = builder.toString();
        }
        return value;
    }

    final public Set<T> toSet() {
        // Duplicates are dropped, keeping the order of first occurrence.
        return new LinkedHashSet<>(items);
    }

    @SuppressWarnings("unchecked")
    final public <V extends T> List<V> toList() {
        // No element is checked, so a V that does not match the items fails only when an element
        // is read as V.
        return (List<V>) new ArrayList<T>(items);
    }

    static interface ListParallelCallback<T> {
        void processIndex(int index);
    }

    static public interface ListCallback<T> {
    }

    static public interface ListSliceProcessor<T> {
        void processSlice(List<T> list);
    }

    static public interface ListFilter<T> {
        boolean accept(final T item);
    }

    static public interface ListMapper<T, V> {
        V map(final T input);
    }
}
