/*
 * Drives the app's start through its launcher and landing activities against the REST server the
 * base class runs, once without a session and once after a sign-up, and checks which activity the
 * landing screen hands on to. launch gives LandingActivity's intent, nextStarted polls an activity
 * until its background work starts the next one, and idleUntil drains the main looper around a
 * real sleep so work on other threads can post back to it.
 */
package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's start (job 1), from LauncherActivity through LandingActivity, on the REST server
 * stand-in: WelcomeActivity without a session, MainActivity with its menu of modules after a sign
 * up. Each test prints where the start lands.
 */
@RunWith(AppTestRunner.class)
public class StartTest extends ServerJobTest {

    @Test
    public void withoutSessionStartLandsOnWelcome() throws Exception {
        final Intent landing = launch();
        // Setting up LandingActivity runs its lifecycle, but the next activity only appears once
        // the splash work finishes, hence the polling.
        final Intent next = nextStarted(Robolectric.buildActivity(LandingActivity.class, landing).setup().get());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        System.out.println("Start without a session landed on " + welcome.getClass().getSimpleName());
        assertTrue(welcome.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void afterSignUpStartLandsOnMainWithModulesMenu() throws Exception {
        // Sign-up stores the session and the Android account and syncs, so the landing screen now
        // finds a session and goes to MainActivity instead of WelcomeActivity.
        AppProcess.signUp("ann@example.com");

        final Intent landing = launch();
        final Intent next = nextStarted(Robolectric.buildActivity(LandingActivity.class, landing).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The menu of modules fills after background work, so the looper is drained around a 5
        // second wait before the list is read.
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
        // LauncherActivity hands on during its own setup, so its next intent is read at once
        // without polling.
        final Intent landing = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        return landing;
    }

    /** Waits for the activity's background work (the splash) and gives the activity it starts. */
    private static Intent nextStarted(Activity activity) {
        final long end = System.currentTimeMillis() + 10000;
        Intent next;
        // Polls in 50 ms steps until an intent appears or 10 seconds pass; on timeout next stays
        // null and the assertion below fails.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idleUntil(activity, 50);
        }
        assertNotNull("no activity started", next);
        return next;
    }

    private static void idleUntil(Activity activity, long millis) {
        // Runs what is already queued, sleeps in real time so background threads can post their
        // results, then runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
