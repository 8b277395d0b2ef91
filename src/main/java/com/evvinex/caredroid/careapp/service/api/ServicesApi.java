/*
 * Fetches the services offered for a person and caches them locally. getPersonLinkedItems sends a
 * GET to people/{server id}/services, with an analytics variant parameter when that tweak exists.
 * ServicesHandler parses the reply, stamps each service with the person and the local fetch time,
 * and starts an image prefetch. It then stores each service and deletes local services the reply
 * no longer lists.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.ServicesContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class ServicesApi extends BelovedsModuleApi {

    private static final String TAG = ServicesApi.class.getSimpleName();

    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters params, BaseCachedModel contentItem) throws ClientException, ServerException {
        // The content item is cast to Person; any other model type throws ClassCastException.
        return getPersonLinkedItems(session, params, (Person) contentItem);
    }

    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters params, Person localCaller) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(localCaller.getId())
                .appendPath("services")
                .build();

        // The variant parameter is added only when the analytics tweak object is present, and its
        // value comes from that object's get().
        if (Analytics.sTweakServicesPanel != null) {
            httpRequest.addQueryParam("variant", Analytics.sTweakServicesPanel.get());
        }

        // The handler gets the person's local id, and the returned LinkedItems stays empty because
        // the handler does the caching.
        httpRequest.setHandler(new ServicesHandler(localCaller.getLocalId()));
        httpRequest.setPersonId(localCaller.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
        return new LinkedItems();
    }

    /**
     * Class to parse and dispatch Services response
     */
    public static class ServicesHandler extends BaseJsonHandler {

        private static final String TAG = ServicesHandler.class.getSimpleName();

        /**
         * Delegates to the private constructor, which always hands 0L to the base class as the
         * second value, whatever is passed.
         */
        public ServicesHandler(long personLocalId) {
            this(personLocalId, 0);
        }

        private ServicesHandler(long personLocalId, long whatever) {
            super(personLocalId, 0L);
        }

        @Override
        public final void handleJson(final Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }
            Reader streamReader = response.getCharStream();
            try {
                Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                ServicesContract.Response servicesResponse = deserializer.fromJson(streamReader, ServicesContract.Response.class);
                // Holds every local service of this person before the reply is applied; each
                // returned service is removed from it below.
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content, Service.class, "person_local_id", getPrimaryValue());
                ServiceDao servicesDao = (ServiceDao) content.getDao(Service.class);
                for (Service service : servicesResponse.getServiceList()) {
                    // mCreatedAt is overwritten with the current time as a UTC ISO string, so it
                    // records when the device cached the service, not any value from the reply.
                    service.mCreatedAt = DateUtils.formatUtcIsoTime(System.currentTimeMillis());
                    service.setPersonLocalId(getPrimaryValue());
                    if (!TextUtils.isEmpty(service.mImageUrl)) {
                        final Picasso picasso = CareDroidPicasso.getPicasso(context);
                        // Picasso's fetch with a null callback downloads the image into its cache
                        // in the background; no result is awaited here.
                        picasso.load(Uri.parse(service.mImageUrl)).fetch((Callback) null);
                    }
                    ContentProcessor.store(servicesDao, service);
                    // Removal is by server id, so services missing from the reply remain in the
                    // map and are deleted after a GET.
                    staleRefs.remove(service.getId());
                }
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Service.class, staleRefs);
                }
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                // Closes the character stream taken from the response on every path, swallowing
                // any error from the close.
                IOUtils.closeQuietly(streamReader);
            }
        }
    }
}
