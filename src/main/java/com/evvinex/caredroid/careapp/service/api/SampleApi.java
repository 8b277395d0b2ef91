/*
 * Keeps a person's samples in step with the server: fetching them over a query window, posting or
 * updating batches, deleting single samples, and caching replies together with each sample's
 * measurements. The BelovedsModuleApi hooks route fetches to getPersonLinkedItems and post-sync
 * hooks to deleteSample, while postSamples and updateSamples are static entry points for sending a
 * batch. Fetch, post and update requests carry a SamplesHandler. The handler matches incoming
 * samples to local rows through a StaleRefs map keyed by server id or by "type@timestamp". After a
 * GET only, it deletes the local samples and measurements the reply did not mention, along with
 * any measurement whose parent sample no longer exists.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.sql.SQLException;

public class SampleApi extends BelovedsModuleApi {
    public static final String TAG = SampleApi.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {
    }

    /**
     * The generic content item is cast to Person; any other model type throws ClassCastException.
     */
    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters params, BaseCachedModel contentItem) throws ClientException, ServerException {
        return getPersonLinkedItems(session, params, (Person) contentItem);
    }

    /**
     * Both post-sync hooks end in the same server delete of the linked sample; this one already
     * receives the person typed as Person.
     */
    @Override
    public final void onPostSyncPerson(Context context, Session session, SyncParameters params, Person contentItem, BaseCachedModel linkedItem) throws ClientException, ServerException {
        deleteSample(session, contentItem, (Sample) linkedItem);
    }

    @Override
    public final void onPostSync(Context context, Session session, SyncParameters params, BaseCachedModel contentItem, BaseCachedModel linkedItem) throws ClientException, ServerException {
        // Same as onPostSyncPerson, with the content item cast from BaseCachedModel to Person.
        deleteSample(session, (Person) contentItem, (Sample) linkedItem);
    }

    /**
     * Fetches one person's samples, filtered by the SamplesQuery stored in the sync parameters,
     * and caches them through SamplesHandler. The returned LinkedItems is a new empty instance,
     * because all caching happens inside the handler.
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters params, Person callerId) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(callerId.getId())
                .appendPath("samples")
                .build();

        // The query filter travels inside the sync parameters' arguments and is decoded here into
        // a SamplesQuery.
        SamplesQuery query = SamplesQuery.deserialize(params.getArguments(42));
        // The type filter is sent only when non-empty, so an empty type asks for samples of every
        // type.
        if (!TextUtils.isEmpty(query.getType())) {
            httpRequest.addQueryParam("type", query.getType());
        }

        // A limit of -1 means no limit, so the parameter is left out; any other value, zero
        // included, is sent as text.
        if (query.getLimit() != -1) {
            httpRequest.addQueryParam("limit", String.valueOf(query.getLimit()));
        }
        // start_query, end_query and order are always added. SamplesHandler.handleJson later reads
        // type, start_query and end_query back from the request to rebuild the local stale window,
        // so these names must match the ones it reads.
        httpRequest.addQueryParam("start_query", query.getStartQuery());
        httpRequest.addQueryParam("end_query", query.getEndQuery());
        httpRequest.addQueryParam("order", query.getOrder());

        httpRequest.setHandler(new SamplesHandler(callerId.getLocalId()));
        httpRequest.setPersonId(callerId.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
        return new LinkedItems();
    }

    /**
     * Sends a batch of new samples in a single POST. With an empty list the request is built but
     * never executed. The handler is given the posted samples so it can match the server's reply
     * to their local rows by type and timestamp.
     */
    public static void postSamples(Session session, Person person, List<Sample> newSamples) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("samples")
                .build();

        if (!newSamples.isEmpty()) {
            httpRequest.setHandler(new SamplesHandler(person.getLocalId(), newSamples));
            httpRequest.setContent(Sample.serializeForPost(newSamples));
            httpRequest.setPersonId(person.getId());
            HttpExecutor.requireInstance().execute(httpRequest);
        }
    }

    /**
     * Same flow as postSamples but as a PUT. An empty list again skips execution, and the handler
     * receives the updated samples for matching.
     */
    public static void updateSamples(Session session, Person contentItem, List<Sample> updatedSamples) throws ClientException, ServerException {

        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(contentItem.getId())
                .appendPath("samples")
                .build();

        if (!updatedSamples.isEmpty()) {
            httpRequest.setHandler(new SamplesHandler(contentItem.getLocalId(), updatedSamples));
            httpRequest.setContent(Sample.serializeForPost(updatedSamples));
            httpRequest.setPersonId(contentItem.getId());
            HttpExecutor.requireInstance().execute(httpRequest);
        }
    }

    /**
     * Deletes one sample at people/{person id}/samples/{sample id}. No handler is attached, so
     * this method makes no local cache change itself.
     */
    private static void deleteSample(Session session, Person person, Sample removedSample) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("samples")
                .appendPathSuffix(removedSample.getId()).build();
        httpRequest.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
    }

    /**
     * Caches sample replies. The samples list holds the batch that was sent, or is empty for a
     * fetch, and that choice decides where the stale candidates come from in handleJson.
     */
    public static class SamplesHandler extends BaseJsonHandler {

        private final List<Sample> samples;

        public SamplesHandler(long personLid) {
            this(personLid, new ArrayList<>());
        }

        public SamplesHandler(long personLid, List<Sample> samples) {
            super(personLid);
            // A read-only view: the handler cannot change the list, though later changes made by
            // the caller still show through.
            this.samples = Collections.unmodifiableList(samples);
        }

        /**
         * An empty or null date yields defaultValue; otherwise the ISO date-time is parsed to
         * epoch millis. For example, a missing start_query gives 0, so the window opens at the
         * epoch.
         */
        private static long parseMillis(String date, long defaultValue) {
            return !TextUtils.isEmpty(date) ? DateUtils.parseIsoDateTime(date).getMillis() : defaultValue;
        }

        /**
         * Builds a map from "type@parentLocalId" to measurement local id. For example, a
         * measurement of type T under sample local id 12 is keyed "T@12". With an empty newSamples
         * (a fetch), it loads every local measurement whose parent is one of the stale sample
         * local ids. With a batch, it takes the measurements carried by the sent samples.
         */
        private static ContentProcessor.StaleRefs collectMeasurementRefs(final Content content, final List<Sample> newSamples, ContentProcessor.StaleRefs staleRefs) throws SQLException {
            final ContentProcessor.StaleRefs measurementRefs = new ContentProcessor.StaleRefs();
            if (newSamples.isEmpty()) {
                final MeasurementDao surveys = (MeasurementDao) content.getDao(Measurement.class);
                final QueryBuilder<Measurement, Long> builder = surveys.queryBuilder();
                for (long parentLocalId : staleRefs.values()) {
                    // reset clears the previous where clause, so each query filters on a single
                    // parent id instead of piling up conditions.
                    builder.reset();
                    for (Measurement measurement : builder.where().eq("parent_local_id", parentLocalId).query()) {
                        measurementRefs.put(measurement.getType() + "@" +  measurement.getParentLocalId(), measurement.getLocalId());
                    }
                }
            } else {
                for (Sample sample : newSamples) {
                    for (Measurement measurement : sample.getMeasurements()) {
                        measurementRefs.put(measurement.getType() + "@" + measurement.getParentLocalId(), measurement.getLocalId());
                    }
                }
            }
            return measurementRefs;
        }

        @Override
        public final void handleJson(final Context context, HttpRequest request, HttpResponse response, final Content content)
                throws IOException {
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                // The primary value serves as the person local id, both for the stale lookup and
                // on every cached sample.
                final long callerId = getPrimaryValue();
                final ContentProcessor.StaleRefs staleRefs;
                // For a batch, the stale map is seeded from the sent samples under
                // "type@timestamp", so reply samples can be matched back to the local rows they
                // came from, whatever ids they carry.
                if (!samples.isEmpty()) {
                    staleRefs = new ContentProcessor.StaleRefs();
                    for (Sample sample : samples) {
                        staleRefs.put(sample.getType() + "@" + sample.getTimestamp(), sample.getLocalId());
                    }
                } else {
                    // For a fetch, the candidates are this person's local samples whose millis
                    // column lies between start and end, narrowed to the requested type when one
                    // was given. A complete GET reply is compared against this set.
                    List<Pair<String, String>> queryArgs = new ArrayList<>();
                    final String type = request.getQueryParam("type");
                    final String startDate = request.getQueryParam("start_query");
                    final String endDate = request.getQueryParam("end_query");
                    final long start = parseMillis(startDate, 0L);
                    // With no end date the range stops at Long.MAX_VALUE millis, an open end.
                    final long end = parseMillis(endDate, Long.MAX_VALUE);

                    if (!TextUtils.isEmpty(type)) {
                        queryArgs.add(Pair.create("type", type));
                    }
                    staleRefs = ContentProcessor.findStaleRefsInRange(content, Sample.class, "person_local_id", callerId,
                            "millis", start, "millis", end, queryArgs.toArray(new Pair[queryArgs.size()]));
                }
                // Computed before reading the reply, because cacheSamples removes matched keys
                // from both maps as it saves.
                final ContentProcessor.StaleRefs measurementRefs = collectMeasurementRefs(content, samples, staleRefs);

                reader.beginObject();
                while (reader.hasNext()) {
                    // Only the "samples" array is cached; any other key is skipped whole so the
                    // reader stays on key boundaries.
                    if (reader.nextName().equals("samples")) {
                        cacheSamples(content, reader, deserializer, staleRefs, measurementRefs);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                //We get all sample so stale refs are all samples which are ni local db but not in the response
                if (request.getMethod() == HttpRequest.Method.GET) {
                    // Whatever is still in the two maps was not in the reply, so those rows are
                    // deleted here. For POST or PUT the maps are left as they are and nothing is
                    // deleted.
                    ContentProcessor.deleteStaleRefs(content, Sample.class, staleRefs);
                    ContentProcessor.deleteStaleRefs(content, Measurement.class, measurementRefs);
                    //now delete the orphaned ones locally
                    final QueryBuilder<Sample, Long> sampleQb = content.getDao(Sample.class).queryBuilder().selectColumns("_id");
                    final DeleteBuilder<Measurement, Long> measurementDb = content.getDao(Measurement.class).deleteBuilder();
                    // Removes every measurement whose parent_local_id matches no remaining sample.
                    // This covers children of the samples just deleted as well as older orphans.
                    measurementDb.where().notIn("parent_local_id", sampleQb);
                    measurementDb.delete();
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to parse to cache", e);
            } finally {
                reader.close();
            }
        }

        /**
         * For each reply sample, it tags the sample with the person, looks up a local id by server
         * id or "type@timestamp", and saves it. It then removes both keys so the sample is not
         * treated as stale, and upserts the sample's measurements under the saved row.
         */
        private void cacheSamples(Content content, JsonReader reader, Gson deserializer, ContentProcessor.StaleRefs staleRefs, ContentProcessor.StaleRefs measurementRefs) throws IOException, SQLException {
            reader.beginArray();
            final SampleDao daoSamples = (SampleDao) content.getDao(Sample.class);
            final MeasurementDao daoMeasurements = (MeasurementDao) content.getDao(Measurement.class);
            while (reader.hasNext()) {
                Sample sample = deserializer.fromJson(reader, Sample.class);
                sample.setPersonLocalId(getPrimaryValue());
                long localId = 0;
                final List<String> sampleRefKeys = Arrays.asList(sample.getId(), sample.getType() + "@" + sample.getTimestamp());
                for (String sampleRefKey : sampleRefKeys) {
                    // Both keys are checked in order, so when both match, the "type@timestamp"
                    // entry decides the local id. With no match, localId stays 0 when passed to
                    // save.
                    if (staleRefs.containsKey(sampleRefKey)) {
                        localId = staleRefs.get(sampleRefKey);
                    }
                }
                Reference sampleRef = ContentProcessor.save(daoSamples, sample, localId);
                // Both key forms are dropped, because the stale map may hold either one depending
                // on whether it was seeded by batch or by the range query.
                staleRefs.remove(sample.getId());
                staleRefs.remove(sample.getType() + "@" + sample.getTimestamp());
                for (Measurement measurement : sample.getMeasurements()) {
                    measurement.setTrackerType(sample.getType());
                    measurement.setParentLocalId(sampleRef);
                    // The measurement's server id is cleared; existing rows are matched by parent
                    // sample and type instead, just below.
                    measurement.setId(null);
                    // Looks for a stored measurement of the same type under this sample. If one
                    // exists, its local id is reused, so createOrUpdate updates that row instead
                    // of inserting a second one.
                    final Measurement stored = daoMeasurements.queryBuilder().where()
                            .eq("parent_local_id", sample.getLocalId())
                            .and().eq("type", measurement.getType()).queryForFirst();
                    if (stored != null) {
                        measurement.setLocalId(stored.getLocalId());
                    }
                    daoMeasurements.createOrUpdate(measurement);
                    // The key is built the same way as in collectMeasurementRefs, so a refreshed
                    // measurement is removed from the delete set.
                    measurementRefs.remove(measurement.getType() + "@" + measurement.getParentLocalId());
                }
            }
            reader.endArray();
        }
    }
}
