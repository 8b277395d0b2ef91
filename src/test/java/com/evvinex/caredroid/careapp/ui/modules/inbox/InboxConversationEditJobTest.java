/*
 * Tests the inbox's add and viewer paths against the in-process server. Each test signs up a new
 * person and calls openInbox, which turns on the inbox module on the server and returns the Basic
 * header. A sync then carries the module into the app before MainTestSupport.start builds the main
 * screen. The first test opens the editor through an add URI with a subject argument, checks the
 * refusal of an empty message, then saves and reads the result from the server. The second stores
 * a conversation whose linked message holds two images and checks the shape of each image shown in
 * the viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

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
        // The local id addresses ModuleUri screens; the server id on the next line addresses REST
        // routes.
        final long personLocalId = AppProcess.signUp("ina" + System.nanoTime() + "@example.com");
        final String personId = SessionController.getInstance().getPersonId();
        // The profile change is made before the sync, so the synced profile includes the inbox
        // module.
        openInbox(personId);
        AppProcess.sync(SessionController.getInstance().getSession());
        final MainActivity main = MainTestSupport.start();

        // The argument's value comes first, then its key, "subject"; the editor fills its subject
        // field from it.
        main.onModuleActionAsked(ModuleUri.performActionAdd().withStringArgument("About Aspirin", "subject")
                .forPerson(personLocalId).on("inbox").build());
        final ModalActivity edit = MainTestSupport.modal(main);
        assertEquals("About Aspirin", ((TextView) edit.findViewById(R.id.module_inbox_conversation_edit_subject_edit)).getText().toString());

        // Nothing is sent without a message.
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(300);
        // The toast must match the editor's no-text string exactly.
        assertEquals(main.getString(R.string.inbox_conversations_edit_check_no_text), ShadowToast.getTextOfLatestToast());

        ((TextView) edit.findViewById(R.id.module_inbox_conversation_edit_message_edit)).setText("Can I take it with ibuprofen?");
        // Saves the conversation and checks with main that the editor closed.
        MainTestSupport.saved(main, edit);

        // The save queues a sync; running it sends the conversation and its message to the server.
        AppProcess.runRequestedSync();
        final List<JsonObject> conversations = server.items("people", personId, "inbox");
        assertEquals(1, conversations.size());
        assertEquals("About Aspirin", conversations.get(0).get("subject").getAsString());
        // Messages are read from the route nested under the conversation's server id.
        final List<JsonObject> messages = server.items("people", personId, "inbox", conversations.get(0).get("id").getAsString(), "messages");
        assertEquals(1, messages.size());
        assertEquals("Can I take it with ibuprofen?", messages.get(0).get("body").getAsString());
    }

    @Test
    public void messageWithTwoImagesShowsEachOfThem() throws Exception {
        final long personLocalId = AppProcess.signUp("inb" + System.nanoTime() + "@example.com");
        final String personId = SessionController.getInstance().getPersonId();
        final String auth = openInbox(personId);
        // The pharmacist answers with two pictures: a wide one and a tall one.
        final File wide = File.createTempFile("wide", ".png");
        final File tall = File.createTempFile("tall", ".png");
        // The wide image is 80 by 40 (2:1) and the tall one 40 by 80 (1:2); the checks at the end
        // compare these ratios.
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", wide);
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", tall);
        // toURI gives file: URIs, so the viewer loads the images from local temporary files.
        final String body = "<p>Front <img src=\"" + wide.toURI() + "\"/> and back <img src=\"" + tall.toURI() + "\"/></p>";
        // Builds {"conversation":{"subject":"Your pills","links":{"message":{"body":...}}}}; Gson
        // escapes the HTML's quotes.
        final JsonObject message = new JsonObject();
        message.addProperty("body", body);
        final JsonObject links = new JsonObject();
        links.add("message", message);
        final JsonObject conversation = new JsonObject();
        conversation.addProperty("subject", "Your pills");
        conversation.add("links", links);
        final JsonObject sent = new JsonObject();
        sent.add("conversation", conversation);
        assertEquals(201, server.handle("POST", RestServer.API + "/people/" + personId + "/inbox", auth, "application/json",
                sent.toString().getBytes(StandardCharsets.UTF_8)).status);
        AppProcess.sync(SessionController.getInstance().getSession());
        final MainActivity main = MainTestSupport.start();

        // Opened as a tap on the conversation in the inbox does.
        final long conversationLocalId = Content.getInstance().getDao(InboxConversation.class)
                .queryForEq("person_local_id", personLocalId).get(0).getLocalId();
        // A viewer URI on the inbox with that id, then on inbox_messages, the form a tap in the
        // inbox list uses.
        main.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("inbox")
                .withId(conversationLocalId).on("inbox_messages").build());
        final ModalActivity messages = MainTestSupport.modal(main);
        // The longer pause gives the images time to load into the message text.
        MedsTestSupport.idle(2000);
        // Returns the first message body view, the only message here.
        final TextView shown = (TextView) messages.findViewById(R.id.list_item_inbox_message_body);
        // Collects every ImageSpan over the whole text; one per img tag is expected.
        final ImageSpan[] images = ((Spanned) shown.getText()).getSpans(0, shown.getText().length(), ImageSpan.class);
        assertEquals(2, images.length);
        // Each picture shows in its own place, at its own shape.
        final Rect front = images[0].getDrawable().getBounds();
        final Rect back = images[1].getDrawable().getBounds();
        assertTrue(front.height() > 0);
        // Delta 1 allows for rounding when the image is scaled: 80 by 40 scaled to 61 by 30 still
        // passes, since 61 is within 1 of 60.
        assertEquals(front.width(), front.height() * 2, 1);
        // The tall image's height is about twice its width, so each span kept its own image's
        // shape.
        assertEquals(back.width() * 2, back.height(), 1);
    }

    /** The server opens the inbox module for the signed-up person; returns his sign-in header. */
    private String openInbox(String personId) throws Exception {
        // Built after signUp, once the session has a token.
        final String auth = "Basic " + Base64.getEncoder().encodeToString(
                SessionController.getInstance().getSession().getAuthToken().getBytes(StandardCharsets.UTF_8));
        // Enabling the inbox module in the profile is answered with 200, not 201.
        assertEquals(200, server.handle("PUT", RestServer.API + "/people/" + personId + "/profile", auth, "application/json",
                "{\"person\":{\"modules\":[\"inbox\"]}}".getBytes(StandardCharsets.UTF_8)).status);
        return auth;
    }
}
