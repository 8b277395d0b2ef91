/*
 * Sets the controller's migration prompt flag, builds the welcome activity and idles the main
 * looper so the prompt's dialog fragment is attached. It then presses the prompt's buttons. The
 * close button must raise the stored dismissal count by one and clear the flag. The app button
 * must start a view intent for a store link.
 */
package com.evvinex.caredroid.careapp.ui.modules.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The migration prompt (job 28): once asked for, the app's next screen shows it; closing it counts a
 * dismissal and stops the prompt; its app button opens the app's store page.
 */
@RunWith(AppTestRunner.class)
public class AarpMigrationDialogFragmentTest {

    @Test
    public void closingThePromptCountsADismissal() throws Exception {
        final ApplicationController controller = ApplicationController.getInstance();
        controller.setMigrationShowPrompt(true);
        // The result is compared with the count read here, so the test does not depend on the
        // starting value.
        final int dismissed = controller.getMigrationDismissCount();

        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling runs the posted work, so the dialog fragment is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final AarpMigrationDialogFragment prompt = MedsTestSupport.find(activity, AarpMigrationDialogFragment.class);
        assertNotNull(prompt);

        final View close = prompt.getDialog().findViewById(R.id.dialog_aarp_migration_close_button);
        assertNotNull(close);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dismissed + 1, controller.getMigrationDismissCount());
        assertFalse(controller.isMigrationShowPrompt());
    }

    @Test
    public void theAppButtonOpensTheAppsStorePage() throws Exception {
        ApplicationController.getInstance().setMigrationShowPrompt(true);
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View button = MedsTestSupport.find(activity, AarpMigrationDialogFragment.class).getDialog().findViewById(R.id.dialog_aarp_migration_button);
        // A height above zero means the button was laid out and can be pressed.
        assertTrue(button.getHeight() > 0);
        button.performClick();

        // getNextStartedActivity hands back the intent the click started and removes it from the
        // shadow's queue.
        final Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evvinex.caredroid.careapp.medications", store.getDataString());
    }
}
