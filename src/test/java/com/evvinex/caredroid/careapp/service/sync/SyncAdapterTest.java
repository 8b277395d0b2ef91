package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Base64;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Todo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stub.server.RestServer;

/**
 * The sync job as the system runs it (job 3): SyncService's adapter performs the sync the app
 * requested, with the extras it requested it with; the system's own periodic sync waits its period.
 */
@RunWith(AppTestRunner.class)
public class SyncAdapterTest extends ServerJobTest {

    @Test
    public void requestedSyncRunsInTheServiceAdapterAndSystemSyncWaitsItsPeriod() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final long me = AppProcess.signUp("sam@example.com");
        addTodoOnServer("Call the pharmacy");

        SyncService.requestUserSync(app);
        // The account of the app's account type, passed as the system would pass it.
        final Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.cz_authority_account))[0];
        final String authority = app.getString(R.string.cz_authority_content);
        final SyncResult result = new SyncResult();
        // The extras are the ones requestUserSync gave the shadow resolver, so the adapter sees
        // exactly what the app asked for.
        adapter().onPerformSync(account, ShadowContentResolver.getStatus(account, authority).syncExtras, authority, null, result);
        assertFalse(result.toDebugString(), result.hasError());
        assertEquals(1, Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", me).size());

        // Right after a full sync, the system's sync (no extras) leaves the server's change there.
        addTodoOnServer("Buy milk");
        // An empty Bundle stands for the system's periodic sync. Right after a full sync its
        // period has not passed, so the second to-do is not fetched and the count stays 1.
        adapter().onPerformSync(account, new Bundle(), authority, null, new SyncResult());
        assertEquals(1, Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", me).size());
    }

    /** The adapter SyncService hands to the system when it binds. */
    private static SyncAdapter adapter() throws Exception {
        // Binding makes the service create its adapter. It is kept in the static field
        // syncAdapter, so the reflective read uses a null receiver.
        Robolectric.setupService(SyncService.class).onBind(new Intent("android.content.SyncAdapter"));
        final Field field = SyncService.class.getDeclaredField("syncAdapter");
        field.setAccessible(true);
        return (SyncAdapter) field.get(null);
    }

    /** A to-do made by another of the user's devices. */
    private static void addTodoOnServer(String description) {
        final String token = SessionController.getInstance().getSession().getAuthToken();
        // The token goes into Basic auth encoded with NO_WRAP, because a line break would split
        // the header.
        final RestServer.Reply reply = server.handle("POST", "/api/v1/people/" + SessionController.getInstance().getPersonId() + "/todos",
                "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP), "application/json",
                ("{\"todo\":{\"description\":\"" + description + "\"}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(201, reply.status);
    }
}
