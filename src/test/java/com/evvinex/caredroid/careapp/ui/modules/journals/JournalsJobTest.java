package com.evvinex.caredroid.careapp.ui.modules.journals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.widget.HeaderViewListAdapter;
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
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/**
 * Job 11 from the start on the REST server stand-in: a journal entry is written through the
 * journal module, listed and synced; a comment is written on it from its viewer, stays listed
 * after the sync and is deleted there; then the viewer deletes the entry.
 */
@RunWith(AppTestRunner.class)
public class JournalsJobTest extends ServerJobTest {

    @Test
    public void journalEntryIsWrittenListedSyncedAndCommented() throws Exception {
        // The framework clock (Time.setToNow: the entry's time stamp) goes with the wall clock, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The time in the address gives each sign-up its own e-mail.
        final long personLocalId = AppProcess.signUp("journal" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();

        MainTestSupport.open(main, personLocalId, "journal");
        main.findViewById(R.id.journal_sticky_view_action_add).performClick();
        final ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_journal_edit)).setText("Slept well today");
        MainTestSupport.saved(main, edit);

        // The entry is stored on the device before any sync.
        final List<Journal> journals = Content.getInstance().getDao(Journal.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, journals.size());
        assertEquals("Slept well today", journals.get(0).getBody());

        // The module is opened again, so its list shows the new entry.
        MainTestSupport.open(main, personLocalId, "journal");
        final ListView list = (ListView) main.findViewById(R.id.module_journal_list);
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // Without comments its button reads as any other count does ("0 comments").
        assertEquals(main.getResources().getQuantityString(R.plurals.module_journal_list_item_journal_comment_label, 0, 0),
                ((TextView) main.findViewById(R.id.list_item_journal_comment_bton)).getText().toString());
        // It is dated the day it was written.
        assertEquals(DateFormat.getMediumDateFormat(main).format(new Date()),
                ((TextView) main.findViewById(R.id.view_date_clock_date)).getText().toString());

        // One sync sends the entry: one entry on the server.
        AppProcess.runRequestedSync();
        final String personId = SessionController.getInstance().getPersonId();
        assertEquals(1, server.items("people", personId, "journal_entries").size());

        // The position after the headers is the entry; its local id goes with the click.
        list.performItemClick(null, list.getHeaderViewsCount(), journals.get(0).getLocalId());
        ModalActivity viewer = MainTestSupport.modal(main);
        // The comment's box spans the bottom bar beside its send button, empty as it is.
        assertTrue(viewer.findViewById(R.id.journal_comment_sticky_edit).getWidth() > viewer.getWindow().getDecorView().getWidth() / 2);
        ((TextView) viewer.findViewById(R.id.journal_comment_sticky_edit)).setText("Good news");
        viewer.findViewById(R.id.journal_comment_sticky_send).performClick();
        MedsTestSupport.idle(1000);
        // The comment is stored on the device before it is synced.
        final List<Comment> comments = Content.getInstance().getDao(Comment.class).queryForAll();
        assertEquals(1, comments.size());
        assertEquals("Good news", comments.get(0).getBody());

        AppProcess.runRequestedSync();
        // The entry's server id leads to its comments on the server.
        final String journalId = server.items("people", personId, "journal_entries").get(0).get("id").getAsString();
        assertEquals(1, server.items("people", personId, "journal_entries", journalId, "comments").size());
        // Still listed after the sync; a long press on it deletes it, on the server too.
        assertEquals(1, Content.getInstance().getDao(Comment.class).queryForAll().size());
        MedsTestSupport.idle(1000);
        final ListView commentList = (ListView) viewer.findViewById(R.id.module_journal_viewer_comments_list);
        assertEquals(1, ((HeaderViewListAdapter) commentList.getAdapter()).getWrappedAdapter().getCount());
        // The long press goes straight to the listener on the first comment; the delete action it
        // offers is pressed next.
        commentList.getOnItemLongClickListener().onItemLongClick(commentList, null, commentList.getHeaderViewsCount(), 0);
        MedsTestSupport.idle(300);
        viewer.findViewById(R.id.action_mode_module_delete).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        // After the sync the comment is gone from the server.
        assertEquals(0, server.items("people", personId, "journal_entries", journalId, "comments").size());
        // The viewer's back arrow closes it: the list is back.
        MainTestSupport.back(viewer.findViewById(R.id.module_journal_viewer_toolbar));
        MainTestSupport.finished(main, viewer);
        assertTrue(list.isShown());
        // The entry is opened again in a new viewer for the delete that follows.
        list.performItemClick(null, list.getHeaderViewsCount(), journals.get(0).getLocalId());
        viewer = MainTestSupport.modal(main);

        // Deleted from its viewer, once confirmed: gone from the list and, after the sync, the server.
        ((Toolbar) viewer.findViewById(R.id.module_journal_viewer_toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The delete only goes ahead once its dialog is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        assertEquals(0, server.items("people", personId, "journal_entries").size());
        MainTestSupport.open(main, personLocalId, "journal");
        // The list is opened again: no entries are left.
        assertEquals(0, ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.module_journal_list)).getAdapter()).getWrappedAdapter().getCount());
    }
}
