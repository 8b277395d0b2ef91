package com.evvinex.caredroid.careapp.ui.modules.notes;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.RestServer;

/**
 * Jobs 10 and 12 from the start on the REST server stand-in: a note and a to-do are added through
 * their modules, stored, listed and synced; an empty note gets the error the editor has for it; a
 * note opened as a tap on it does is changed in its editor and the change synced.
 */
@RunWith(AppTestRunner.class)
public class NotesTodosJobsTest {

    private static RestServer server;
    private MainActivity main;
    private long personLocalId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startSignedIn() throws Exception {
        SettingsController.getInstance().setDomain(server.getDomain());
        personLocalId = AppProcess.signUp("cal" + System.nanoTime() + "@example.com");

        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, MainTestSupport.nextStarted(landing)).setup().get();
        MedsTestSupport.idle(500);
    }

    @Test
    public void noteIsAddedListedAndSynced() throws Exception {
        open("notes");
        main.findViewById(R.id.note_sticky_view_action_add).performClick();
        final Activity edit = Robolectric.buildActivity(ModalActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(500);

        // An empty body is refused with the editor's message.
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(200);
        assertEquals(main.getString(R.string.module_note_edit_write_something), ShadowToast.getTextOfLatestToast());

        ((TextView) edit.findViewById(R.id.module_note_edit_body_edit)).setText("Pharmacy\nask about refills");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);

        final List<Note> notes = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, notes.size());
        assertEquals("Pharmacy", notes.get(0).getTitle());

        open("notes");
        final GridView grid = (GridView) main.findViewById(R.id.module_note_list);
        assertEquals(1, grid.getAdapter().getCount());

        AppProcess.runRequestedSync();
        assertEquals(1, server.items("people", SessionController.getInstance().getPersonId(), "notes").size());
    }

    @Test
    public void noteIsEditedInItsEditorAndSynced() throws Exception {
        open("notes");
        main.findViewById(R.id.note_sticky_view_action_add).performClick();
        ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_note_edit_body_edit)).setText("Pharmacy");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);
        AppProcess.runRequestedSync();

        // Opened as a tap on it in the list does, changed and saved.
        final long localId = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId).get(0).getLocalId();
        main.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("notes").withId(localId).build());
        edit = MainTestSupport.modal(main);
        final TextView body = (TextView) edit.findViewById(R.id.module_note_edit_body_edit);
        assertEquals("Pharmacy", body.getText().toString());
        body.setText("Clinic\nnew hours");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);

        final List<Note> notes = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, notes.size());
        assertEquals("Clinic\nnew hours", notes.get(0).getBody());
        AppProcess.runRequestedSync();
        final List<?> held = server.items("people", SessionController.getInstance().getPersonId(), "notes");
        assertEquals(1, held.size());
        assertTrue(held.get(0).toString().contains("new hours"));
    }

    @Test
    public void todoIsAddedFromTheBottomBar() throws Exception {
        open("to-dos");
        ((TextView) main.findViewById(R.id.todo_sticky_view_edit)).setText("Call the nurse");
        main.findViewById(R.id.todo_sticky_view_send).performClick();
        MedsTestSupport.idle(1000);

        final List<Todo> todos = Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, todos.size());
        assertEquals("Call the nurse", todos.get(0).getDescription());
    }

    private void open(String module) throws Exception {
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personLocalId).on(module).build());
        MedsTestSupport.idle(500);
    }
}
