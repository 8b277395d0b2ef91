/*
 * Drives the contacts module through MainActivity for a newly signed-up person. Each outcome is
 * checked three ways: local rows through the Contact DAO, counts in the module's list, and the
 * server's items under people/{session person id}/contacts once AppProcess.runRequestedSync has
 * run. Every local check follows MainTestSupport.saved, and every server check follows a sync. One
 * test adds, lists, syncs and deletes a contact; the other edits a contact from its viewer and
 * opens its map.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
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
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Job 9 from the start on the REST server stand-in: a contact is added through the contacts
 * module, stored, listed (also among everyone's contacts) and synced, then deleted from its viewer;
 * one is changed in the editor its viewer's edit item opens, and the change synced, and shown on
 * its map.
 */
@RunWith(AppTestRunner.class)
public class ContactsJobTest extends ServerJobTest {

    @Test
    public void contactIsAddedListedAndSynced() throws Exception {
        // The nanoTime suffix gives the address a new value each time the test runs.
        final long personLocalId = AppProcess.signUp("contact" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();

        MainTestSupport.open(main, personLocalId, "contacts");
        // The count is taken before the add, so later checks compare against it instead of
        // assuming the list starts empty.
        final int listed = listed(main);
        main.findViewById(R.id.contact_sticky_view_action_add).performClick();
        final ModalActivity edit = MainTestSupport.modal(main);
        // The form is drawn with its fields; "more fields" shows the rest of them.
        assertTrue(edit.findViewById(R.id.module_contact_edit_full_name_edit).getHeight() > 0);
        edit.findViewById(R.id.more_fields).performClick();
        // The website field is checked only after this idle, so the "more fields" click has had
        // time to take effect.
        MedsTestSupport.idle(500);
        assertTrue(edit.findViewById(R.id.module_contact_edit_website_edit).isShown());
        ((TextView) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        ((TextView) edit.findViewById(R.id.module_contact_edit_company_name_edit)).setText("City Pharmacy");
        ((TextView) edit.findViewById(R.id.module_contact_edit_phone_cell_edit)).setText("555-0101");
        ((TextView) edit.findViewById(R.id.module_contact_edit_email_home_edit)).setText("ann@example.com");
        MainTestSupport.saved(main, edit);

        // The company name is the one field only this contact has, so exactly one row must match.
        // It is owned by the signed-up person's local id, not the server id.
        final List<Contact> contacts = Content.getInstance().getDao(Contact.class).queryForEq("company_name", "City Pharmacy");
        assertEquals(1, contacts.size());
        assertEquals(personLocalId, contacts.get(0).getPersonLocalId());

        MainTestSupport.open(main, personLocalId, "contacts");
        assertEquals(listed + 1, listed(main));
        // All_contacts is opened with -1 as the person. A count of exactly 1 means the list holds
        // this contact and no other.
        MainTestSupport.open(main, -1, "all_contacts");
        assertEquals(1, listed(main));

        AppProcess.runRequestedSync();
        // The server is keyed by the session's person id, which differs from the local id used
        // above.
        assertEquals(1, server.items("people", SessionController.getInstance().getPersonId(), "contacts").size());
        // Its phone number and email are kept by the server and answered, with their ids.
        final Contact synced = Content.getInstance().getDao(Contact.class).queryForId(contacts.get(0).getLocalId());
        assertEquals("555-0101", synced.getPhoneNumberCell());
        assertEquals("ann@example.com", synced.getEmailAddressHome());
        assertNotNull(synced.getPhoneNumberCellId());

        // Deleted from its viewer (opened as a tap on it in the list does), once confirmed.
        main.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("contacts").withId(contacts.get(0).getLocalId()).build());
        final ModalActivity viewer = MainTestSupport.modal(main);
        ((Toolbar) viewer.findViewById(R.id.module_contact_viewer_toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The positive button of the newest alert dialog confirms the delete. Without it nothing
        // is removed, and the server count below would stay 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(1000);
        AppProcess.runRequestedSync();
        assertEquals(0, server.items("people", SessionController.getInstance().getPersonId(), "contacts").size());
        // The viewer must be finished back to main before the list is counted again. The count
        // then equals the one taken before the add.
        MainTestSupport.finished(main, viewer);
        MainTestSupport.open(main, personLocalId, "contacts");
        assertEquals(listed, listed(main));
    }

    @Test
    public void contactIsEditedFromItsViewerAndSynced() throws Exception {
        final long personLocalId = AppProcess.signUp("contactedit" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();
        MainTestSupport.open(main, personLocalId, "contacts");
        main.findViewById(R.id.contact_sticky_view_action_add).performClick();
        ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        MainTestSupport.saved(main, edit);
        // This sync runs before the edit, so the later sync updates a contact the server already
        // holds. That is why exactly one item is expected there, not two.
        AppProcess.runRequestedSync();

        // Its viewer's edit item opens its editor, which saves the changed field.
        final Contact contact = Content.getInstance().getDao(Contact.class).queryForEq("name", "Ann Lee").get(0);
        main.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("contacts").withId(contact.getLocalId()).build());
        final ModalActivity viewer = MainTestSupport.modal(main);
        ((Toolbar) viewer.findViewById(R.id.module_contact_viewer_toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        // The editor opens as a modal of the viewer, not of main, so it is saved with the viewer
        // as its parent.
        edit = MainTestSupport.modal(viewer);
        assertEquals("Ann Lee", ((TextView) edit.findViewById(R.id.module_contact_edit_full_name_edit)).getText().toString());
        ((TextView) edit.findViewById(R.id.module_contact_edit_company_name_edit)).setText("Town Clinic");
        MainTestSupport.saved(viewer, edit);

        assertEquals("Town Clinic", Content.getInstance().getDao(Contact.class).queryForId(contact.getLocalId()).getCompanyName());
        AppProcess.runRequestedSync();
        final List<JsonObject> held = server.items("people", SessionController.getInstance().getPersonId(), "contacts");
        assertEquals(1, held.size());
        assertEquals("Town Clinic", held.get(0).get("company_name").getAsString());

        // Its map (as the contact map card opens it) shows it by name.
        viewer.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(personLocalId).on("contacts_map").withId(contact.getLocalId()).build());
        // The map modal also opens from the viewer. A height above zero shows the name was laid
        // out, not only set.
        final TextView onMap = (TextView) MainTestSupport.modal(viewer).findViewById(R.id.module_contactsmap_contact_name);
        assertEquals("Ann Lee", onMap.getText().toString());
        assertTrue(onMap.getHeight() > 0);
        // The viewer's back arrow closes it: the list is back.
        MainTestSupport.back(viewer.findViewById(R.id.module_contact_viewer_toolbar));
        // Going back finishes the viewer and returns to main, where the contact list is visible
        // again.
        MainTestSupport.finished(main, viewer);
        assertTrue(main.findViewById(R.id.module_contact_list).isShown());
    }

    /**
     * The list's adapter is a HeaderViewListAdapter. Counting its wrapped adapter leaves header
     * and footer views out, so only contacts are counted.
     */
    private static int listed(MainActivity main) {
        final ListView list = (ListView) main.findViewById(R.id.module_contact_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
