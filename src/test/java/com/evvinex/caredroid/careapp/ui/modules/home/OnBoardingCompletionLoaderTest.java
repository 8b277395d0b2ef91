/*
 * Signs up a person and fills the name and address on that person's own contact record. It then
 * runs the onboarding completion loader for the home module's view link. Finally it checks which
 * profile fields count as completed, and that the profile, medication scan and card scan flags
 * stay unset.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The home cards' onboarding state (job 5), after a sign up and a sync from the REST server
 * stand-in: the profile completion follows the person's profile, and nothing is scanned yet.
 */
@RunWith(AppTestRunner.class)
public class OnBoardingCompletionLoaderTest extends ServerJobTest {

    @Test
    public void completionFollowsTheSyncedProfile() throws Exception {
        final Person self = OrmLiteUtils.findPersonById(AppProcess.signUp("bea@example.com"));
        final BaseDao<Contact> contacts = Content.getInstance().getDao(Contact.class);
        // The person's own contact is the row with the person's local id and the
        // contact-for-person flag set. OrmLite's queryForFirst yields null when no row matches, so
        // the setter below would throw if sign up had made no such row.
        final Contact contact = contacts.queryBuilder().where().eq(Contact.PERSON_LOCAL_ID, self.getLocalId())
                .and().eq(Contact.IS_CONTACT_FOR_PERSON, true).queryForFirst();
        contact.setFullName("Bea Smith");
        contact.setAddress("1 Main Street");
        contacts.update(contact);

        final OnBoardingCompletionLoader loader = new OnBoardingCompletionLoader(RuntimeEnvironment.getApplication(),
                ModuleUri.performActionView().forPerson(self.getLocalId()).on("home").build(), Content.getInstance());
        // run is called directly on the test thread, so the completion state can be read on the
        // next lines.
        loader.run();

        assertTrue(loader.getProfileCompletion().isCompleted("name"));
        assertTrue(loader.getProfileCompletion().isCompleted("address"));
        assertFalse(loader.getProfileCompletion().isCompleted("born_on"));
        // With born_on still empty, the profile as a whole is expected to be incomplete.
        assertFalse(loader.mProfileCompleted);
        assertFalse(loader.mMedicationScanCompleted);
        assertFalse(loader.getCardsCompletion().mOneCardScanCompleted);
    }
}
