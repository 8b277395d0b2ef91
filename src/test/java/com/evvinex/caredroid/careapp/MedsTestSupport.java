package com.evvinex.caredroid.careapp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test helper for the medications, reminders and tracking jobs: a signed-up, synced user (as
 * AccountActivity leaves it), a module opened in ModalActivity as the app opens its add screens,
 * and waiting for the app's background work.
 */
public final class MedsTestSupport {

    private MedsTestSupport() {
    }

    public static ModalActivity open(Uri uri) {
        // The intent the app itself builds for the URI, so the modal opens the module as the app's
        // add screens do.
        final ModalActivity activity = Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.createIntent(RuntimeEnvironment.getApplication(), uri)).setup().get();
        idle(300);
        return activity;
    }

    /** The first fragment of this class in the activity, looked up through the child managers. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> clazz) {
        return find(activity.getSupportFragmentManager(), clazz);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> clazz) {
        for (Fragment f : fm.getFragments()) {
            if (clazz.isInstance(f)) {
                return clazz.cast(f);
            }
            // Null entries are skipped, and only added fragments are searched below. The search is
            // depth first, so a match under an earlier fragment wins over a later sibling.
            final T child = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager(), clazz);
            if (child != null) {
                return child;
            }
        }
        // Null when no fragment of the class is found at any depth.
        return null;
    }

    /** Runs the main looper, its clock going with the time, while the app's background tasks finish. */
    public static void idle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        do {
            // The looper's clock moves 20 ms per 20 ms slept, so delayed posts fire as background
            // threads work. The loop runs at least once, even for 0 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on waiting until the time is up.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever is already due once the time is up.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
