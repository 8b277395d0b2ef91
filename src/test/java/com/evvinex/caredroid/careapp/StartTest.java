package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;

import android.content.SyncResult;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.RestServer;

/**
 * The app's start (job 1), from LauncherActivity through LandingActivity, on the REST server
 * stand-in: WelcomeActivity without a session, MainActivity with its menu of modules after a sign
 * up. Each test prints where the start lands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    @Before
    public void pointAtServer() {
        SettingsController.getInstance().setDomain(server.getDomain());
    }

    @After
    public void endProcess() throws Exception {
        AppProcess.end();
    }

    @Test
    public void withoutSessionStartLandsOnWelcome() {
        final Intent landing = launch();
        final Intent next = nextStarted(Robolectric.buildActivity(LandingActivity.class, landing).setup().get());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        System.out.println("Start without a session landed on " + welcome.getClass().getSimpleName());
        assertTrue(welcome.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void afterSignUpStartLandsOnMainWithModulesMenu() throws Exception {
        // What AccountActivity does on a sign up: the session, the Android account, a full sync.
        final Session session = SessionApi.signUp(RuntimeEnvironment.getApplication(),
                new SessionCreationCredentials("ann@example.com", "secret12", "robolectric", null, null));
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.addAccount(RuntimeEnvironment.getApplication(), session);
        new SyncHelperMain(RuntimeEnvironment.getApplication(), session,
                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), new SyncResult()).sync();

        final Intent landing = launch();
        final Intent next = nextStarted(Robolectric.buildActivity(LandingActivity.class, landing).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(main, 5000);
        final ListView modules = main.findViewById(R.id.menu_main_modules_list);
        System.out.println("Start with a session landed on " + main.getClass().getSimpleName()
                + " with " + modules.getCount() + " modules in its menu");
        assertTrue(ModulesProvider.getInstance().count() > 0);
        assertTrue(modules.getCount() > 0);
    }

    /** Starts the app as the launcher does and gives what LauncherActivity hands on to. */
    private static Intent launch() {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Intent landing = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        return landing;
    }

    /** Waits for the activity's background work (the splash) and gives the activity it starts. */
    private static Intent nextStarted(Activity activity) {
        final long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idleUntil(activity, 50);
        }
        assertNotNull("no activity started", next);
        return next;
    }

    private static void idleUntil(Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
