package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import stub.server.RestServer;

/**
 * The "contact pharmacist" action from the start on the REST server stand-in: the inbox add uri,
 * as the medication and order screens build it, opens a new conversation with their subject; the
 * message sent reaches the server with it on the sync the app asks for.
 */
@RunWith(AppTestRunner.class)
public class InboxConversationEditJobTest extends ServerJobTest {

    @Test
    public void contactPharmacistSendsANewConversation() throws Exception {
        // The time in the address gives each sign-up its own e-mail.
        final long personLocalId = AppProcess.signUp("ina" + System.nanoTime() + "@example.com");
        // The server opens the inbox module for him.
        final String auth = "Basic " + Base64.getEncoder().encodeToString(
                SessionController.getInstance().getSession().getAuthToken().getBytes(StandardCharsets.UTF_8));
        final String personId = SessionController.getInstance().getPersonId();
        // The inbox module is turned on in the profile before the sync, so the app knows it.
        assertEquals(200, server.handle("PUT", RestServer.API + "/people/" + personId + "/profile", auth, "application/json",
                "{\"person\":{\"modules\":[\"inbox\"]}}".getBytes(StandardCharsets.UTF_8)).status);
        // The sync comes before the main screen starts, so it starts with the module.
        AppProcess.sync(SessionController.getInstance().getSession());
        final MainActivity main = MainTestSupport.start();

        // The subject goes in as the "subject" string argument, as the medication and order
        // screens pass it.
        main.onModuleActionAsked(ModuleUri.performActionAdd().withStringArgument("About Aspirin", "subject")
                .forPerson(personLocalId).on("inbox").build());
        final ModalActivity edit = MainTestSupport.modal(main);
        assertEquals("About Aspirin", ((TextView) edit.findViewById(R.id.module_inbox_conversation_edit_subject_edit)).getText().toString());

        // Nothing is sent without a message.
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(300);
        // Without a message only a toast answers.
        assertEquals(main.getString(R.string.inbox_conversations_edit_check_no_text), ShadowToast.getTextOfLatestToast());

        ((TextView) edit.findViewById(R.id.module_inbox_conversation_edit_message_edit)).setText("Can I take it with ibuprofen?");
        MainTestSupport.saved(main, edit);

        // Saving only asks for a sync; this runs it.
        AppProcess.runRequestedSync();
        final List<JsonObject> conversations = server.items("people", personId, "inbox");
        assertEquals(1, conversations.size());
        assertEquals("About Aspirin", conversations.get(0).get("subject").getAsString());
        // The messages sit under the conversation's server id.
        final List<JsonObject> messages = server.items("people", personId, "inbox", conversations.get(0).get("id").getAsString(), "messages");
        assertEquals(1, messages.size());
        assertEquals("Can I take it with ibuprofen?", messages.get(0).get("body").getAsString());
    }
}
