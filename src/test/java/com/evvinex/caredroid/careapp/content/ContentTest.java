package com.evvinex.caredroid.careapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database (ContentDatabaseHelper and its DAOs), CareAppProvider's queries over it, and an
 * API body parsed by the app's Gson deserializers into it.
 */
@RunWith(AppTestRunner.class)
public class ContentTest {

    /**
     * Writes through the DAO rather than the provider and returns the same object, whose local id
     * the create fills in.
     */
    private static Todo store(String id, long personLocalId, String description) throws Exception {
        final Todo todo = Todo.create(id);
        todo.setPersonLocalId(personLocalId);
        todo.setDescription(description);
        ((TodoDao) Content.getInstance().getDao(Todo.class)).create(todo);
        return todo;
    }

    @Test
    public void daoStoresAModelAndReadsItBack() throws Exception {
        final Todo stored = store("t1", 7, "Buy milk");
        // A positive local id shows the DAO assigned the row's key on create.
        assertTrue(stored.getLocalId() > 0);

        final TodoDao dao = Content.getInstance().getDao(Todo.class);
        // Queries on the server id column "id", not on the local id.
        final List<Todo> read = dao.queryForEq("id", "t1");
        assertEquals(1, read.size());
        assertEquals("Buy milk", read.get(0).getDescription());
        assertEquals(7, read.get(0).getPersonLocalId());
    }

    @Test
    public void providerGivesOnlyThePersonsTodosUnderTheProjectionNames() throws Exception {
        store("t1", 7, "Buy milk");
        store("t2", 8, "Call doctor");

        final Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentContract.Persons.personTodosUri(7), new String[]{"_id", "description"}, null, null, null);
        assertNotNull(cursor);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Buy milk", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void todosBodyIsParsedIntoTheDatabaseAndStaleOnesDropped() throws Exception {
        store("old", 7, "Gone on the server");
        store("other", 8, "Someone else's");
        final String body = "{\"todos\":[{\"id\":\"t1\",\"person_id\":\"p7\",\"description\":\"Buy milk\",\"completed\":true}]}";
        // HttpResponse wraps an okhttp Response, so one is built by hand with a network response;
        // no request is sent, and the URL only fills the builder's required request.
        final Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/todos").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .networkResponse(new Response.Builder()
                        .request(new Request.Builder().url("http://127.0.0.1/todos").build())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK").build())
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
        final HttpRequest request = HttpRequest.Builder.fromUri("http://127.0.0.1").setMethod(HttpRequest.Method.GET).build();

        new TodoApi.TodosHandler(7).handleJson(RuntimeEnvironment.getApplication(), request,
                new HttpResponse(response), Content.getInstance());

        final TodoDao dao = Content.getInstance().getDao(Todo.class);
        // After handling, person 7 holds only t1: the locally stored "old" is gone because the
        // server list no longer has it.
        final List<Todo> persons7 = dao.queryForEq("person_local_id", 7L);
        assertEquals(1, persons7.size());
        final Todo parsed = persons7.get(0);
        assertEquals("t1", parsed.getId());
        assertEquals("Buy milk", parsed.getDescription());
        assertTrue(parsed.isCompleted());
        assertNotNull(parsed.getVersion());
        assertEquals(1, dao.queryForEq("person_local_id", 8L).size());
    }

    @Test
    public void dirtyFieldsNameOnlyTheChangedSerializedFields() throws Exception {
        final Todo local = Todo.create("t1");
        local.setDescription("Buy milk");
        final Todo remote = Todo.create("t1");
        remote.setDescription("Buy bread");

        final DirtyFields dirty = BaseDao.getDirtyFields(local, remote, null);
        assertEquals(1, dirty.count());
        assertTrue(dirty.isDirty("description"));
    }

    @Test(expected = Exception.class)
    public void dirtyFieldsRefuseModelsOfTwoKinds() throws Exception {
        BaseDao.getDirtyFields(Todo.create("t1"), Note.create("n1"), null);
    }
}
