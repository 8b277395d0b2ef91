/*
 * End-to-end sync tests run against the inherited server. Each test signs up a user, makes changes
 * either on the server through server.handle or locally through the DAOs, runs one or more full
 * syncs, then checks the result through the content provider, the local DAOs, the server's stored
 * items or events caught on the event bus. Tests that change the default time zone restore it in
 * finally.
 */
package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleRemindersSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.server.RestServer;

/**
 * One round trip of the sync job (job 3) on the REST server stand-in, through SyncHelperMain and
 * its connectors: a beloved and a to-do made on the server appear through CareAppProvider, a to-do
 * made locally reaches the server; a photo goes up with its file and comes back for download; an edit
 * of a to-do deleted on the server is dropped, and the user told.
 */
@RunWith(AppTestRunner.class)
public class SyncRoundTripTest extends ServerJobTest {

    @Test
    public void serverChangesComeInThroughTheProviderAndLocalOnesGoOut() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Signs up through the API, then stores the session and adds the account before the first
        // sync.
        final Session session = SessionApi.signUp(app,
                new SessionCreationCredentials("cal@example.com", "secret12", "robolectric", null, null));
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.addAccount(app, session);

        // Made on the server by another of the user's devices: a beloved with a to-do.
        final String auth = "Basic " + Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP);
        // post asserts a 201 and returns the id of the created beloved from the "beloveds" array
        // of the reply.
        final String belovedId = post("/api/v1/beloveds", auth,
                "{\"beloved\":{\"contact_attributes\":{\"name\":\"Mom\"}}}", "beloveds");
        post("/api/v1/people/" + belovedId + "/todos", auth, "{\"todo\":{\"description\":\"Call the pharmacy\"}}", "todos");

        // The first sync pulls the beloved and its to-do; the beloved is then found by its server
        // id to get the local id the provider URI needs.
        sync(session);
        final Person beloved = OrmLiteUtils.findPersonByStringId(belovedId);
        final Uri todos = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("persons")
                .appendPath(String.valueOf(beloved.getLocalId())).appendPath("todos").build();
        final Cursor cursor = app.getContentResolver().query(todos, null, null, null, null);
        try {
            // Exactly the one to-do made on the server.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Call the pharmacy", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        } finally {
            cursor.close();
        }

        // Made locally, as the to-do list saves a new one.
        final Todo todo = Todo.create(beloved.getLocalId());
        // Not a draft and new: the state the second sync must push.
        todo.setIsDraft(false);
        todo.setIsNew(true);
        todo.setDescription("Buy milk");
        Content.getInstance().getDao(Todo.class).create(todo);

        sync(session);
        boolean reached = false;
        // Scans every server to-do instead of relying on order; the or-assign keeps any single
        // match.
        for (JsonObject item : server.items("people", belovedId, "todos")) {
            reached |= "Buy milk".equals(item.get("description").getAsString());
        }
        assertTrue(reached);
    }

    @Test
    public void photoMadeLocallyGoesUpWithItsFileAndComesBackForDownload() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The returned local id is used as the owning person of the upload and, in the edit test,
        // in the person_local_id query.
        final long me = AppProcess.signUp("pat@example.com");
        final File photo = new File(app.getCacheDir(), "card.jpg");
        // The file holds four bytes of text, which the download must return unchanged.
        Files.write(photo.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));

        // Saved as the uploads editor saves a photo.
        final Upload upload = Upload.create(me);
        upload.setBody("Insurance card");
        upload.setUploadFileName("card.jpg");
        upload.setUploadFileType("image/jpeg");
        upload.setUploadLocalFilePath(photo.getPath());
        upload.setIsDraft(false);
        upload.setIsNew(true);
        Content.getInstance().getDao(Upload.class).create(upload);

        sync(SessionController.getInstance().getSession());
        final Upload sent = Content.getInstance().getDao(Upload.class).queryForId(upload.getLocalId());
        // After the sync the upload has a server id, is no longer new and no longer keeps a local
        // file path.
        assertTrue(sent.getId() != null && !sent.isNew() && sent.getUploadLocalFilePath() == null);

        // Fetched back as the viewer's file fetcher does.
        final String url = new UploadApi().getDownloadUrl(SessionController.getInstance().getSession(), sent);
        // Fetched with the app's own HTTP client.
        final Response response = HttpExecutor.requireInstance().newClient().newCall(new Request.Builder().url(url).build()).execute();
        assertEquals("JPEG", response.body().string());
    }

    @Test
    public void editOfAToDoTheServerNoLongerHasIsDroppedAndTheUserTold() throws Exception {
        final long me = AppProcess.signUp("ray@example.com");
        final Session session = SessionController.getInstance().getSession();
        final String auth = "Basic " + Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP);
        final String todos = "/api/v1/people/" + session.getPersonId() + "/todos";
        // Made on the server under the user's own person id, then synced down so a local copy
        // exists.
        final String id = post(todos, auth, "{\"todo\":{\"description\":\"Call the pharmacy\"}}", "todos");
        sync(session);

        // Deleted on another device while edited here.
        assertEquals(200, server.handle("DELETE", todos + "/" + id, auth, null, null).status);
        // The local copy is found by its server id.
        final Todo todo = Content.getInstance().getDao(Todo.class).queryForEq("id", id).get(0);
        todo.setDescription("Call the pharmacy at 9");
        // Marked dirty so the next sync tries to push the edit.
        todo.setIsDirty(true);
        Content.getInstance().getDao(Todo.class).update(todo);

        final List<SyncEvent> told = new ArrayList<>();
        // Collects only sync events reporting that the entity is gone.
        final Object screen = new Object() {
            @Subscribe
            public void onSyncChanged(SyncEvent event) {
                if (event.isEntityGone()) {
                    told.add(event);
                }
            }
        };
        EventProvider.getBus().register(screen);
        sync(session);
        // No to-do of this person remains locally: the edit was dropped along with the row.
        assertTrue(Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", me).isEmpty());
        // The user is told exactly once.
        assertEquals(1, told.size());
    }

    @Test
    public void sampleRemindersSyncTellsItsEnd() throws Exception {
        final long me = AppProcess.signUp("sue@example.com");
        final List<String> told = new ArrayList<>();
        final Object screen = new Object() {
            @Subscribe
            public void onSampleRemindersSync(SampleRemindersSyncEvent event) {
                // Keeps each event's text, so the check below depends on the event's toString
                // format.
                told.add(event.toString());
            }
        };
        EventProvider.getBus().register(screen);
        sync(SessionController.getInstance().getSession());
        // Two events; the second must carry this user's local id and a progress of 100.
        assertEquals(2, told.size());
        assertTrue(told.get(1), told.get(1).contains("mLocalId=" + me + ", mProgress=100"));
    }

    @Test
    public void aNewDeviceZoneWhosePushFailedIsSentByTheNextSync() throws Exception {
        AppProcess.signUp("tom@example.com");
        final TimeZone before = TimeZone.getDefault();
        try {
            // Picks a zone that differs from the current one: Chicago, or Paris when already in
            // Chicago.
            TimeZone.setDefault(TimeZone.getTimeZone(before.getID().equals("America/Chicago") ? "Europe/Paris" : "America/Chicago"));
            final String moved = TimeZone.getDefault().getID();
            // The user travels; the settings sync meets no network.
            server.stop();
            final SyncParameters settingsOnly = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER);
            // The content types are narrowed before this run, which is meant to fail.
            settingsOnly.setContentTypes(11);
            final SyncResult failed = new SyncResult();
            try {
                // The exception is swallowed; only the next sync's outcome is asserted.
                new SyncHelperMain(RuntimeEnvironment.getApplication(), SessionController.getInstance().getSession(), settingsOnly, failed).sync();
            } catch (Exception expected) {
                // The push failed.
            }
            // The server is restarted and the app pointed at its domain again before the next
            // sync.
            server.start(0);
            SettingsController.getInstance().setDomain(server.getDomain());

            sync(SessionController.getInstance().getSession());
            // The full sync must now send the zone that was set before the failed run.
            assertEquals(moved, server.items("users", "tom@example.com", "settings").get(0).get("time_zone").getAsString());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void aGmtDeviceZoneReachesTheServerAtItsOffset() throws Exception {
        AppProcess.signUp("una@example.com");
        final TimeZone before = TimeZone.getDefault();
        try {
            // Each zone is set and synced in turn for the same user.
            for (String gmt : new String[] {"GMT+02:00", "GMT-03:00", "GMT+05:30"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(gmt));
                sync(SessionController.getInstance().getSession());
                final String sent = server.items("users", "una@example.com", "settings").get(0).get("time_zone").getAsString();
                // The sent zone id must resolve to the offset after "GMT": "GMT+05:30" must give
                // "+05:30"; the sent value is the failure message.
                assertEquals(sent, gmt.substring(3), ZoneId.of(sent).getRules().getOffset(Instant.now()).getId());
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /**
     * A fresh SyncResult and the FULL_BY_USER strategy each time; any exception fails the calling
     * test.
     */
    private static void sync(Session session) throws Exception {
        new SyncHelperMain(RuntimeEnvironment.getApplication(), session,
                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER), new SyncResult()).sync();
    }

    /** A change made on the server: the id of the one item it answers. */
    private static String post(String path, String auth, String body, String key) {
        final RestServer.Reply reply = server.handle("POST", path, auth, "application/json",
                body.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, reply.status);
        return reply.json().getAsJsonArray(key).get(0).getAsJsonObject().get("id").getAsString();
    }
}
