package com.evvinex.caredroid.careapp.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.HashMap;
import java.util.Map;

public final class SpanUtils {

    public @interface Links {}

    private SpanUtils() {
        throw new AssertionError();
    }

    /**
     * Linkify.addLinks removes URLSpans already in the text. Their ranges and flags are therefore
     * recorded first, and the same span objects are put back after the requested links are added.
     */
    public static Spannable linkify(Spanned text, @Links int mask) {
        final URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

        Map<URLSpan, Integer> styleSpanStart = new HashMap<>();
        final Map<URLSpan, Integer> styleSpanEnd = new HashMap<>();
        final Map<URLSpan, Integer> styleSpanFlags = new HashMap<>();
        for (URLSpan span : spans) {
            styleSpanStart.put(span, text.getSpanStart(span));
            styleSpanEnd.put(span, text.getSpanEnd(span));
            styleSpanFlags.put(span, text.getSpanFlags(span));
        }

        // Works on a copy, so the Spanned passed in keeps its own spans.
        final Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        Linkify.addLinks(buffer, mask);
        for (URLSpan span : spans) {
            final Integer start = styleSpanStart.get(span);
            final Integer end = styleSpanEnd.get(span);
            final Integer flag = styleSpanFlags.get(span);
            buffer.setSpan(span, start, end, flag);
        }
        return buffer;
    }

}
