/*
 * Uploads a single adherence data point for a person with a POST and reconciles the local cache
 * with the server's reply. Both linked-item entry points cast their arguments and delegate to
 * sendDataPoint. sendDataPoint serializes the point, attaches an AdherenceDataPointsHandler
 * carrying the point's person local id, local row id and server id, and runs the request
 * synchronously. The handler saves the echoed copy whose server id matches, then rechecks the
 * local row by its row id. Handler errors are reported rather than thrown, and the caller receives
 * an empty LinkedItems.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import org.apache.commons.io.IOUtils;

public class AdherenceDataPointsApi extends BelovedsModuleApi {

    private static final String logTag = AdherenceDataPoint.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {}

    /**
     * Creates an AdherenceDataPointsApi
     */
    public AdherenceDataPointsApi() {}

    /**
     * Throws ClassCastException unless linkedTo is an AdherenceDataPoint; context and
     * syncParameters are not used.
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session,
            final SyncParameters syncParameters, final Person model, final BaseCachedModel linkedTo) throws ClientException, ServerException {
        return sendDataPoint(session, model, (AdherenceDataPoint) linkedTo);
    }

    /**
     * Here the base model is expected to be the Person, and it is cast as one.
     */
    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session,
            final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedTo) throws ClientException, ServerException {
        return sendDataPoint(session, (Person) model, (AdherenceDataPoint) linkedTo);
    }

    private static LinkedItems sendDataPoint(final Session session, final Person person,
            final AdherenceDataPoint dataPoint) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("adherence_data_points")
                .build();

        // The person local id and local row id go to the base handler as its primary and secondary
        // values, while the server id is kept to pick the matching entry out of the reply.
        request.setHandler(new AdherenceDataPointsHandler(dataPoint.mPersonLocalId, dataPoint.getLocalId(),
                dataPoint.getId()));
        final String postContent = dataPoint.serializeForPost();
        request.setContent(postContent);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);

        // The handler writes results straight into the cache, so the returned LinkedItems carries
        // nothing.
        return new LinkedItems();
    }

    public static class AdherenceDataPointsHandler extends BaseJsonHandler {

        private static final String logTag = AdherenceDataPointsHandler.class.getCanonicalName();
        private String pointId;

        public AdherenceDataPointsHandler(final long personLocalId, final long cacheId, final String pointId) {
            super(personLocalId, cacheId);
            this.pointId = pointId;
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
                final Content cache) {
            final JsonReader json = new JsonReader(response.getCharStream());
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                json.beginObject();
                while (json.hasNext()) {
                    final String name = json.nextName();
                    if (name.equals("adherence_data_points")) {
                        AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) cache
                                .getDao(AdherenceDataPoint.class);
                        json.beginArray();
                        while (json.hasNext()) {
                            AdherenceDataPoint dataPoint = gson.fromJson(json, AdherenceDataPoint.class);
                            // Only the entry whose server id equals pointId is saved: a point "p7"
                            // in the reply is saved only when pointId is also "p7".
                            // TextUtils.equals treats two nulls as equal, so with a null pointId
                            // only an entry with a null id would match.
                            if (TextUtils.equals(dataPoint.getId(), pointId)) {
                                // The person local id comes from the handler, not the JSON, and
                                // the save targets the original local row id.
                                dataPoint.mPersonLocalId = getPrimaryValue();
                                ContentProcessor.save(adherenceDataPointDao, dataPoint, getSecondaryValue());
                            }
                        }
                        json.endArray();
                    } else {
                        // Any other top-level key is skipped so the reader stays positioned on the
                        // next name.
                        json.skipValue();
                    }
                }
                json.endObject();
                // Requests built by sendDataPoint are always POST, so this runs for them. The
                // lookup by _id uses the local row id, and queryForFirst returns null when that
                // row is already gone.
                if (request.getMethod() == HttpRequest.Method.POST) {
                    AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) cache
                            .getDao(AdherenceDataPoint.class);
                    QueryBuilder<AdherenceDataPoint, Long> qb = adherenceDataPointDao.queryBuilder();
                    qb.where().eq("_id", getSecondaryValue());
                    AdherenceDataPoint dataPoint = qb.queryForFirst();
                    // Deleting it if this series was created for 'As Directed' and it was not saved on server.
                    if (dataPoint != null && dataPoint.mAsDirected && dataPoint.isNew()) {
                        adherenceDataPointDao.delete(dataPoint);
                    }
                }
            } catch (final Exception e) {
                CareDroidBugReport.reportWithException(logTag, "Failed to parse to cache", e);
            } finally {
                IOUtils.closeQuietly(json);
            }
        }
    }
}
