package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SyncResult;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.RestServer;

/**
 * The home cards' onboarding state (job 5), after a sign up and a sync from the REST server
 * stand-in: the profile completion follows the person's profile, and nothing is scanned yet.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingCompletionLoaderTest {

    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endProcess() throws Exception {
        AppProcess.end();
    }

    @Test
    public void completionFollowsTheSyncedProfile() throws Exception {
        SettingsController.getInstance().setDomain(server.getDomain());
        final Session session = SessionApi.signUp(RuntimeEnvironment.getApplication(),
                new SessionCreationCredentials("bea@example.com", "secret12", "robolectric", null, null));
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.addAccount(RuntimeEnvironment.getApplication(), session);
        new SyncHelperMain(RuntimeEnvironment.getApplication(), session,
                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), new SyncResult()).sync();

        final Person self = OrmLiteUtils.findPersonByStringId(session.getPersonId());
        final BaseDao<Contact> contacts = Content.getInstance().getDao(Contact.class);
        final Contact contact = contacts.queryBuilder().where().eq(Contact.PERSON_LOCAL_ID, self.getLocalId())
                .and().eq(Contact.IS_CONTACT_FOR_PERSON, true).queryForFirst();
        contact.setFullName("Bea Smith");
        contact.setAddress("1 Main Street");
        contacts.update(contact);

        final OnBoardingCompletionLoader loader = new OnBoardingCompletionLoader(RuntimeEnvironment.getApplication(),
                ModuleUri.performActionView().forPerson(self.getLocalId()).on("home").build(), Content.getInstance());
        loader.run();

        assertTrue(loader.getProfileCompletion().isCompleted("name"));
        assertTrue(loader.getProfileCompletion().isCompleted("address"));
        assertFalse(loader.getProfileCompletion().isCompleted("born_on"));
        assertFalse(loader.mProfileCompleted);
        assertFalse(loader.mMedicationScanCompleted);
        assertFalse(loader.getCardsCompletion().mOneCardScanCompleted);
    }
}
