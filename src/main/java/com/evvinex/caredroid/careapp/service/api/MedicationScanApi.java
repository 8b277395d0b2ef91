/*
 * Syncs medication scan sessions for a person. Its create hooks POST a new ScansSession, and its
 * list hook GETs the person's scan status; the pre- and post-sync hooks do nothing.
 * MedicationScanHandler picks its work from the request method. After a POST it copies the
 * server's batch and version onto the local session and updates that row. After a GET it merges
 * the person's status into one shared Metadata row of type medication_scans_status, a serialized
 * map from person server id to status that keeps the dismissedAt value already stored.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class MedicationScanApi extends BelovedsModuleApi {


    private static final String TAG = MedicationScanApi.class.getSimpleName();

    /*
    **********************************************************************************
    * Implementation
    **********************************************************************************
    */

    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) throws ClientException, ServerException {
        // The model must be a ScansSession, or the cast throws ClassCastException. Nothing the
        // server sent is returned; the result is only written to the local row.
        return create(session, person, (ScansSession) model);
    }

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model) throws ClientException, ServerException {
        // The model is the Person, and the status is stored in Metadata rather than returned.
        return getPersonLinkedItems(session, parameters, (Person) model);
    }

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) throws ClientException, ServerException {
        return create(session, (Person) model, (ScansSession) linkedModel);
    }

    /**
     * Scan sessions are never updated or deleted on the server during sync, so all four pre- and
     * post-sync hooks are empty.
     */
    @Override
    public final void onPreSyncPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) {
    }

    @Override
    public final void onPreSync(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) {
    }

    @Override
    public final void onPostSyncPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) {
    }

    @Override
    public final void onPostSync(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) {
    }

    /*
    **********************************************************************************
    * API Calls
    **********************************************************************************
    */

    /**
     * Get the medication scan status for a given Person
     *
     * @param session    The session we're working with
     * @param parameters The sync parameters
     * @param person     The person
     */
    @Override
    public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters parameters, final Person person) throws ClientException, ServerException {
        // Builds people/{personId}/medication_scans/status, using the person's server id.
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medication_scans")
                .appendPath("status")
                .build();

        // This constructor leaves scansSession null, and the handler's GET branch reads the
        // person's local id from getPrimaryValue.
        request.setHandler(new MedicationScanHandler(person.getLocalId()));
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    /**
     * Creates a scan session for the person
     */
    public static LinkedItems create(final Session session, final Person person, final ScansSession scansSession) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medication_scans")
                .build();

        // The handler keeps the caller's session object, so the batch and version from the
        // response are written onto that same instance.
        request.setHandler(new MedicationScanHandler(scansSession));
        request.setContent(scansSession.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);

        return new LinkedItems();
    }

    /**
     * Handler storing the scan status or the created scan session
     */
    public static class MedicationScanHandler extends BaseJsonHandler {

        private static final String TAG = MedicationScanHandler.class.getSimpleName();
        private final ScansSession scansSession;

        /**
         * Leaves scansSession null, which saveScanSession treats as having nothing to update.
         */
        public MedicationScanHandler(final long linkedPersonLocalId) {
            super(linkedPersonLocalId);
            scansSession = null;
        }

        /**
         * The person's local id is taken from the session itself, so the session must already be
         * bound to a person.
         */
        public MedicationScanHandler(ScansSession scansSession) {
            super(scansSession.getPersonLocalId());
            this.scansSession = scansSession;
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException {
            final Reader reader = response.getCharStream();
            try {
                // Only GET and POST are handled. For any other method the body is not read, and
                // the stream is just closed.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    saveScanStatus(content, reader, getPrimaryValue());

                } else if (request.getMethod() == HttpRequest.Method.POST) {
                    saveScanSession(content, reader, GsonFactory.getModelsFactoryDeserializer(), scansSession);

                }

            } catch (Exception e) {
                // SQL and parsing failures surface as a single HandlerException with the cause
                // attached.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Parses the POST response as a ScansSession and copies its batch and version onto the local
     * session, then updates that session's row. With a null local session the parsed response is
     * discarded.
     */
    public static void saveScanSession(Content content, Reader reader, Gson gson, ScansSession scansSession) throws SQLException {
        ScansSessionDao scansDao = (ScansSessionDao) content.getDao(ScansSession.class);
        ScansSession createdSession = gson.fromJson(reader, ScansSession.class);
        //we need to update Batch number for recently created ScanSession
        if (scansSession != null) {
            scansSession.mBatch = createdSession.mBatch;
            scansSession.setVersion(createdSession.getVersion());
            scansDao.update(scansSession);
        }
    }

    /**
     * linkedPersonId is a local id, used to look up the person whose server id keys the status
     * map.
     */
    public static void saveScanStatus(Content content, Reader reader, long linkedPersonId) throws SQLException {
        final Person concernedPerson = OrmLiteUtils.findPersonById(linkedPersonId);
        final ScansSession.Status status = ScansSession.Status.deserialize(reader);
        MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);
        QueryBuilder<Metadata, Long> queryBuilder = metadataDao.queryBuilder();
        // A single Metadata row holds the scan status of every person, so the query is by type
        // only.
        queryBuilder.where().eq("type", "medication_scans_status");
        Metadata metadata = metadataDao.queryForFirst(queryBuilder.prepare());
        ScansSession.BelovedsScanStatus belovedsScanStatuses;
        // On first use an empty map and a new Metadata row are created, and the row is inserted by
        // createOrUpdate below.
        if (metadata == null) {
            metadata = Metadata.create("medication_scans_status");
            belovedsScanStatuses = new ScansSession.BelovedsScanStatus();
        } else {
            belovedsScanStatuses = ScansSession.BelovedsScanStatus.deserialize(metadata.getValue());
            String id = concernedPerson.getId();
            // Example: the stored map has P1 with dismissedAt X, and the server sends a new status
            // for P1. The new status gets X before it replaces the old entry, and the entries of
            // other persons stay unchanged.
            if (belovedsScanStatuses.containsKey(id)) {
                //a scan session may be currently considered as "to display" -> so we avoid overriding the value of
                // "dismissedAt" when updating ScanSession status from API
                status.mDismissedAt = belovedsScanStatuses.get(id).mDismissedAt;
            }
        }
        belovedsScanStatuses.put(concernedPerson.getId(), status);
        metadata.setValue(belovedsScanStatuses.serialize());

        // Inserts the row when it was just created and updates it otherwise, writing the whole
        // re-serialized map back.
        metadataDao.createOrUpdate(metadata);
    }

    private interface Contract extends BelovedsModuleApi.Contract {

    }
}
