/*
 * Posts a notification to the server for the signed-up user, gives GcmIntentService a push intent
 * whose sync extra names the person and a notes connector, runs the sync that push requests, and
 * checks both the status-bar notification and the drawer list. The order matters: the server must
 * hold the notification before the sync, and the sync must finish before MainActivity starts so
 * that its list is filled.
 */
package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Job 7, push: a push message asks for a sync of the person; the sync brings the notification the
 * server holds for the user, which PushNotificationController shows and the notifications drawer
 * of MainActivity lists.
 */
@RunWith(AppTestRunner.class)
public class PushNotificationsJobTest extends ServerJobTest {

    @Test
    public void pushedNotificationIsShownAndListed() throws Exception {
        AppProcess.signUp("push@example.com");
        final Application app = RuntimeEnvironment.getApplication();
        final Session session = SessionController.getInstance().getSession();
        // Basic auth header: the raw session token, Base64-encoded without line wrapping.
        final String auth = "Basic " + Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP);
        // The push_html value is the text later expected as the shown notification's content text.
        assertEquals(201, server.handle("POST", "/api/v1/notifications", auth, "application/json",
                ("{\"notification\":{\"icon\":\"notes\",\"level\":1,\"push_html\":\"Anna added a note\","
                        + "\"html\":\"Anna added a note\",\"created_at\":\"2026-12-13T10:00:00Z\"}}")
                        .getBytes(StandardCharsets.UTF_8)).status);

        // The sync extra is a JSON string; personId is the remote id from the session, quoted as a
        // string.
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(new Intent().putExtra("sync",
                "{\"personId\":\"" + session.getPersonId() + "\",\"connectors\":[\"notes\"]}"));
        // The push only requests a sync; this call runs it, and the idle lets posted main-thread
        // work finish.
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1500);

        // The notification is looked up by id 1 in Robolectric's shadow notification manager.
        final Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(shown);
        assertEquals("Anna added a note", shadowOf(shown).getContentText().toString());

        final MainActivity main = MainTestSupport.start();
        // The drawer's list holds exactly the one notification that the sync fetched.
        assertEquals(1, MedsTestSupport.find(main, NotificationsFragment.class).getListView().getAdapter().getCount());
    }
}
