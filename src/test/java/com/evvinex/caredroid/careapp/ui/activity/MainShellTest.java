/*
 * Starts MainActivity after sign-up and drives its drawer menu. Picking the notes module opens
 * NotesFragment, and switching the drawer to the people list and picking a beloved opens the home
 * module for that person's local id. The same test then follows the Settings row and the list
 * footer to the activities they start. The last test enters through LauncherActivity with a view
 * intent and hands each recorded started intent on by hand, from LauncherActivity to
 * LandingActivity to MainActivity, because Robolectric records started activities instead of
 * launching them.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NotesFragment;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.RestServer;

/**
 * The main shell (job 4): a module picked in MainActivity's menu opens its fragment, a beloved
 * picked there gets the module opened for him, and a link to a module's ci-uri that starts the app
 * opens the module.
 */
@RunWith(AppTestRunner.class)
public class MainShellTest extends ServerJobTest {

    @Test
    public void moduleSelectedInTheMenuOpensItsFragment() throws Exception {
        AppProcess.signUp("max@example.com");
        // Built with the intent the app uses to open its main screen; the idle lets the menu's
        // loading finish.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        MedsTestSupport.idle(1000);

        final ListView modules = main.findViewById(R.id.menu_main_modules_list);
        // -1 means not found, and the loop keeps the last matching position.
        int notes = -1;
        for (int i = 0; i < modules.getCount(); i++) {
            if ("notes".equals(((ModuleConfig) modules.getItemAtPosition(i)).getName())) {
                notes = i;
            }
        }
        assertTrue("no notes in the menu", notes >= 0);
        // Checks that the fragment is absent before the click, so the later check proves the click
        // opened it.
        assertTrue(MedsTestSupport.find(main, NotesFragment.class) == null);
        // performItemClick with a null view still runs the list's item listener for that position.
        modules.performItemClick(null, notes, notes);
        MedsTestSupport.idle(500);
        assertNotNull(MedsTestSupport.find(main, NotesFragment.class));
    }

    @Test
    public void belovedPickedInTheMenuGetsTheModuleOpened() throws Exception {
        AppProcess.signUp("kim@example.com");
        final String token = SessionController.getInstance().getSession().getAuthToken();
        // The beloved is created on the server, and the sync below brings it into the local store
        // so the menu can list it.
        final RestServer.Reply mom = server.handle("POST", "/api/v1/beloveds", "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP),
                "application/json", "{\"beloved\":{\"contact_attributes\":{\"name\":\"Mom\"}}}".getBytes(StandardCharsets.UTF_8));
        AppProcess.sync(SessionController.getInstance().getSession());
        // The reply's beloveds array holds the new person; its server id is mapped to the local
        // person, whose local id the opened module's URI should carry.
        final long momId = OrmLiteUtils.findPersonByStringId(mom.json().getAsJsonArray("beloveds").get(0).getAsJsonObject().get("id").getAsString()).getLocalId();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        MedsTestSupport.idle(1000);

        // In the opened drawer, the banner swaps the modules list for the beloveds list, stacked in front of it.
        ((DrawerLayout) main.findViewById(R.id.content_drawer)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.menu_main_banner).performClick();
        MedsTestSupport.idle(1500);
        final ListView beloveds = main.findViewById(R.id.menu_main_beloveds_list);
        final ViewGroup switcher = main.findViewById(R.id.menu_main_switcher_root);
        // A height above zero shows layout has run; zero translation and being the switcher's last
        // child put the list fully in front of the modules list.
        assertTrue(beloveds.isShown() && beloveds.getHeight() > 0);
        assertEquals(0f, beloveds.getTranslationY(), 0f);
        assertEquals(beloveds, switcher.getChildAt(switcher.getChildCount() - 1));
        int row = -1;
        for (int i = 0; i < beloveds.getCount(); i++) {
            // Items are cursor rows; restoreExt rebuilds a person from the row so local ids can be
            // compared, and null rows are skipped.
            final Cursor person = (Cursor) beloveds.getItemAtPosition(i);
            if (person != null && PersonAdapter.restoreExt(person).getLocalId() == momId) {
                row = i;
            }
        }
        assertTrue("Mom is not in the menu", row >= 0);
        beloveds.performItemClick(null, row, row);
        MedsTestSupport.idle(500);
        // The HomeFragment that opens carries the chosen person's local id in its URI.
        assertEquals(momId, ModuleUri.getPersonId(MedsTestSupport.find(main, HomeFragment.class).getUri()));

        // Below the lists, the Settings row opens the settings; the list's footer adds a beloved.
        final View settings = main.findViewById(R.id.menu_main_beloveds_general_menu_settings);
        assertTrue(settings.isShown() && settings.getHeight() > 0);
        settings.performClick();
        // nextStarted gives the intent the click started; its navigation URI resolves through
        // ModulesProvider to the settings module.
        final Uri opened = MainTestSupport.nextStarted(main).getParcelableExtra(ModalActivity.EXTRA_NAVIGATION_URI);
        assertEquals("settings", ModulesProvider.getInstance().get(opened).getName());
        main.findViewById(R.id.menu_main_banner).performClick();
        MedsTestSupport.idle(1500);
        main.findViewById(R.id.list_item_add_root).performClick();
        // The footer's add row starts InviteBelovedActivity.
        assertEquals(InviteBelovedActivity.class.getName(), MainTestSupport.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void ciuriLinkOpensItsModuleFromTheStart() throws Exception {
        AppProcess.signUp("lea@example.com");
        // The link's path names the person by remote id and the module by name.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evvinex://people/" + SessionController.getInstance().getPersonId() + "/notes"));
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        // LauncherActivity forwards to LandingActivity; the recorded intent is used to build that
        // activity here.
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent next;
        // Polls up to 200 times with 50 ms idles, about 10 seconds in all, until LandingActivity
        // starts its next activity; next stays null if nothing is started.
        for (int i = 0; (next = shadowOf(landing).getNextStartedActivity()) == null && i < 200; i++) {
            MedsTestSupport.idle(50);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MedsTestSupport.idle(1000);
        // NotesFragment being present shows the link's module opened with no menu action.
        assertNotNull(MedsTestSupport.find(main, NotesFragment.class));
    }
}
