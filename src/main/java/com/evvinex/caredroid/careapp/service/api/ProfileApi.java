/*
 * Fetches and updates one person's profile over HTTP and caches the JSON reply in the local
 * database. fetchProfile and updateProfile each build a request to people/{server id}/profile,
 * attach a ProfileHandler built from the person's local id, and pass the request to the shared
 * HttpExecutor. The handler then reads the reply object key by key and sends its "people",
 * "contacts" and "dossiers" values to the matching cache routines. The two public methods differ
 * in HTTP method and in whether the serialized person is sent as the body.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public final class ProfileApi {
    private static final String TAG = ProfileApi.class.getSimpleName();

    //    end point : people/xyz/profile/
    public static void fetchProfile(Session session, Person caller) throws ClientException, ServerException {
        // Built from the default base URL, so the final path is people/{server id}/profile; the
        // server id (getId) goes into the URL, while the local id goes to the handler.
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(caller.getId())
                .appendPath("profile")
                .build();
        // The handler is given the local database id rather than the server id, so the cached rows
        // can be tied to the person already stored on the device.
        httpRequest.setHandler(new ProfileHandler(caller.getLocalId()));
        httpRequest.setPersonId(caller.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
    }

    //    end point : /people/[belovedID]/profile
    public static void updateProfile(Session session, Person updatedPerson) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(updatedPerson.getId())
                .appendPath("profile")
                .build();
        httpRequest.setHandler(new ProfileHandler(updatedPerson.getLocalId()));
        // Unlike the fetch, the PUT carries the person as serialized by serializePersonForPost;
        // its reply is parsed by the same handler type as a fetch.
        httpRequest.setContent(updatedPerson.serializePersonForPost());
        httpRequest.setPersonId(updatedPerson.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
    }

    private interface Contract extends BelovedsApi.Contract {
    }

    /**
     * Reads a profile reply and stores its parts, using the contact and dossier routines it
     * inherits from BelovedsApi.BelovedsHandler.
     */
    public static class ProfileHandler extends BelovedsApi.BelovedsHandler {
        private static final String TAG = ProfileHandler.class.getSimpleName();

        public ProfileHandler() {
        }

        public ProfileHandler(long localId) {
            super(localId);
        }

        /**
         * Reads a JSON array of Person objects one at a time and saves each through the PersonDao.
         * When callerId is nonzero, the person already stored under callerId is loaded first, and
         * its beloved flag, module settings, guestbook flag, module list and delete permission are
         * copied onto the parsed person. This keeps those local values through the save. The
         * staleRefs argument is not read here.
         */
        private static void cachePeople(Content content, JsonReader reader, Gson deserializer, long callerId, ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling beloveds");
            }
            PersonDao dao = (PersonDao) content.getDao(Person.class);

            // The reader must stand on the array value right after the "people" name. beginArray
            // and endArray bracket the loop so the reader is left on the next key of the enclosing
            // object.
            reader.beginArray();
            while (reader.hasNext()) {
                Person person = deserializer.fromJson(reader, Person.class);
                // A callerId of 0 means there is no local row to copy from, so the person is saved
                // exactly as parsed.
                if (callerId != 0) {
                    Person oldPerson = OrmLiteUtils.findPersonById(callerId);
                    person.setIsBeloved(oldPerson.isBeloved());
                    person.setModuleSettings(oldPerson.getModuleSettings());
                    person.setOwnGuestbook(oldPerson.isOwnGuestbook());
                    person.setModulesList(oldPerson.getModulesList());
                    person.setCanDelete(oldPerson.canDelete());
                }
                // callerId is passed to save as the local id to write against, the same value used
                // above to load the old row.
                ContentProcessor.save(dao, person, callerId);
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "End handling beloveds");
            }
        }

        /**
         * Streams the top-level JSON object rather than parsing it whole. Each known key is handed
         * to its cache routine, and every other key is skipped. A JsonParseException becomes a
         * HandlerException tied to the request; SQL and IO errors propagate unchanged. The reader
         * is closed on every path.
         */
        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, SQLException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (key.equals("people")) {
                        // All three sections receive the base handler's secondary value as the
                        // caller id; for "people" it selects the local row to copy from and save
                        // against.
                        cachePeople(content, reader, deserializer, getSecondaryValue(), null);
                    } else if (key.equals("contacts")) {
                        handleContacts(content, reader, deserializer, getSecondaryValue());
                    } else if (key.equals("dossiers")) {
                        handleDossiers(content, reader, deserializer, getSecondaryValue());
                    } else {
                        // skipValue consumes the whole unknown value, nested objects and arrays
                        // included, so the next nextName call lands on a key.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                // closeQuietly swallows any error from closing, so it cannot replace an exception
                // already thrown from the try block.
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
