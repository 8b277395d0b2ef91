package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;

import org.robolectric.Robolectric;

/** Test helper: the app started from its launcher with a session, up to MainActivity. */
public final class MainStart {

    private MainStart() {
    }

    public static MainActivity startMain() {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, nextStarted(launcher)).setup().get();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(landing)).setup().get();
        MedsTestSupport.idle(500);
        return main;
    }

    /** Waits for the activity's background work and gives the activity it starts. */
    public static Intent nextStarted(Activity activity) {
        final long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            MedsTestSupport.idle(50);
        }
        assertNotNull("no activity started", next);
        return next;
    }
}
