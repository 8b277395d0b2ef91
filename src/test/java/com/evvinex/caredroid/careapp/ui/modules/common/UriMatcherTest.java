/*
 * Checks that UriMatcher returns the value bound to the pattern a Uri fits, where a * segment
 * stands for any one segment. Three patterns are added, and the test then shows that exact
 * segments win, wildcards serve as a fallback, and anything else gives null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvinex.caredroid.careapp.AppTestRunner;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * How module ci-uris (evvinex://people/{id}/notes/...) find the resolver bound to their pattern.
 */
@RunWith(AppTestRunner.class)
public class UriMatcherTest {

    @Test
    public void matchesExactSegmentsBeforeWildcardsAndNothingElse() throws Exception {
        final UriMatcher<String> matcher = new UriMatcher<>();
        matcher.addURI(Uri.parse("evvinex://people/*/notes"), "notes");
        matcher.addURI(Uri.parse("evvinex://people/*/notes/*"), "note");
        // This exact pattern is added after the wildcard ones, yet it wins below, so the order of
        // adding does not decide precedence.
        matcher.addURI(Uri.parse("evvinex://people/all/notes"), "everyone's notes");

        assertEquals("notes", matcher.match(Uri.parse("evvinex://people/12/notes")));
        // The query string plays no part in matching.
        assertEquals("note", matcher.match(Uri.parse("evvinex://people/12/notes/7?utm_source=x")));
        assertEquals("everyone's notes", matcher.match(Uri.parse("evvinex://people/all/notes")));
        // With the exact branch leading nowhere, the wildcard branch still matches.
        assertEquals("note", matcher.match(Uri.parse("evvinex://people/all/notes/7")));
        // A different last segment, or a path one segment short of any pattern, gives null. A null
        // Uri also gives null rather than throwing.
        assertNull(matcher.match(Uri.parse("evvinex://people/12/journal")));
        assertNull(matcher.match(Uri.parse("evvinex://people/12")));
        assertNull(matcher.match(null));
    }
}
