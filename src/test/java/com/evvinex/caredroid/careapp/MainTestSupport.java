package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.robolectric.Robolectric;

/**
 * Test helper for the module jobs: the app started from its launcher as a signed-up user
 * (launcher -> landing -> MainActivity), and a module of a person opened in it as its menu does.
 */
public final class MainTestSupport {

    private MainTestSupport() {
    }

    public static MainActivity start() {
        // The same intent the home screen sends, so LauncherActivity takes its launcher path.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Landing and main are each started from the previous screen's background work, so
        // nextStarted waits for them instead of reading at once.
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, nextStarted(launcher)).setup().get();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(landing)).setup().get();
        // 300 ms of real time for the main screen's loading to finish before the caller looks at
        // it.
        MedsTestSupport.idle(300);
        return main;
    }

    public static void open(MainActivity main, long personLocalId, String module) {
        // A view-action module URI for the person, as the menu item builds it. The 1500 ms lets
        // the module's screen and its data load.
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personLocalId).on(module).build());
        MedsTestSupport.idle(1500);
    }

    /** The modal screen the activity started (an add or edit screen), set up. */
    public static ModalActivity modal(Activity activity) {
        final ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, nextStarted(activity)).setup().get();
        MedsTestSupport.idle(500);
        return modal;
    }

    /** Hands the result of a finished modal screen back to the activity that started it. */
    public static void finished(Activity activity, ModalActivity modal) {
        // A modal that did not finish has no result to hand back, so this fails early instead of
        // passing an empty result.
        assertTrue(modal.isFinishing());
        // receiveResult matches the result to the request by the intent that started the modal,
        // which is the modal's own intent.
        shadowOf(activity).receiveResult(modal.getIntent(), shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        MedsTestSupport.idle(300);
    }

    /** Saves the modal editor and hands its result back to the activity that started it. */
    public static void saved(Activity activity, ModalActivity edit) {
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);
        finished(activity, edit);
    }

    /** A card's view measured at the phone's width, as the list of cards measures it. */
    public static View measured(View card) {
        // Exactly 720 px wide, and no limit on height, so the card takes the height its content
        // needs.
        card.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return card;
    }

    /** The activity the given one started, once its background work has started it. */
    public static Intent nextStarted(Activity activity) {
        // Polls for up to 10 s of real time in 50 ms steps. It fails with "no activity started" if
        // nothing was started by then.
        final long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            MedsTestSupport.idle(50);
        }
        assertNotNull("no activity started", next);
        return next;
    }

    /** Presses the toolbar's back arrow, which shows. */
    public static void back(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            final View child = bar.getChildAt(i);
            // The back arrow is the toolbar's ImageButton holding its navigation icon. A width of
            // 0 would mean it was laid out hidden.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                assertTrue(child.getWidth() > 0);
                child.performClick();
                MedsTestSupport.idle(500);
                return;
            }
        }
        throw new AssertionError("no back arrow");
    }
}
