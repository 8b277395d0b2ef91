package com.evvinex.caredroid.careapp.ui.modules.notes;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.CareDroidException;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodosAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs 10 and 12 from the start on the REST server stand-in: a note and a to-do are added through
 * their modules, stored, listed and synced; an empty note gets the error the editor has for it; a
 * note opened as a tap on it does is changed in its editor and the change synced, then deleted;
 * to-dos are edited, completed and deleted from their list; the part's other editors refuse an empty
 * required field with their errors.
 */
@RunWith(AppTestRunner.class)
public class NotesTodosJobsTest extends ServerJobTest {

    /**
     * Set in setup before every test; every module opening and modal editor goes through it.
     */
    private MainActivity main;
    /**
     * Local id from signUp; it filters local rows and addresses this person's modules in
     * ModuleUri.
     */
    private long personLocalId;

    @Before
    public void startSignedIn() throws Exception {
        // The nanoTime suffix gives every test its own address to sign up with.
        personLocalId = AppProcess.signUp("cal" + System.nanoTime() + "@example.com");

        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // MainTestSupport.nextStarted reads the intent the landing screen started, here without a
        // pause first.
        main = Robolectric.buildActivity(MainActivity.class, MainTestSupport.nextStarted(landing)).setup().get();
        MedsTestSupport.idle(500);
    }

    @Test
    public void noteIsAddedListedAndSynced() throws Exception {
        open("notes");
        main.findViewById(R.id.note_sticky_view_action_add).performClick();
        // The add click starts a ModalActivity; it is built by hand from that intent.
        final Activity edit = Robolectric.buildActivity(ModalActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(500);

        // An empty body is refused with the editor's message.
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(200);
        // The refusal shows as a toast with the editor's own string.
        assertEquals(main.getString(R.string.module_note_edit_write_something), ShadowToast.getTextOfLatestToast());

        ((TextView) edit.findViewById(R.id.module_note_edit_body_edit)).setText("Pharmacy\nask about refills");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);

        final List<Note> notes = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, notes.size());
        assertEquals("Pharmacy", notes.get(0).getTitle());

        open("notes");
        final GridView grid = (GridView) main.findViewById(R.id.module_note_list);
        // The notes grid's adapter counts this person's one note.
        assertEquals(1, grid.getAdapter().getCount());

        AppProcess.runRequestedSync();
        // The requested sync sends the note, and the server then holds one.
        assertEquals(1, server.items("people", SessionController.getInstance().getPersonId(), "notes").size());
    }

    @Test
    public void noteIsEditedInItsEditorAndDeleted() throws Exception {
        open("notes");
        main.findViewById(R.id.note_sticky_view_action_add).performClick();
        // Not final: the same variable takes the editor reopened below.
        ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_note_edit_body_edit)).setText("Pharmacy");
        MainTestSupport.saved(main, edit);
        // The sync runs before editing, so the note already exists on the server; the edit must
        // update it there, and the later count of one checks that.
        AppProcess.runRequestedSync();

        // Opened as a tap on it in the list does, changed and saved.
        final long localId = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId).get(0).getLocalId();
        // A viewer URI with the note's local id, the form a tap in the grid uses.
        main.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("notes").withId(localId).build());
        edit = MainTestSupport.modal(main);
        final TextView body = (TextView) edit.findViewById(R.id.module_note_edit_body_edit);
        assertEquals("Pharmacy", body.getText().toString());
        body.setText("Clinic\nnew hours");
        MainTestSupport.saved(main, edit);

        final List<Note> notes = Content.getInstance().getDao(Note.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, notes.size());
        // The full body is kept, newline included, in one row.
        assertEquals("Clinic\nnew hours", notes.get(0).getBody());
        AppProcess.runRequestedSync();
        final List<?> held = server.items("people", SessionController.getInstance().getPersonId(), "notes");
        assertEquals(1, held.size());
        // The server's single note carries the changed text; its JSON text is searched for the
        // second line.
        assertTrue(held.get(0).toString().contains("new hours"));

        // A long press on it in the list deletes it: gone from the list and, after the sync, the server.
        open("notes");
        final GridView grid = (GridView) main.findViewById(R.id.module_note_list);
        // The long press is called through the grid's listener, with no view, at position 0; it
        // opens the action mode that holds the delete button.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        MedsTestSupport.idle(300);
        main.findViewById(R.id.action_mode_module_delete).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1000);
        // The adapter is read after the sync, and neither the list nor the server keeps the note.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, server.items("people", SessionController.getInstance().getPersonId(), "notes").size());
    }

    @Test
    public void todosAreAddedListedEditedCompletedAndDeleted() throws Exception {
        open("to-dos");
        // Each to-do is typed into the sticky bar and sent, with a pause between sends.
        for (String text : new String[] {"Call the nurse", "Buy gloves"}) {
            ((TextView) main.findViewById(R.id.todo_sticky_view_edit)).setText(text);
            main.findViewById(R.id.todo_sticky_view_send).performClick();
            MedsTestSupport.idle(2500);
        }
        final List<Todo> todos = Content.getInstance().getDao(Todo.class).queryForEq("person_local_id", personLocalId);
        assertEquals(2, todos.size());
        final ListView list = (ListView) main.findViewById(R.id.module_todo_list);
        // Counts the wrapped adapter, leaving the list's header views out.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        AppProcess.runRequestedSync();
        final String personId = SessionController.getInstance().getPersonId();
        // Both to-dos reach the server on the requested sync.
        assertEquals(2, server.items("people", personId, "todos").size());

        // A tap opens one in its editor; its check box completes it (it leaves the open ones); a
        // long press deletes the other.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final ModalActivity edit = MainTestSupport.modal(main);
        final TextView description = (TextView) edit.findViewById(R.id.module_todo_edit_description_edit);
        assertEquals("Buy gloves", description.getText().toString());
        description.setText("Buy masks");
        MainTestSupport.saved(main, edit);
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1000);
        // findViewById on the list returns the first completion box, the one in the edited to-do's
        // row.
        list.findViewById(R.id.list_item_todo_completed).performClick();
        MedsTestSupport.idle(2500);
        // The completed to-do leaves the list, so one open row remains.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // The long press at the first data position selects "Call the nurse" for deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        MedsTestSupport.idle(300);
        main.findViewById(R.id.action_mode_module_delete).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(1000);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        final List<JsonObject> held = server.items("people", personId, "todos");
        // The deleted to-do is gone from the server; the one left is the edited one, completed and
        // renamed.
        assertEquals(1, held.size());
        assertTrue(held.get(0).get("completed").getAsBoolean());
        assertEquals("Buy masks", held.get(0).get("description").getAsString());
    }

    @Test
    public void toDosSpinnerShowsWhileASyncRunsAndStopsWhenItFails() throws Exception {
        open("to-dos");
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.module_todo_swipe_refresh);
        // What the sync adapter posts when a sync starts, then when it fails.
        EventProvider.getBus().post(SyncEvent.start());
        // A start event turns the spinner on.
        assertTrue(spinner.isRefreshing());
        EventProvider.getBus().post(SyncEvent.failed(new CareDroidException("No network connection")));
        // A failure event turns it off, even though no sync finished.
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void emptyRequiredFieldsGetTheirErrorsAndNothingIsSaved() throws Exception {
        // A baseline count of saved contacts, since the table may hold rows already; journal
        // entries are expected to start at zero.
        final long contacts = Content.getInstance().getDao(Contact.class).queryForEq("is_draft", false).size();
        // Each row gives the module name, its add button's id and the id of the string its editor
        // shows when nothing was written.
        for (Object[] editor : new Object[][] {
                {"contacts", R.id.contact_sticky_view_action_add, R.string.module_contact_edit_write_something},
                {"journal", R.id.journal_sticky_view_action_add, R.string.module_journal_edit_write_something}}) {
            MainTestSupport.open(main, personLocalId, (String) editor[0]);
            main.findViewById((Integer) editor[1]).performClick();
            final ModalActivity edit = MainTestSupport.modal(main);
            edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
            MedsTestSupport.idle(300);
            assertEquals(main.getString((Integer) editor[2]), ShadowToast.getTextOfLatestToast());
            // The editor stays open after the refusal, so the user can still write.
            assertFalse(edit.isFinishing());
            // Cancel closes the editor without saving; finished checks with main that it closed.
            edit.findViewById(R.id.module_cancel_save_control_cancel_bton).performClick();
            MedsTestSupport.idle(300);
            MainTestSupport.finished(main, edit);
        }
        // Neither editor saved anything: the contact count is unchanged and no journal entry
        // exists.
        assertEquals(contacts, Content.getInstance().getDao(Contact.class).queryForEq("is_draft", false).size());
        assertEquals(0, Content.getInstance().getDao(Journal.class).queryForEq("is_draft", false).size());

        // An empty comment on a journal entry, in its viewer; an empty to-do in the to-dos' bar.
        main.findViewById(R.id.journal_sticky_view_action_add).performClick();
        final ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_journal_edit)).setText("Slept well");
        MainTestSupport.saved(main, edit);
        open("journal");
        ((ListView) main.findViewById(R.id.module_journal_list)).performItemClick(null, 1, 0);
        final ModalActivity viewer = MainTestSupport.modal(main);
        viewer.findViewById(R.id.journal_comment_sticky_send).performClick();
        MedsTestSupport.idle(300);
        assertEquals(main.getString(R.string.module_journal_viewer_comment_write_something), ShadowToast.getTextOfLatestToast());
        // Nothing was written, so no comment row exists.
        assertEquals(0, Content.getInstance().getDao(Comment.class).countOf());
        open("to-dos");
        main.findViewById(R.id.todo_sticky_view_send).performClick();
        MedsTestSupport.idle(300);
        assertEquals(main.getString(R.string.module_todo_list_edit_add_something), ShadowToast.getTextOfLatestToast());
        // The empty send stores no to-do.
        assertEquals(0, Content.getInstance().getDao(Todo.class).countOf());
    }

    @Test
    public void aToDoRowBoundAgainKeepsItsOwnAssigneeWhenTheEarlierLookupEnds() throws Exception {
        // Two to-dos as the list's cursor holds them: one assigned to the signed-up person, one
        // asking for a volunteer; one row view shows the first, then is recycled for the second.
        final MatrixCursor cursor = new MatrixCursor(TodosAdapter.TodosQuery.PROJECTION);
        final String[] columns = TodosAdapter.TodosQuery.PROJECTION;
        // The rows are sized to the projection, and any column not set stays null.
        final Object[] assigned = new Object[columns.length];
        final Object[] volunteer = new Object[columns.length];
        assigned[TodosAdapter.TodosQuery.COLUMN_TODO_ID] = 1L;
        assigned[TodosAdapter.TodosQuery.COLUMN_TODO_DESCRIPTION] = "Call the nurse";
        // The responsible person is the signed-up person's server id, so the row should read as
        // assigned to "you".
        assigned[TodosAdapter.TodosQuery.COLUMN_TODO_RESPONSIBLE_PERSON_ID] = SessionController.getInstance().getPersonId();
        volunteer[TodosAdapter.TodosQuery.COLUMN_TODO_ID] = 2L;
        volunteer[TodosAdapter.TodosQuery.COLUMN_TODO_DESCRIPTION] = "Buy gloves";
        // Flagged as needing a volunteer, with no responsible person set.
        volunteer[TodosAdapter.TodosQuery.COLUMN_TODO_IS_NEED_VOLUNTEER] = 1;
        cursor.addRow(assigned);
        cursor.addRow(volunteer);
        // The adapter starts with no cursor; its rows are bound by hand below.
        final TodosAdapter adapter = new TodosAdapter(main, null);
        // One row view is made and reused for every bind, as a list recycles its rows.
        final View row = adapter.newView(main, cursor, new FrameLayout(main));
        final TextView assignee = (TextView) row.findViewById(R.id.list_item_todo_assign_txt);

        // The assigned row is bound and, with no pause between, the same view is bound to the
        // volunteer row.
        cursor.moveToPosition(0);
        adapter.bindView(row, main, cursor);
        cursor.moveToPosition(1);
        adapter.bindView(row, main, cursor);
        // The pause lets any lookup started by the first bind finish; the volunteer text must
        // still be showing afterwards.
        MedsTestSupport.idle(500);
        assertEquals(main.getString(R.string.helper_picker_dialog_needs_volunteer), assignee.getText().toString());

        // Bound alone, the assigned one gets its assignee.
        cursor.moveToPosition(0);
        adapter.bindView(row, main, cursor);
        MedsTestSupport.idle(500);
        // The assigned text is formatted with the word "you", because the responsible person is
        // the signed-up one.
        assertEquals(main.getString(R.string.module_todo_list_assigned, main.getString(R.string.you)), assignee.getText().toString());
    }

    private void open(String module) throws Exception {
        // Asks main to show the module for this person, then pauses before the caller reads its
        // views.
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personLocalId).on(module).build());
        MedsTestSupport.idle(500);
    }
}
