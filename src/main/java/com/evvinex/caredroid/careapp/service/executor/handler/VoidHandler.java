/*
 * JSON handler whose handleJson does nothing. Its handle therefore only returns the JSON content
 * type and never throws.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class VoidHandler extends BaseJsonHandler {

    @Override
    public final void handleJson(final Context context, final HttpRequest request,
            final HttpResponse response, final Content content) {

    }
}
