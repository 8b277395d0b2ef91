/*
 * Base for handlers that answer with JSON. The final handle method fixes the content type, passes
 * the shared Content instance to the subclass's handleJson, and turns its checked failures into
 * other exceptions. Two long values set through the constructors are readable by subclasses, and
 * each defaults to 0 when not given.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.io.IOException;
import java.sql.SQLException;

public abstract class BaseJsonHandler extends BaseHandler {
    private long primaryValue   = 0;
    private long secondaryValue = 0;

    public BaseJsonHandler() {
    }

    /**
     * Leaves the secondary value at 0, so getSecondaryValue returns 0 for handlers built this way.
     */
    public BaseJsonHandler(final long primaryValue) {
        this(primaryValue, 0);
    }

    public BaseJsonHandler(final long primaryValue, final long secondaryValue) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    @Override
    public final String getContentType() {
        return "application/json; charset=utf-8";
    }

    protected final long getPrimaryValue() {
        return primaryValue;
    }

    protected final long getSecondaryValue() {
        return secondaryValue;
    }

    @Override
    public final void handle(final Context context, final HttpRequest request,
            final HttpResponse response) throws HandlerException {
        // handle is final, so subclasses put their work in handleJson and cannot skip this
        // exception mapping.
        try {
            handleJson(context, request, response, Content.getInstance());
        } catch (final SQLException e) {
            throw new RuntimeException("Problem while storing data", e);
        } catch (final IOException e) {
            throw new HandlerException(request, "Problem parsing JSON", e);
        }
    }

    public abstract void handleJson(Context context, final HttpRequest request,
            final HttpResponse response, Content content) throws HandlerException, IOException,
            SQLException;

}
