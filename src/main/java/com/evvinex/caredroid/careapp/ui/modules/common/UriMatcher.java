package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Matches uris against the patterns added with {@link #addURI(Uri, Object)} and gives back the
 * value of the matching pattern. A pattern is the authority followed by the path segments, where
 * "*" stands for any one segment; an exact segment wins over "*". The scheme and the query are not
 * compared.
 *
 * @param <T> the type of the values bound to the patterns
 */
public class UriMatcher<T> {

    private static final String WILDCARD = "*";

    /**
     * Children are keyed by segment text; the child under "*" is the wildcard branch.
     */
    private final HashMap<String, UriMatcher<T>> mChildren = new HashMap<String, UriMatcher<T>>();
    private T mValue;

    /**
     * Binds a value to a pattern; a later value for the same pattern replaces the earlier one.
     */
    public void addURI(final Uri pattern, final T value) {
        UriMatcher<T> node = this;
        for (final String segment : segments(pattern)) {
            UriMatcher<T> child = node.mChildren.get(segment);
            if (child == null) {
                child = new UriMatcher<T>();
                node.mChildren.put(segment, child);
            }
            node = child;
        }
        // A pattern with no segments binds the value to this root, which then matches a uri with
        // no authority and no path.
        node.mValue = value;
    }

    /**
     * @return the value bound to the pattern that matches the uri, or null when none does
     */
    public T match(final Uri uri) {
        if (uri == null) {
            return null;
        }
        return match(segments(uri), 0);
    }

    /**
     * Depth first: the exact child is tried before "*". If the exact branch ends without a value,
     * "*" is tried for the same segment, so a later mismatch still falls back. A null value counts
     * as no match.
     */
    private T match(final List<String> segments, final int index) {
        if (index == segments.size()) {
            return mValue;
        }
        final UriMatcher<T> exact = mChildren.get(segments.get(index));
        if (exact != null) {
            final T value = exact.match(segments, index + 1);
            if (value != null) {
                return value;
            }
        }
        final UriMatcher<T> any = mChildren.get(WILDCARD);
        return any != null ? any.match(segments, index + 1) : null;
    }

    private static List<String> segments(final Uri uri) {
        final List<String> segments = new ArrayList<String>();
        final String authority = uri.getAuthority();
        // A missing or empty authority adds no segment, so such a uri is compared by its path
        // alone.
        if (authority != null && authority.length() > 0) {
            segments.add(authority);
        }
        segments.addAll(uri.getPathSegments());
        return segments;
    }
}
