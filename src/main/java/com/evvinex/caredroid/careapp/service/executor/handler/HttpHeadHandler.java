/*
 * Handler that reports a null content type and whose handle does nothing, so the response goes
 * back exactly as it was passed in.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class HttpHeadHandler extends BaseHandler {

    @Override
    public final String getContentType() {
        return null;
    }

    @Override
    public final void handle(final Context context, final HttpRequest request,
            final HttpResponse response) {

    }
}
