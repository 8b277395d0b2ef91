/*
 * Seeds one to-do on the server for a newly signed-up user, runs ApiService's request for that
 * person and module through onHandleIntent, and checks the local store and the bus events. The
 * anonymous subscriber plays the screen listening on the Otto bus; it must be registered before
 * the service runs, or the events are missed. The request's token, 77, comes back as the event's
 * remote id, which is how a screen matches reports to its own request.
 */
package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.util.Base64;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.squareup.otto.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * ApiService (job 3): a screen's request for one person's items runs against the server, stores
 * what it answers and reports start and finish under the screen's token.
 */
@RunWith(AppTestRunner.class)
public class ApiServiceTest extends ServerJobTest {

    @Test
    public void personRequestStoresTheItemsAndReportsUnderItsToken() throws Exception {
        // signUp returns the local person id, which is used in the request and in the local query;
        // the server path uses the controller's remote person id instead.
        final long me = AppProcess.signUp("ida@example.com");
        final String token = SessionController.getInstance().getSession().getAuthToken();
        // Posts the to-do straight to the server, so the service has exactly one item to fetch.
        assertEquals(201, server.handle("POST", "/api/v1/people/" + SessionController.getInstance().getPersonId() + "/todos",
                "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP), "application/json",
                "{\"todo\":{\"description\":\"Call the pharmacy\"}}".getBytes(StandardCharsets.UTF_8)).status);

        final List<ApiServiceEvent> events = new ArrayList<>();
        final Object screen = new Object() {
            @Subscribe
            public void onApiServiceEvent(ApiServiceEvent event) {
                events.add(event);
            }
        };
        EventProvider.getBus().register(screen);
        final Intent request = ApiService.Builder.newBuilder(RuntimeEnvironment.getApplication())
                .withBelovedModuleApi(TodoApi.class).withPersonId(me).withToken(77).build();
        // Calling onHandleIntent directly on the created service runs the work on the test thread,
        // so it is done before the assertions.
        Robolectric.buildService(ApiService.class, request).create().get().onHandleIntent(request);

        assertEquals(1, Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", me).size());
        // Two events, a start report and a finish report; the second has progress 100 and no
        // result object.
        assertEquals(2, events.size());
        assertEquals(77, events.get(1).getRemoteId());
        assertEquals(100, events.get(1).getProgress());
        assertNull(events.get(1).getResult());
    }
}
