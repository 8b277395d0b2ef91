/*
 * Fetches and updates per-person Settings on the server as a BelovedsModuleApi sync module.
 * Requests are built per person and run through HttpExecutor. BelovedsSettingsHandler reads the
 * "settings" array from the response and saves each entry under its parent Person, found by remote
 * id. After a GET it also deletes stale settings, and after any parsed response it schedules all
 * alarms. The sync hooks send a PUT for a dirty Settings row and a GET to load a person's
 * settings.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Hook implementations all delegate to the two request builders at the bottom of the class.
 */
public final class BelovedsSettingsApi extends BelovedsModuleApi
{
    // Logging
    private static final String logTag = BelovedsSettingsApi.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {}

    public static class BelovedsSettingsHandler extends BaseJsonHandler
    {
        // Logging
        private static final String logTag = BelovedsSettingsHandler.class.getSimpleName();

        /**
         * The person's local id is the handler's only constructor value here.
         */
        public BelovedsSettingsHandler(long personLocalId)
        {
            super(personLocalId);
        }

        /**
         * Each settings entry is tied to its owner through saveWithParent, using the remote person
         * id in the payload rather than the handler's local id.
         */
        private static void handleSettings(
                Content content,
                JsonReader reader,
                Gson gson) throws SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "Starting handling settings");
            }

            PersonDao personDao = (PersonDao)content.getDao(Person.class);
            SettingsDao settingsDao = (SettingsDao)content.getDao(Settings.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                final Settings settings = gson.fromJson(reader, Settings.class);
                ContentProcessor.saveWithParent(personDao, Person.class, settings.getPersonId(), settingsDao, settings);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "End handling settings");
            }
        }

        /**
         * Declared final so the parse, stale-clean and alarm order cannot be changed by a
         * subclass.
         */
        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "request=" + request.toString());
            }

            // Get the Reader from the response
            JsonReader reader = new JsonReader(response.getCharStream());

            try
            {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Loop through the response components
                reader.beginObject();
                while (reader.hasNext())
                {
                    final String name = reader.nextName();
                    if (name.equals("settings"))
                    {
                        handleSettings(content, reader, gson);
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // If it was a complete GET, delete the settings that are stale
                if (request.getMethod() == HttpRequest.Method.GET)
                {
                    // Only a GET returns the full set, so stale cleanup is limited to it; no ref
                    // map is passed, unlike the beloveds handler.
                    ContentProcessor.deleteStaleRefs(content, Settings.class, null);
                }
                // Runs after both GET and PUT responses once parsing has finished; it is not
                // reached when parsing throws.
                AlertManager.getInstance().scheduleAllAlarms();
            }
            catch (JsonParseException e)
            {
                // Only JSON syntax errors are wrapped; SQL and IO errors propagate as they are.
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    // ----------------------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------------------

    @Override
    public final LinkedItems getLinkedItems(
            Context context,
            Session session,
            SyncParameters syncParameters,
            BaseCachedModel modelWithLinkedItems) throws ClientException, ServerException
    {
        // Expects the model to be a Person; any other model type fails the cast.
        return getPersonLinkedItems(session, syncParameters, (Person)modelWithLinkedItems);
    }

    @Override
    public final void onPreSyncPerson(
            Context context,
            Session session,
            SyncParameters syncParameters,
            Person person,
            BaseCachedModel dirtyModel) throws ClientException, ServerException
    {
        // In this hook the dirty model is the Settings row, sent to the server as a PUT for the
        // given person.
        updateSettings(session, person, (Settings)dirtyModel);
    }

    @Override
    public final void onPreSync(
            Context context,
            Session session,
            SyncParameters syncParameters,
            BaseCachedModel dirtyModel,
            BaseCachedModel personModel) throws ClientException, ServerException
    {
        updateSettings(session, (Person)dirtyModel, (Settings)personModel);
    }

    // ----------------------------------------------------------------------------------
    // Module-specific
    // ----------------------------------------------------------------------------------

    @Override
    public final LinkedItems getPersonLinkedItems(
            Session session,
            SyncParameters syncParameters,
            Person person) throws ClientException, ServerException
    {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.GET)
                                                 .appendPath("people").appendPathSuffix(person.getId())
                                                 .appendPath("settings")
                                                 .build();
        // The settings are stored by the handler while execute runs, under this person's local id.
        request.setHandler(new BelovedsSettingsHandler(person.getLocalId()));
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);

        // Returns an empty LinkedItems; the settings reach the database through the handler, not
        // through this return value.
        final LinkedItems linked = new LinkedItems();
        return linked;
    }

    /**
     * PUTs one Settings row to people/{personId}/settings/{settingsId}. The reply is parsed under
     * the settings' own person local id, so the saved copy replaces the local row.
     */
    private static void updateSettings(Session session, Person person, Settings settings) throws ClientException, ServerException
    {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.PUT)
                                                 .appendPath("people").appendPathSuffix(person.getId())
                                                 .appendPath("settings").appendPathSuffix(settings.getId())
                                                 .build();
        request.setHandler(new BelovedsSettingsHandler(settings.getPersonLocalId()));
        request.setContent(settings.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }
}
