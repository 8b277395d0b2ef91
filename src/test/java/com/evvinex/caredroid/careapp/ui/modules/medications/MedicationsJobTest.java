/*
 * Drives the medications module through modal activities and the main activity, with each test
 * signing up its own person first. A shared helper opens the add link and returns its edit
 * fragment, which the tests fill and save. The first test reads the stored row back from the
 * database and looks for it in the list adapter; after a sync it opens the viewer, the refill
 * dialog and the share previews by links. The second opens the details from the main screen's list
 * and watches the tip overlay on the decor view. The third saves with no name and expects a toast
 * and an empty table.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.RefillReminderEditDialog;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 6: a medication added from the module's edit screen (the add action the medications list
 * opens) is stored for the person and listed, once synced its details open the refill reminder
 * dialog and its share screen previews its documents; its details opened from the list show their
 * actions, and the list's tip goes when another module opens; one without a name is refused with
 * the screen's message.
 */
@RunWith(AppTestRunner.class)
public class MedicationsJobTest extends ServerJobTest {

    @Test
    public void medicationAddedFromTheEditScreenIsStored() throws Exception {
        final long personId = AppProcess.signUp("meds@example.com");
        // openAdd has already asserted that the fragment exists, so its view can be used directly.
        final MedicationEditFragment edit = openAdd(personId);

        ((TextView) edit.getView().findViewById(R.id.module_medication_edit_name_edit)).setText("Lisinopril");
        ((TextView) edit.getView().findViewById(R.id.module_medication_edit_dosage_edit)).setText("10 mg");
        // The save handler is called directly instead of through a tap. The idle that follows lets
        // pending work run before the table is read.
        edit.onSaveButtonClicked();
        MedsTestSupport.idle(1500);

        final List<Medication> stored = Content.getInstance().getDao(Medication.class).queryForEq("name", "Lisinopril");
        assertEquals(1, stored.size());
        // The row belongs to the person the add link named, by local id.
        assertEquals(personId, stored.get(0).getPersonLocalId());
        assertEquals("10 mg", stored.get(0).getDosage());

        // The medications list shows it.
        final MedicationsFragment list = MedsTestSupport.find(MedsTestSupport.open(
                ModuleUri.performActionView().forPerson(personId).on(Config.CIURI_MEDICATIONS).build()), MedicationsFragment.class);
        boolean listed = false;
        // The adapter mixes item kinds, so only medication items are checked. The name sits on the
        // parent of each item's expanded reminder, and the flag is OR-ed, so one match anywhere is
        // enough.
        for (MedicationsAdapter.Item item : ((MedicationsAdapter) list.getAdapter()).getItems()) {
            listed |= item instanceof MedicationsAdapter.MedicationItem
                    && "Lisinopril".equals(((MedicationsAdapter.MedicationItem) item).mMedicationExpandedReminder.mParent.getName());
        }
        assertTrue(listed);

        // Synced, its details offer a refill reminder; the control opens its dialog.
        AppProcess.runRequestedSync();
        // The viewer link carries the stored row's local id, so the details shown are those of the
        // same medication.
        final ModalActivity details = MedsTestSupport.open(ModuleUri.performActionViewer().forPerson(personId).on(Config.CIURI_MEDICATIONS)
                .withId(stored.get(0).getLocalId()).build());
        MedsTestSupport.idle(1000);
        final View refill = details.findViewById(R.id.refill_reminders_edit_button);
        // Being shown and having a height means the button was laid out, not merely present in the
        // hierarchy.
        assertTrue(refill.isShown() && refill.getHeight() > 0);
        refill.performClick();
        MedsTestSupport.idle(300);
        assertTrue(MedsTestSupport.find(details, RefillReminderEditDialog.class).getDialog().isShowing());

        // Its share screen previews each of the person's documents.
        final ModalActivity share = MedsTestSupport.open(ModuleUri.performActionView().forPerson(personId).on("medications_share_previews").build());
        MedsTestSupport.idle(2000);
        final GridView previews = share.findViewById(R.id.module_medications_share_previews_list);
        assertEquals(View.VISIBLE, previews.getVisibility());
        // Four is the preview count expected for a person who has just signed up and added one
        // medication.
        assertEquals(4, previews.getAdapter().getCount());
        // Its back arrow closes it.
        MainTestSupport.back(share.findViewById(R.id.content_toolbar));
        // isFinishing is true once finish has been called, before the activity is destroyed.
        assertTrue(share.isFinishing());
    }

    @Test
    public void medicationDetailsOpenedFromTheListShowTheirActions() throws Exception {
        final long personId = AppProcess.signUp("details@example.com");
        final MedicationEditFragment add = openAdd(personId);
        ((TextView) add.getView().findViewById(R.id.module_medication_edit_name_edit)).setText("Metformin");
        add.onSaveButtonClicked();
        MedsTestSupport.idle(1500);

        // The main screen starts after the save, so its list can load the stored medication.
        final MainActivity main = MainTestSupport.start();
        MainTestSupport.open(main, personId, Config.CIURI_MEDICATIONS);
        // The list's tip (Tap + to add a medication) dims the screen over the decor.
        final ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The tip is expected as the topmost child of the decor view, which is why the index is
        // the child count minus one.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView);
        // findViewById returns the first matching view, so this clicks the first medication row.
        main.findViewById(R.id.list_item_medication_root).performClick();
        final ModalActivity viewer = MainTestSupport.modal(main);
        MedsTestSupport.idle(1000);

        // The details draw: banner, tabs and pages have a height, edit and delete can be pressed.
        final View details = MedsTestSupport.find(viewer, MedicationViewerFragment.class).getView();
        assertTrue(details.findViewById(R.id.module_base_header_banner_root).getHeight() > 0);
        assertTrue(details.findViewById(R.id.module_base_header_pager_tabs).getHeight() > 0);
        assertTrue(details.findViewById(R.id.module_base_header_pager).getHeight() > 0);
        assertTrue(details.findViewById(R.id.view_menu_icon_delete).isShown());
        assertEquals(viewer.getString(R.string.meds_delete), ((TextView) details.findViewById(R.id.view_menu_icon_delete)).getText().toString());
        final TextView edit = details.findViewById(R.id.view_menu_icon_edit);
        assertTrue(edit.isShown() && edit.getHeight() > 0);
        assertEquals(viewer.getString(R.string.meds_edit), edit.getText().toString());
        // Pressing edit opens a further modal from the viewer, and that modal must hold the edit
        // fragment.
        edit.performClick();
        MedsTestSupport.idle(500);
        assertNotNull(MedsTestSupport.find(MainTestSupport.modal(viewer), MedicationEditFragment.class));

        // The tip goes with the list when the menu opens another module.
        MainTestSupport.open(main, personId, "tracking");
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView);
    }

    @Test
    public void medicationWithoutNameIsRefused() throws Exception {
        final long personId = AppProcess.signUp("nameless@example.com");
        final MedicationEditFragment edit = openAdd(personId);

        // Nothing was typed in the name field, so saving must refuse and show a toast instead of
        // storing.
        edit.onSaveButtonClicked();
        MedsTestSupport.idle(500);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.module_medication_edit_write_name),
                ShadowToast.getTextOfLatestToast());
        // The whole medication table is checked, not only this person's rows, so any stored row
        // fails the test.
        assertTrue(Content.getInstance().getDao(Medication.class).queryForAll().isEmpty());
    }

    /**
     * Opens the add link for the person in a modal activity and returns its edit fragment, failing
     * the test when the fragment is missing.
     */
    private static MedicationEditFragment openAdd(long personId) {
        final ModalActivity activity = MedsTestSupport.open(
                ModuleUri.performActionAdd().forPerson(personId).on(Config.CIURI_MEDICATIONS).build());
        final MedicationEditFragment edit = MedsTestSupport.find(activity, MedicationEditFragment.class);
        assertNotNull(edit);
        return edit;
    }
}
