/*
 * Abstract base for request handlers: each subclass gives the content type it answers with and a
 * handle method that reads an HttpRequest and fills an HttpResponse. Each handler also collects
 * URI strings added to it.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.util.ArrayList;

public abstract class BaseHandler {
    private static final String                         TAG             =
            BaseHandler.class.getSimpleName();

    /**
     * Stays null until the first addEntry call, so getEntries returns null, not an empty list, for
     * a handler with no entries.
     */
    private ArrayList<String>                           entries         = null;

    public final ArrayList<String> getEntries() {
        return entries;
    }

    /**
     * Appends without checking for duplicates, so adding the same URI twice stores it twice.
     */
    public final void addEntry(final String uri) {
        if (entries == null) {
            entries = new ArrayList<String>();
        }
        entries.add(uri);
    }

    public abstract String getContentType();

    public abstract void handle(final Context context, final HttpRequest request,
            final HttpResponse response) throws HandlerException;

}
