package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class TodoApi extends BelovedsModuleApi {

    private static final String TAG = TodoApi.class.getSimpleName();

    @Override
    public final LinkedItems getLinkedItemsForPerson(Context context,
                                                     Session session,
                                                     SyncParameters syncParameters,
                                                     Person linkedPerson,
                                                     BaseCachedModel model) throws ClientException, ServerException {
        return createTodo(session, linkedPerson, (Todo) model);
    }

    @Override
    public final LinkedItems getLinkedItems(Context context,
                                            Session session,
                                            SyncParameters syncParameters,
                                            BaseCachedModel linkedPerson) throws ClientException, ServerException {
        return getPersonLinkedItems(session, syncParameters, (Person) linkedPerson);
    }

    /**
     * Same POST as getLinkedItemsForPerson, for callers that pass the person as a generic cached
     * model.
     */
    @Override
    public final LinkedItems getLinkedItemsFor(Context context,
                                               Session session,
                                               SyncParameters syncParameters,
                                               BaseCachedModel linkedModel,
                                               BaseCachedModel model) throws ClientException, ServerException {
        return createTodo(session, (Person) linkedModel, (Todo) model);
    }

    @Override
    public final void onPreSyncPerson(Context context,
                                      Session session,
                                      SyncParameters syncParameters,
                                      Person linkedPerson,
                                      BaseCachedModel model) throws ClientException, ServerException {
        updateTodo(session, linkedPerson, (Todo) model);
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
        updateTodo(session, (Person) linkedModel, (Todo) model);
    }

    /**
     * After a sync, sends a DELETE for model's server id; nothing in this class deletes the local
     * row, since stale pruning runs only for GET replies.
     */
    @Override
    public final void onPostSyncPerson(Context context,
                                       Session session,
                                       SyncParameters syncParameters,
                                       Person linkedPerson,
                                       BaseCachedModel model) throws ClientException, ServerException {
        deleteTodo(session, linkedPerson, (Todo) model);
    }

    /**
     * Generic-model twin of onPostSyncPerson, sending the same DELETE.
     */
    @Override
    public final void onPostSync(Context context,
                                 Session session,
                                 SyncParameters syncParameters,
                                 BaseCachedModel linkedModel,
                                 BaseCachedModel model) throws ClientException, ServerException {
        deleteTodo(session, (Person) linkedModel, (Todo) model);
    }

    @Override
    public final LinkedItems getPersonLinkedItems(Session session,
                                                  SyncParameters syncParameters,
                                                  Person linkedPerson) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.GET)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("todos")
                                                 .build();
        request.setHandler(new TodosHandler(linkedPerson.getLocalId()));
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    private static void updateTodo(Session session,
                                   Person linkedPerson,
                                   Todo todo) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.PUT)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("todos")
                                                 .appendPathSuffix(todo.getId())
                                                 .build();
        request.setHandler(new TodosHandler(todo.getPersonLocalId()));
        request.setContent(todo.serializeForPost());
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
        return;
    }

    private static LinkedItems createTodo(Session session,
                                          Person linkedPerson,
                                          Todo todo) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.POST)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("todos")
                                                 .build();
        request.setHandler(new TodosHandler(todo.getPersonLocalId(), todo.getLocalId()));
        request.setContent(todo.serializeForPost());
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    private static void deleteTodo(Session session,
                                   Person linkedPerson,
                                   Todo todo) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.DELETE)
                                                 .appendPath("people")
                                                 .appendPathSuffix(linkedPerson.getId())
                                                 .appendPath("todos")
                                                 .appendPathSuffix(todo.getId())
                                                 .build();
        request.setHandler(new TodosHandler(todo.getPersonLocalId()));
        request.setPersonId(linkedPerson.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // / Contract
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private interface Contract extends BelovedsModuleApi.Contract {
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // / Handler
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public static class TodosHandler extends BaseJsonHandler {

        private static final String TAG = TodosHandler.class.getSimpleName();

        public TodosHandler(long primaryValue) {
            super(primaryValue);
        }

        public TodosHandler(long primaryValue,
                            long secondaryValue) {
            super(primaryValue, secondaryValue);
        }

        @Override
        public final void handleJson(Context context,
                                     HttpRequest httpRequest,
                                     HttpResponse httpResponse,
                                     Content content) throws HandlerException, IOException {

            // Debug output is switched on by the CZSync log tag, not by TAG.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + httpRequest.toString());
            }
            JsonReader reader = new JsonReader(httpResponse.getCharStream());

            try {

                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content,
                                                                                      Todo.class,
                                                                                      "person_local_id",
                                                                                      getPrimaryValue());

                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("todos")) {
                        parseTodos(content, reader, gson, getPrimaryValue(), getSecondaryValue(), staleRefs);
                    }
                    else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Only the GET list fetch prunes; after a POST, PUT or DELETE the leftover refs
                // are simply dropped and those rows stay cached.
                if (httpRequest.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Todo.class, staleRefs);
                }

            }
            catch (JsonParseException e) {
                // Gson and database errors are wrapped together with the request; IOException from
                // the reader is not caught and propagates unchanged.
                throw new HandlerException(httpRequest, "Failed to parse: " + TAG, e);
            }
            catch (SQLException e) {
                throw new HandlerException(httpRequest, "Failed to parse: " + TAG, e);
            }
            finally {
                // Closes the reader, and with it the response stream, on every path without a
                // close error replacing the original exception.
                IOUtils.closeQuietly(reader);
            }
        }

        private static void parseTodos(Content content,
                                       JsonReader reader,
                                       Gson gson,
                                       long parentId,
                                       long localId,
                                       ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling todos entries");
            }

            // The DAO is fetched once and reused for each save and sort-index lookup in the loop.
            TodoDao todosCache = (TodoDao) content.getDao(Todo.class);

            reader.beginArray();
            while (reader.hasNext()) {
                // Each fromJson call consumes exactly one array element, leaving the reader on the
                // next element or the array end.
                Todo todo = gson.fromJson(reader, Todo.class);
                // Overwrites any person link from the JSON with the handler's person local id, so
                // person_local_id matching in findStaleRefs covers this row.
                todo.setPersonLocalId(parentId);

                // Local id given: keep the sort index of the stored entry unless it is the default one
                if (localId != 0) {
                    QueryBuilder<Todo, Long> queryBuilder = todosCache.queryBuilder();
                    queryBuilder.where().eq("_id", localId);

                    // queryForFirst returns null when no row has this id, and the stored index is
                    // then skipped.
                    Todo existingToDo = todosCache.queryForFirst(queryBuilder.prepare());
                    if (existingToDo != null && existingToDo.getSortIndex() != Todo.DEFAULT_USER_INDEX) {
                        todo.setSortIndex(existingToDo.getSortIndex());
                    }
                }

                // An SQLException here ends the whole handler before pruning, so a failed save
                // never leads to rows being deleted.
                ContentProcessor.save(todosCache, todo, localId);
                // Marks this server id as still present, so the GET pruning in handleJson keeps
                // its row.
                staleRefs.remove(todo.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Finish handling todos entries");
            }
        }
    }

}
