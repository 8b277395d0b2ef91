/*
 * Tests drive the app end to end against the in-process server from ServerJobTest. Each test first
 * writes data to the server, either through server.handle or the post helper, signed with the
 * Basic header built in setup. It then opens a module in the MainActivity that setup reached and
 * runs the sync that module requests. Finally it checks the views, the local database or what the
 * server holds. The fields main, personLocalId and auth are set in startSignedIn before every test
 * and are read by the open, post and openTheOnlyUpload helpers.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsFragment;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import stub.server.RestServer;

/**
 * Jobs 17, 18 and 19 from the start on the REST server stand-in: what the server holds for the
 * user (news, a conversation, a file) reaches the screens of the news feed, the inbox and the
 * uploads through the syncs these screens ask for; a photo picked on the device is uploaded.
 */
@RunWith(AppTestRunner.class)
public class HomeTabsUploadsJobsTest extends ServerJobTest {

    /**
     * Reached through the launcher and landing screens in setup; every module in these tests is
     * opened on it through onModuleActionAsked.
     */
    private MainActivity main;
    /**
     * Local id returned by signUp, used to address modules for this person in ModuleUri; the
     * server routes use SessionController's person id instead.
     */
    private long personLocalId;
    /**
     * Sign-in header for direct server calls: "Basic " plus the Base64 of the session token's
     * UTF-8 bytes.
     */
    private String auth;

    @Before
    public void startSignedIn() throws Exception {
        // The nanoTime suffix gives every test its own address to sign up with; the session read
        // on the next line exists only after this call.
        personLocalId = AppProcess.signUp("dan" + System.nanoTime() + "@example.com");
        auth = "Basic " + Base64.getEncoder().encodeToString(
                SessionController.getInstance().getSession().getAuthToken().getBytes(StandardCharsets.UTF_8));

        // Started with the MAIN/LAUNCHER intent as the home screen would start it. Each later
        // activity is built from the intent its predecessor started, so the app's own routing
        // decides the way to MainActivity.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The landing screen gets time to start MainActivity before its started intent is read.
        MedsTestSupport.idle(1000);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        MedsTestSupport.idle(500);
    }

    @Test
    public void newsFromTheServerAreListed() throws Exception {
        // Must return 201, checked inside post; this news item exists only on the server until the
        // news feed's sync runs.
        post("/news_feed", "{\"news_feed\":{\"title\":\"Flu shots\",\"body\":\"Ask your pharmacy\",\"topic\":\"health\",\"sort_id\":\"1\"}}");

        open("news_feed");
        // Runs the sync that opening the module asked for; the list can show the server's item
        // only after this.
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1000);

        final ListView list = main.findViewById(R.id.module_news_feed_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the headers out and leaves exactly one news item.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // Its share control shows with its word; pressed, it offers the news to share.
        final View share = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.list_item_news_feed_share);
        // isShown alone passes for a view with no size, so a laid-out width is required as well.
        assertTrue(share.isShown() && share.getWidth() > 0);
        assertEquals(main.getString(R.string.menu_share), share.getContentDescription());
        share.performClick();
        // A share goes through the system chooser, so the started intent's action is
        // ACTION_CHOOSER.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theNewsTopicsFromTheServerAreOfferedInTheirEditor() throws Exception {
        post("/news_feed/topics", "{\"topic\":{\"topic\":\"Heart health\"}}");
        // Unlike the news test, a full sync runs before the screen opens, so the topic is stored
        // locally before the editor reads it.
        AppProcess.sync(SessionController.getInstance().getSession());

        open("news_feed");
        AppProcess.runRequestedSync();
        // Walks the whole window from its decor view, so every toolbar action on screen is
        // checked, not only the news feed's.
        actionsHaveWords(main.getWindow().getDecorView());
        main.findViewById(R.id.newsfeed_sticky_view_action_add).performClick();
        // The add click starts a ModalActivity; MainTestSupport.modal builds it from main.
        final ModalActivity topics = MainTestSupport.modal(main);
        MedsTestSupport.idle(1000);
        final ListView list = topics.findViewById(R.id.module_news_feed_topics_edit_list);
        // The topics list has no header here, so child 0 is the first topic.
        assertEquals("Heart health", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_news_feed_topic_edit_topic)).getText().toString());
        final Toolbar bar = topics.findViewById(R.id.module_news_feed_topics_edit_toolbar);
        assertEquals(topics.getString(R.string.module_news_feed_topics_title), bar.getTitle());
        // The toolbar's back arrow finishes the modal editor.
        MainTestSupport.back(bar);
        assertTrue(topics.isFinishing());
    }

    @Test
    public void aFileAnotherDeviceUploadedIsListedDownloadedAndOpened() throws Exception {
        // Template for one multipart part, with three slots: the field name inside upload[...],
        // extra header text after the name, and the value. For example, ("body", "", "Lab
        // results") gives name="upload[body]", a blank line, then Lab results.
        final String part = "--b\r\nContent-Disposition: form-data; name=\"upload[%s]\"%s\r\n\r\n%s\r\n";
        // The file part puts filename and Content-Type into the second slot; "--b--" closes the
        // body, and b matches the boundary in the request's content type.
        final String body = String.format(part, "body", "", "Lab results")
                + String.format(part, "upload", "; filename=\"labs.txt\"\r\nContent-Type: text/plain", "HDL 60") + "--b--\r\n";
        // Posted to the person's uploads route with his server id, as another device would upload
        // it; 201 means the server created it.
        assertEquals(201, server.handle("POST", RestServer.API + "/people/" + SessionController.getInstance().getPersonId()
                + "/uploads", auth, "multipart/form-data; boundary=b", body.getBytes(StandardCharsets.UTF_8)).status);

        open("files");
        // onRefresh is what a pull-to-refresh calls; it asks for the sync that runRequestedSync
        // then runs.
        MedsTestSupport.find(main, UploadsFragment.class).onRefresh();
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1000);

        // The Content-Type from the file part reaches the view intent's type.
        assertEquals("text/plain", openTheOnlyUpload().getType());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedListedAndOpened() throws Exception {
        // The camera and storage permissions are granted up front, so the picker's flow does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Four bytes are written to a temporary file; they are compared byte for byte once the
        // upload has come back from the server.
        final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        final File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), jpeg);

        open("files");
        main.findViewById(R.id.upload_sticky_view_action_add).performClick();
        final ModalActivity edit = MainTestSupport.modal(main);
        // The editor opens the picker at once; the user chooses the gallery, which hands back the photo.
        final AlertDialog chooser = (AlertDialog) MedsTestSupport.find(edit, DialogImagePickerFragment.class).getDialog();
        // Item 1 is the chooser's second entry, the one that leads to ACTION_GET_CONTENT, as the
        // next lines check.
        shadowOf(chooser).clickOnItem(1);
        final Intent gallery = MainTestSupport.nextStarted(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers RESULT_OK with the file's Uri to the editor, as the gallery app would return
        // it.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        MedsTestSupport.idle(1000);

        ((TextView) edit.findViewById(R.id.module_upload_edit)).setText("Insurance card");
        // Saves through the editor and checks with main that the modal closed.
        MainTestSupport.saved(main, edit);
        AppProcess.runRequestedSync();
        // After the requested sync, the server holds exactly one upload for this person.
        assertEquals(1, server.items("people", SessionController.getInstance().getPersonId(), "uploads").size());

        // Opened again after the sync, so the list shown is read with the uploaded item in it.
        open("files");
        // The tap downloads the file; the VIEW intent's type comes from what the server stored.
        final Intent view = openTheOnlyUpload();
        assertEquals("image/jpeg", view.getType());
        // What the device's viewer gets is the photo, as the server sent it back.
        assertArrayEquals(jpeg, IOUtils.toByteArray(main.getContentResolver().openInputStream(view.getData())));

        // Its viewer takes a new description, saved with its button, and closes on its back arrow.
        final ModalActivity viewer = MedsTestSupport.open(ModuleUri.performActionViewer().forPerson(personLocalId).on("files")
                .withId(Content.getInstance().getDao(Upload.class).queryForAll().get(0).getLocalId()).build());
        MedsTestSupport.idle(1000);
        final TextView description = viewer.findViewById(R.id.module_upload_viewer_description);
        // An enabled description field is the one the viewer lets the user edit.
        assertTrue(description.isEnabled());
        description.setText("Insurance card, front");
        viewer.findViewById(R.id.module_upload_viewer_send_button).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        // The new description reaches the server's body field of the same upload after the sync.
        assertEquals("Insurance card, front", server.items("people", SessionController.getInstance().getPersonId(), "uploads").get(0).get("body").getAsString());
        MainTestSupport.back(viewer.findViewById(R.id.module_upload_viewer_toolbar));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aConversationIsListedReadAndAnswered() throws Exception {
        // Leading slash included so it joins RestServer.API; substring(1) drops it where
        // server.items takes path segments.
        final String people = "/people/" + SessionController.getInstance().getPersonId();
        // The server opens the inbox module for him and his care team writes.
        assertEquals(200, server.handle("PUT", RestServer.API + people + "/profile", auth, "application/json",
                "{\"person\":{\"modules\":[\"inbox\"]}}".getBytes(StandardCharsets.UTF_8)).status);
        // Reads the id the server assigned from the first conversation in the response; the
        // message route and the final count need it.
        final String conversation = server.handle("POST", RestServer.API + people + "/inbox", auth, "application/json",
                "{\"conversation\":{\"subject\":\"Refill\",\"category\":\"support\"}}".getBytes(StandardCharsets.UTF_8))
                .json().getAsJsonArray("conversations").get(0).getAsJsonObject().get("id").getAsString();
        post(people + "/inbox/" + conversation + "/messages", "{\"message\":{\"body\":\"Your refill is ready\",\"kind\":\"support\"}}");
        // A full sync brings the conversation and its message into the app before the inbox is
        // opened.
        AppProcess.sync(SessionController.getInstance().getSession());

        // The inbox link (as a push gives it) opens the home module on its inbox tab.
        main.onModuleActionAsked(ModuleUri.performActionCiUri("evvinex:/" + people + "/inbox").forEveryone().build());
        MedsTestSupport.idle(1000);
        final ListView conversations = main.findViewById(R.id.module_inbox_conversations_list);
        // Total count minus headers and footers leaves the data rows, here the one conversation.
        assertEquals(1, conversations.getCount() - conversations.getHeaderViewsCount() - conversations.getFooterViewsCount());
        // Clicks the first data row, at position getHeaderViewsCount(), as a tap would.
        conversations.performItemClick(conversations.getChildAt(conversations.getHeaderViewsCount()), conversations.getHeaderViewsCount(), 0);
        MedsTestSupport.idle(1000);

        // The started intent is built into the ModalActivity by hand, so the message list can be
        // read from it.
        final Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MedsTestSupport.idle(1000);
        final ListView messages = viewer.findViewById(R.id.module_base_post_comment_edit_list);
        // One message so far: the care team's.
        assertEquals(1, ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter().getCount());
        ((TextView) viewer.findViewById(R.id.post_comment_sticky_edit)).setText("Thanks, I will pick it up");
        viewer.findViewById(R.id.post_comment_sticky_send).performClick();
        MedsTestSupport.idle(1000);
        // Sends the queued reply to the server.
        AppProcess.runRequestedSync();

        // Two messages on the server: the care team's one and the reply.
        assertEquals(2, server.items(people.substring(1), "inbox", conversation, "messages").size());
        // The reply comes back under the message it answers, with his name.
        MedsTestSupport.idle(1000);
        // The wrapped adapter is read again, after the sync, so it holds the reply too.
        final ListAdapter thread = ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter();
        assertEquals(2, thread.getCount());
        // getView with no recycled view inflates position 1 fresh, so the check does not depend on
        // which rows are on screen.
        final View reply = thread.getView(1, null, messages);
        assertEquals("Thanks, I will pick it up", ((TextView) reply.findViewById(R.id.list_item_inbox_message_body)).getText().toString());
        // The shown name starts with "dan", the start of the address used to sign up.
        assertTrue(((TextView) reply.findViewById(R.id.list_item_inbox_message_name)).getText().toString().startsWith("dan"));
        // Its back arrow closes it.
        MainTestSupport.back(viewer.findViewById(R.id.module_base_post_comment_edit_toolbar));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aNewsTopicTheServerChangedIsUpdated() throws Exception {
        // The topic is created, then stored locally by the news feed's requested sync before the
        // server changes it.
        post("/news_feed/topics", "{\"topic\":{\"topic\":\"Heart health\"}}");
        open("news_feed");
        AppProcess.runRequestedSync();
        // Put on the short list from another device.
        assertEquals(200, server.handle("PUT", RestServer.API + "/news_feed/topics", auth, "application/json",
                "{\"topic\":{\"short_list\":true}}".getBytes(StandardCharsets.UTF_8)).status);

        // A second requested sync brings the change into the app.
        AppProcess.runRequestedSync();
        // Exactly one local row with that topic shows the change updated the existing row rather
        // than adding a second one.
        final List<NewsFeedTopic> stored = Content.getInstance().getDao(NewsFeedTopic.class).queryForEq("topic", "Heart health");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).mShortList);
    }

    /** Each action a toolbar shows in its bar has its word (here an icon alone is a placeholder). */
    private static void actionsHaveWords(View view) {
        // An ActionMenuItemView is a TextView, and an empty text would leave only an icon.
        if (view instanceof ActionMenuItemView) {
            assertTrue(((TextView) view).getText().length() > 0);
        }
        // A view that is not a ViewGroup fails the loop condition at once, so recursion stops at
        // leaves; groups are walked depth first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            actionsHaveWords(((ViewGroup) view).getChildAt(i));
        }
    }

    private void post(String path, String json) {
        // Every post through this helper must create something, so a status other than 201 fails
        // the test here.
        assertEquals(201, server.handle("POST", RestServer.API + path, auth, "application/json",
                json.getBytes(StandardCharsets.UTF_8)).status);
    }

    private void open(String module) {
        // A view action for the signed-up person on the named module, followed by a pause before
        // the caller reads its views.
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personLocalId).on(module).build());
        MedsTestSupport.idle(500);
    }

    /** The files list holds one upload; a tap on it downloads it and hands it to the device's viewer. */
    private Intent openTheOnlyUpload() {
        final ListView list = main.findViewById(R.id.module_upload_list);
        // Data rows only, leaving out headers and footers; exactly one upload is required.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        // The longer pause lets the download finish before the started intent is read.
        MedsTestSupport.idle(2000);
        final Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }
}
