/*
 * Keeps a person's caregiver settings in step with the server, using GET to fetch them and PUT to
 * upload local changes, both at people/{id}/caregiver_settings. The sync hooks cast their generic
 * models to Person and CareGiverSettings and pass them to getPersonLinkedItems or putSettings.
 * Each of these builds an HttpRequest, attaches a CareGiverSettingsHandler and runs it on the
 * shared HttpExecutor. The handler streams the response, reads only the "caregiver_settings"
 * array, saves each entry as a child of a Person, and clears stale references only after a GET.
 * Results land in the local store; the returned LinkedItems is empty in both shown paths.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public final class CareGiverSettingsApi extends BelovedsModuleApi {

    private static String logTag = CareGiverSettingsApi.class.getSimpleName();

    /**
     * Get linked items
     * @param context The context
     * @param session The session
     * @param csp sync parameters
     * @param resourceObject resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters csp, BaseCachedModel resourceObject) throws ClientException, ServerException {
        // The cast assumes the sync engine hands this API a Person; any other model type fails
        // here with a ClassCastException before any request is made.
        return getPersonLinkedItems(session, csp, (Person) resourceObject);
    }

    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters csp, Person person, BaseCachedModel data) throws ClientException, ServerException {
        // Uploads local settings before the sync step runs, so the server holds the edits before
        // anything is read back.
        putSettings(session, person, (CareGiverSettings) data);
    }

    @Override
    public final void onPreSync(Context context, Session session, SyncParameters csp, BaseCachedModel parent, BaseCachedModel object) throws ClientException, ServerException {
        putSettings(session, (Person) parent, (CareGiverSettings) object);
    }

    /**
     * Get caregiver settings
     * @param session The session
     * @param csp sync parameters
     * @param resourceObject resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters csp, Person resourceObject) throws ClientException, ServerException {
        // Person server id 42 gives the path people/42/caregiver_settings, assuming
        // appendPathSuffix adds the id as its own segment.
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(resourceObject.getId())
                .appendPath("caregiver_settings")
                .build();

        // The handler carries the person's local database id so parsed rows can be linked to the
        // local Person rather than only to the server id.
        CareGiverSettingsHandler handler = new CareGiverSettingsHandler(resourceObject.getLocalId());
        request.setHandler(handler);
        request.setPersonId(resourceObject.getId());

        // Get
        HttpExecutor.requireInstance().execute(request);

        // Nothing linked is returned; the handler has already written the settings to storage.
        return new LinkedItems();
    }

    private static void putSettings(Session session, Person parent, CareGiverSettings object) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(parent.getId())
                .appendPath("caregiver_settings")
                .build();

        // Unlike the GET path, the local person id comes from the settings object itself, not from
        // parent.getLocalId().
        CareGiverSettingsHandler handler = new CareGiverSettingsHandler(object.getPersonLocalId());
        request.setHandler(handler);
        // The body is the settings' own POST serialization, and the response is parsed by the same
        // handler as a GET.
        request.setContent(object.serializeForPost());
        request.setPersonId(parent.getId());

        // Put
        HttpExecutor.requireInstance().execute(request);

    }

    /**
     * Json callback handler
     */
    public static class CareGiverSettingsHandler extends BaseJsonHandler {

        private static final String handlerLogTag = CareGiverSettingsHandler.class.getSimpleName();

        /**
         * Constructor, stores local person id
         *
         * @param localPersonId local person id
         */
        public CareGiverSettingsHandler(long localPersonId) {
            super(localPersonId);
        }

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, SQLException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(handlerLogTag, "request=" + request.toString());
            }

            // The reader wraps the response character stream and is closed in the finally block,
            // so the stream is released on success, on a parse error and on an SQL error.
            JsonReader reader = new JsonReader(response.getCharStream());

            try {

                // Caregiver settings model parser
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // The response must be a JSON object. Its fields are matched by name in any order,
                // and skipValue keeps unknown fields from stopping the loop.
                reader.beginObject(); // Reader start

                // Handle elements
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (name.equals("caregiver_settings")) {
                        // The reader is passed on positioned at the settings array, and
                        // handleSettings must consume all of it so that the loop resumes at the
                        // next field name.
                        handleSettings(content, reader, gson, getSecondaryValue());
                    } else {
                        reader.skipValue(); // Skip value for objects we are not interested in
                    }
                }

                reader.endObject(); // end of reader

                // Process stale refs
                if (request.getMethod() == HttpRequest.Method.GET) {
                    // Stale references are cleared only after a GET, because only a full read
                    // lists every row. A null set of refs is passed and the class is
                    // CareGiverSettings.
                    ContentProcessor.deleteStaleRefs(content, CareGiverSettings.class, null);
                }

            } catch (JsonParseException ex) {
                // Gson parse failures are wrapped together with the request so the executor can
                // tell which call failed. SQL and IO errors propagate unchanged.
                throw new HandlerException(request, "Failed to parse: " + handlerLogTag, ex);
            } finally {
                // Close the reader in any case
                IOUtils.closeQuietly(reader);
            }

        }

        /**
         * Reads one JSON array of settings and saves each element through
         * ContentProcessor.saveChild. The parent Person is looked up by the settings' server
         * person id, and the "person_local_id" column is set to personLocalId. An empty array
         * saves nothing.
         */
        private static void handleSettings(Content content, JsonReader reader, Gson gson, long personLocalId) throws SQLException, IOException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(handlerLogTag, "Starting handling caregiver settings");
            }

            // Daos
            PersonDao personDao = (PersonDao) content.getDao(Person.class);
            CareGiverSettingsDao settingsDao = (CareGiverSettingsDao) content.getDao(CareGiverSettings.class);

            reader.beginArray(); // List start

            // Handle elements
            while (reader.hasNext()) {
                // This call consumes exactly one array element and leaves the reader at the next
                // element or at the array's end, which the hasNext loop relies on.
                CareGiverSettings settings = gson.fromJson(reader, CareGiverSettings.class);

                // Save
                ContentProcessor.saveChild(personDao, Person.class, settings.getPersonId(), settingsDao, settings,
                        "person_local_id", personLocalId);
            }

            // Closing the array returns the reader to the enclosing object, so handleJson can keep
            // reading field names.
            reader.endArray(); // List end

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(handlerLogTag, "End handling caregiver settings");
            }
        }
    }

    /**
     * Contract interface of this API
     */
    public interface Contract extends BelovedsModuleApi.Contract {}
}
