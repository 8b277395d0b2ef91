package com.evvinex.caredroid.careapp.ui.modules.migration;

import com.evvinex.caredroid.careapp.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The migration prompt (job 28): closing it counts a dismissal and stops the prompt.
 */
@RunWith(AppTestRunner.class)
public class AarpMigrationDialogFragmentTest {

    @Test
    public void closingThePromptCountsADismissal() throws Exception {
        final ApplicationController controller = ApplicationController.getInstance();
        controller.setMigrationShowPrompt(true);
        final int dismissed = controller.getMigrationDismissCount();

        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AarpMigrationDialogFragment prompt = new AarpMigrationDialogFragment();
        prompt.show(activity.getSupportFragmentManager(), "aarp_migration");
        shadowOf(Looper.getMainLooper()).idle();

        final View close = prompt.getDialog().findViewById(R.id.dialog_aarp_migration_close_button);
        assertNotNull(close);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dismissed + 1, controller.getMigrationDismissCount());
        assertFalse(controller.isMigrationShowPrompt());
    }
}
