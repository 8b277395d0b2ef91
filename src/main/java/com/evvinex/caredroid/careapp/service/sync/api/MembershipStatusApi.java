/*
 * Fetches the user's membership status from the server with a GET request and caches it locally.
 * requestMembershipStatus builds the request and attaches MembershipStatusHandler. The handler
 * parses the JSON body into a MembershipStatus and stores its serialized form in the Metadata row
 * whose type is "membership_status", creating that row on first use and updating it afterwards.
 * Parse failures and database failures both surface as a HandlerException.
 */
package com.evvinex.caredroid.careapp.service.sync.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.MembershipStatus;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class MembershipStatusApi {

    /**
     * Used only to name this class in the HandlerException message.
     */
    private static final String className = MembershipStatusApi.class.getCanonicalName();

    public static void requestMembershipStatus(Session session) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder
                .fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("aarp_membership_status").build();
        // The handler is set before execute so it is in place when the request runs.
        request.setHandler(new MembershipStatusHandler());
        HttpExecutor.requireInstance().execute(request);
    }

    public static class MembershipStatusHandler extends BaseJsonHandler {

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            Reader charStream = response.getCharStream();
            try {
                MembershipStatus status = GsonFactory.getCacheFactory().fromJson(charStream, MembershipStatus.class);
                // A null parse result leaves any previously stored status untouched.
                if (status != null) {
                    // Looks the row up by type, so repeated fetches overwrite one row instead of
                    // adding a new row each time.
                    Metadata metadata = content.getDao(Metadata.class).queryBuilder().where().eq("type", "membership_status").queryForFirst();
                    if (metadata == null) {
                        metadata = Metadata.create("membership_status");

                        metadata.setValue(status.serialize());
                        content.getDao(Metadata.class).create(metadata);
                    } else {
                        metadata.setValue(status.serialize());
                        content.getDao(Metadata.class).update(metadata);
                    }

                }
            } catch (Exception e) {
                // Any failure in the try block, including a database error from the DAO calls, is
                // reported as a parse failure naming this class.
                throw new HandlerException(request, "Failed to parse: " + className, e);
            } finally {
                // Runs on success and failure alike, so the response stream is closed either way.
                IOUtils.closeQuietly(charStream);
            }
        }
    }
}
