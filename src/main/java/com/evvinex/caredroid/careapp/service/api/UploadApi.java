/*
 * Syncs a person's uploads, including the file itself, with the server's people/<id>/uploads
 * resource and keeps the local upload rows and the on-disk uploads file cache in step. The
 * BelovedsModuleApi hooks map to a list fetch (GET), a multipart create (POST), an update (PUT)
 * and a delete (DELETE). Each request carries an UploadHandler keyed by the person's local id,
 * with the upload's local id added for create and update. The handler saves each entry of the
 * reply's uploads array and, after a GET, drops the cached files and rows of uploads the reply no
 * longer lists. getDownloadUrl is a separate call that asks the server for a download link and
 * reads it from its own handler once execute returns.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

/**
 * Holds no instance state; model arguments are cast to Person and Upload, so any other type fails
 * with ClassCastException.
 */
public final class UploadApi extends BelovedsModuleApi {

    private static final String TAG = UploadApi.class.getSimpleName();

    /**
     * Creating an upload is this API's linked-items step: it sends the multipart POST for model
     * and returns an empty LinkedItems.
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(Context context,
                                                     Session session,
                                                     SyncParameters syncParameters,
                                                     Person linkedPerson,
                                                     BaseCachedModel model) throws ClientException, ServerException {
        return createUpload(session, linkedPerson, (Upload) model);
    }

    /**
     * Delegates to getPersonLinkedItems for the full list; context is not used.
     */
    @Override
    public final LinkedItems getLinkedItems(Context context,
                                            Session session,
                                            SyncParameters syncParameters,
                                            BaseCachedModel linkedPerson) throws ClientException, ServerException {
        return getPersonLinkedItems(session, syncParameters, (Person) linkedPerson);
    }

    /**
     * Generic-model twin of getLinkedItemsForPerson, sending the same multipart POST.
     */
    @Override
    public final LinkedItems getLinkedItemsFor(Context context,
                                               Session session,
                                               SyncParameters syncParameters,
                                               BaseCachedModel linkedModel,
                                               BaseCachedModel model) throws ClientException, ServerException {
        return createUpload(session, (Person) linkedModel, (Upload) model);
    }

    /**
     * Before a sync, PUTs the upload's serialized metadata; no file part is sent on update.
     */
    @Override
    public final void onPreSyncPerson(Context context,
                                      Session session,
                                      SyncParameters syncParameters,
                                      Person linkedPerson,
                                      BaseCachedModel model) throws ClientException, ServerException {
        updateUpload(session, linkedPerson, (Upload) model);
    }

    /**
     * Generic-model twin of onPreSyncPerson, sending the same PUT.
     */
    @Override
    public final void onPreSync(Context context,
                                Session session,
                                SyncParameters syncParameters,
                                BaseCachedModel linkedModel,
                                BaseCachedModel model) throws ClientException, ServerException {
        updateUpload(session, (Person) linkedModel, (Upload) model);
    }

    /**
     * After a sync, deletes the upload on the server and then its cached file; context is needed
     * only to reach the file cache.
     */
    @Override
    public final void onPostSyncPerson(Context context,
                                       Session session,
                                       SyncParameters syncParameters,
                                       Person linkedPerson,
                                       BaseCachedModel model) throws ClientException, ServerException {
        deleteUpload(context, session, linkedPerson, (Upload) model);
    }

    /**
     * Generic-model twin of onPostSyncPerson.
     */
    @Override
    public final void onPostSync(Context context,
                                 Session session,
                                 SyncParameters syncParameters,
                                 BaseCachedModel linkedModel,
                                 BaseCachedModel model) throws ClientException, ServerException {
        deleteUpload(context, session, (Person) linkedModel, (Upload) model);
    }

    /**
     * Fetches every upload of linkedPerson; the handler, keyed by the person's local id, saves the
     * list and prunes rows and cached files of uploads missing from it.
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session,
                                                  SyncParameters syncParameters,
                                                  Person linkedPerson) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.GET)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("uploads")
                                                 .build();
        request.setHandler(new UploadHandler(linkedPerson.getLocalId()));
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    private static void updateUpload(Session session,
                                     Person linkedPerson,
                                     Upload upload) throws ClientException, ServerException {

        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.PUT)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("uploads")
                                                 .appendPathSuffix(upload.getId())
                                                 .build();
        request.setHandler(new UploadHandler(upload.getPersonLocalId(), upload.getLocalId()));
        request.setContent(upload.serializeForPost());
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Sends one POST carrying the upload metadata as content plus two multipart parts, the text
     * body and the local file.
     */
    private static LinkedItems createUpload(Session session,
                                            Person linkedPerson,
                                            Upload upload) throws ClientException, ServerException {

        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.POST)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("uploads")
                                                 .build();
        // Prepare upload data
        request.setContent(upload.serializeForPost());
        request.setHandler(new UploadHandler(upload.getPersonLocalId(), upload.getLocalId()));

        // Prepare file data
        request.setMultipart(true);
        // The file path comes from the upload; new File throws NullPointerException when
        // getUploadLocalFilePath returns null, before any request is sent.
        File file = new File(upload.getUploadLocalFilePath());

        List<HttpRequest.Part> parts = new ArrayList<HttpRequest.Part>();
        // Body part: the upload's body text sent as text/plain under the upload[body] form field.
        parts.add(new HttpRequest.Part(Contract.NAME_UPLOAD_BODY,
                                       RequestBody.create(MimeTypes.TEXT_PLAIN, upload.getBody())));

        String uploadFileName = upload.getUploadFileName();
        // TextUtils.isEmpty treats null and empty alike; then the file's own name is used, so
        // a/b/photo.jpg is sent as photo.jpg.
        if (TextUtils.isEmpty(uploadFileName)) {
            uploadFileName = file.getName();
        }
        // File part under upload[upload]; OkHttp's MediaType.parse returns null for a malformed
        // type string, and the file body then carries no content type.
        parts.add(new HttpRequest.Part(Contract.NAME_UPLOAD_FILE,
                                       uploadFileName,
                                       RequestBody.create(MediaType.parse(upload.getUploadFileType()),
                                                          file)));

        request.setParts(parts);

        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    /**
     * Deletes the upload on the server first, then removes its file from the uploads cache.
     */
    private static void deleteUpload(Context context,
                                     Session session,
                                     Person linkedPerson,
                                     Upload upload) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.DELETE)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("uploads")
                                                 .appendPathSuffix(upload.getId())
                                                 .build();
        // Keyed only by the person local id; no pruning follows because the method is DELETE.
        request.setHandler(new UploadHandler(upload.getPersonLocalId()));
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);

        // Remove the object from the cache
        FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(context,
                                                                              "uploads");
        // Reached only after execute returns, so a failed request leaves the file cached; a null
        // cache skips the removal.
        FileCache fileCache = FileCacheController.getRequiredInstance().getCache(cacheParams);
        if (fileCache != null) {
            FileFetcher.removeFromCache(upload, fileCache);
        }

        return;
    }

    /**
     * Returns the server's download link for upload, or null when its person is not found locally,
     * the person has no server id yet, or the reply has no downloadable_url.
     */
    public final String getDownloadUrl(Session session,
                                       Upload upload) throws ClientException, SQLException, ServerException {
        String downloadUrl = null;
        // The upload links to its person by local id, while the URL needs the person's server id,
        // hence this lookup.
        Person uploadPerson = OrmLiteUtils.findPersonById(upload.getPersonLocalId());
        if (uploadPerson != null && !TextUtils.isEmpty(uploadPerson.getId())) {
            HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                     .setSession(session)
                                                     .setMethod(HttpRequest.Method.GET)
                                                     .appendPath("people")
                                                     .appendPathSuffix(uploadPerson.getId())
                                                     .appendPath("uploads")
                                                     .appendPathSuffix(upload.getId())
                                                     .appendPath(Contract.DOWNLOAD)
                                                     .build();
            // A fresh handler per call holds the result; it is read right after execute, so the
            // value depends on execute having run the handler before it returns.
            DownloadURLHandler handler = new DownloadURLHandler();
            request.setHandler(handler);
            request.setPersonId(uploadPerson.getId());

            HttpExecutor.requireInstance().execute(request);

            downloadUrl = handler.getDownloadUrl();
        }
        return downloadUrl;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // / Contract
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private interface Contract extends BelovedsModuleApi.Contract {
        /**
         * Path segment appended after the upload id for the download-link request.
         */
        String DOWNLOAD = "download";
        /**
         * Multipart form field names for the text body and the file, used in createUpload.
         */
        String NAME_UPLOAD_BODY = "upload[body]";
        String NAME_UPLOAD_FILE = "upload[upload]";
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // / Handler
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public static class UploadHandler extends BaseJsonHandler {

        private static final String TAG = UploadHandler.class.getSimpleName();

        /**
         * Form used for list fetches and deletes; the id is the person local id given to every
         * parsed upload and searched for stale rows.
         */
        public UploadHandler(long primaryValue) {
            super(primaryValue);
        }

        /**
         * Adds the upload's local id, used by create and update and passed to parseUploads as
         * localId for ContentProcessor.save.
         */
        public UploadHandler(long primaryValue,
                             long secondaryValue) {
            super(primaryValue, secondaryValue);
        }

        @Override
        public final void handleJson(Context context,
                                     HttpRequest httpRequest,
                                     HttpResponse httpResponse,
                                     Content content) throws HandlerException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + httpRequest.toString());
            }
            JsonReader reader = new JsonReader(httpResponse.getCharStream());
            try {

                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Entries are removed by server id in parseUploads and their values are later
                // looked up as local _id values, so StaleRefs links server ids to local rows.
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content,
                                                                                      Upload.class,
                                                                                      "person_local_id",
                                                                                      getPrimaryValue());

                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Other keys are skipped; a reply without uploads saves nothing and, on GET,
                    // leaves every cached upload of the person for pruning.
                    if (name.equals("uploads")) {
                        parseUploads(content, reader, gson, getPrimaryValue(), getSecondaryValue(), staleRefs);
                    }
                    else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(context,
                                                                                      "uploads");
                // Looked up for every reply, though only the GET branch below uses it.
                FileCache fileCache = FileCacheController.getRequiredInstance().getCache(cacheParams);

                if (httpRequest.getMethod() == HttpRequest.Method.GET) {
                    // Remove no longer valid objects from cache
                    for (Long staleId : staleRefs.values()) {
                        // Runs before deleteStaleRefs because each stale row is found here by _id
                        // and must still exist to tell which file to drop.
                        Upload upload = OrmLiteUtils.findFirstFromContent(content, Upload.class, "_id", staleId);
                        FileFetcher.removeFromCache(upload, fileCache);
                    }

                    ContentProcessor.deleteStaleRefs(content, Upload.class, staleRefs);
                }

            }
            catch (JsonParseException e) {
                // Parse and database errors become HandlerException carrying the request;
                // IOException passes through unchanged.
                throw new HandlerException(httpRequest, "Failed to parse: " + TAG, e);
            }
            catch (SQLException e) {
                throw new HandlerException(httpRequest, "Failed to parse: " + TAG, e);
            }
            finally {
                reader.close();
            }
        }

        /**
         * Saves each element of the uploads array under parentId and unmarks its server id; unlike
         * parseTodos there is no sort-index merge.
         */
        private static void parseUploads(Content content,
                                         JsonReader reader,
                                         Gson gson,
                                         long parentId,
                                         long localId,
                                         ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling uploads entries");
            }
            UploadDao uploadsCache = (UploadDao) content.getDao(Upload.class);
            reader.beginArray();
            while (reader.hasNext()) {
                Upload upload = gson.fromJson(reader, Upload.class);
                // Overrides any person link from the JSON, so person_local_id matching in
                // findStaleRefs covers this row.
                upload.setPersonLocalId(parentId);
                ContentProcessor.save(uploadsCache, upload, localId);
                // Keeps this upload's row and file out of the GET pruning in handleJson.
                staleRefs.remove(upload.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Finish handling uploads entries");
            }
        }
    }

    /**
     * Non-static inner class that only captures the downloadable_url string and writes nothing to
     * the cache.
     */
    private class DownloadURLHandler extends BaseJsonHandler {

        /**
         * Stays null until a downloadable_url key is read; if the key appears twice, the last
         * value wins.
         */
        private String downloadUrl = null;

        private DownloadURLHandler() {
        }

        public final String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Reads a flat JSON object and keeps only downloadable_url; a JsonParseException is
         * swallowed, leaving downloadUrl as it was, while IOException still propagates.
         */
        @Override
        public final void handleJson(Context context,
                                     HttpRequest httpRequest,
                                     HttpResponse httpResponse,
                                     Content content) throws IOException {
            JsonReader reader = new JsonReader(httpResponse.getCharStream());
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("downloadable_url")) {
                        downloadUrl = reader.nextString();
                    }
                    else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            catch (JsonParseException ignored) {}
            finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
