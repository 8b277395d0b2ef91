/*
 * Drives the onboarding profile wizard end to end in a single test. It signs up a person, starts
 * the main screen, opens the wizard from the profile completion card and presses Next through its
 * pages, filling in the name, gender and allergies on the way. It then reads the Contact and
 * Dossier rows stored for that person's local id and closes the wizard with the toolbar's back
 * arrow. Finally it runs a partial sync for the same person and checks that the server's profile
 * holds the name. The local id from the sign-up keys the queries and the sync, while the server
 * URL uses the session's own person id.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SyncResult;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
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
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.cards.ProfileCompletionCard;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.evvinex.caredroid.pods.wizardpager.ui.MultipleEditPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stub.server.RestServer;

/**
 * Job 26: the home's profile completion card opens the onboarding profile; the name typed on its
 * first page is stored for the person once the last page is reached, and synced.
 */
@RunWith(AppTestRunner.class)
public class OnboardingProfileJobTest extends ServerJobTest {

    @Test
    public void nameFromTheProfileWizardIsStoredAndSynced() throws Exception {
        final long personId = AppProcess.signUp("profile@example.com");
        final MainActivity main = MainTestSupport.start();
        final ProfileCompletionCard card = MedsTestSupport.find(main, ProfileCompletionCard.class);
        assertNotNull(card);
        // The root is taken from the view that MainTestSupport.measured returns, so the next check
        // reads a measured size; a zero height would mean the card was never laid out.
        final View root = MainTestSupport.measured(card.getView()).findViewById(R.id.profile_completion_card_root);
        assertTrue(root.getMeasuredHeight() > 0);
        // The click starts the wizard, which MainTestSupport.modal then picks up from the main
        // activity.
        root.performClick();

        final ModalActivity wizard = MainTestSupport.modal(main);
        // Confirms the started modal shows the profile onboarding and not some other module.
        assertNotNull(MedsTestSupport.find(wizard, OnboardingProfileView.class));
        ((TextView) wizard.findViewById(R.id.module_onboarding_profile_page_name_edit)).setText("Ann Carter");
        final ViewPager pager = wizard.findViewById(R.id.module_onboarding_profile_pager);
        // Next through the pages up to the congratulation panel, which saves; on the way a gender
        // is chosen and two allergies are typed, the second in a row the action adds.
        for (int i = 0; i < 6; i++) {
            // With i counting the clicks already made, the gender spinner is set before the fourth
            // click and the allergies before the fifth, so each page is filled while it is
            // current.
            if (i == 3) {
                ((Spinner) wizard.findViewById(R.id.module_onboarding_profile_page_gender_spinner)).setSelection(1);
            } else if (i == 4) {
                final View allergies = MedsTestSupport.find(wizard, MultipleEditPageFragment.class).getView();
                ((TextView) allergies.findViewById(R.id.pods_wizard_fragment_page_multiple_edit)).setText("Penicillin");
                // The action adds an item row; the next line finds that row by its id and types
                // the second allergy into it.
                allergies.findViewById(R.id.pods_wizard_fragment_page_multiple_edit_action).performClick();
                ((TextView) allergies.findViewById(R.id.pods_wizard_fragment_page_multiple_edit_item)).setText("Peanuts");
            }
            wizard.findViewById(R.id.module_onboarding_profile_bton_next).performClick();
            // Lets each page change settle before the next click.
            MedsTestSupport.idle(200);
        }
        // Waits longer after the last click so the save can finish before the database is read.
        MedsTestSupport.idle(1000);

        // queryForFirst returns null when no row matches, so a missing contact fails with a
        // NullPointerException on getFullName, not on the assertion.
        final Contact contact = Content.getInstance().getDao(Contact.class).queryBuilder().where()
                .eq(Contact.PERSON_LOCAL_ID, personId).and().eq(Contact.IS_CONTACT_FOR_PERSON, true).queryForFirst();
        assertEquals("Ann Carter", contact.getFullName());
        final Dossier dossier = Content.getInstance().getDao(Dossier.class).queryBuilder().where()
                .eq("person_local_id", personId).queryForFirst();
        // Spinner position 1 is expected to be stored as "f".
        assertEquals("f", dossier.getGender());
        // Allergies are kept in the order typed, each followed by a newline, so two entries give
        // "Penicillin\nPeanuts\n".
        assertEquals("Penicillin\nPeanuts\n", dossier.getAllergies());
        // The toolbar's back arrow leaves the finished wizard.
        MainTestSupport.back((android.support.v7.widget.Toolbar) wizard.findViewById(R.id.content_toolbar));
        assertTrue(wizard.isFinishing());
        final Session session = SessionController.getInstance().getSession();
        // The sync the wizard asks for: the person's profile.
        final SyncParameters profileSync = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
        profileSync.setPersonId(personId);
        profileSync.setContentTypes(10);
        // The sync is run directly with a fresh SyncResult before the server is read, in place of
        // a system-scheduled one.
        new SyncHelperMain(RuntimeEnvironment.getApplication(), session, profileSync, new SyncResult()).sync();
        // Reads the profile as the server holds it, authorised with Basic and the session's token
        // encoded with NO_WRAP so the header carries no line break.
        final RestServer.Reply profile = server.handle("GET", RestServer.API + "/people/" + session.getPersonId() + "/profile",
                "Basic " + Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP), null, null);
        // The body is decoded as UTF-8 and only has to contain the name somewhere.
        assertTrue(new String(profile.body, StandardCharsets.UTF_8).contains("Ann Carter"));
    }
}
