/*
 * Runs the app against the REST server stub, one scenario per test. Almost every test first calls
 * startSignedIn, which signs up a fresh address, walks launcher, landing and main as a cold start
 * would, and leaves the main activity and the person's local id in fields. The helpers serverCall
 * and open read that shared state. A test typically seeds the server, or edits it as another
 * device would, runs a sync and opens a module. It then checks what the user would see, the
 * intents started, the local rows or the items the server received. The referral test runs its
 * simulator before startSignedIn, so the sign-up carries the saved referral.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.InviteBaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteCareSomeoneActivity;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.ReferralSimulatorActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderPanelLayout;
import com.evvinex.caredroid.careapp.ui.modules.home.BaseHomeProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsAccountFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButtonsMenu;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import stub.server.RestServer;

/**
 * Jobs 5 and 20 to 25 from the start on the REST server stand-in: the home profile refreshed from
 * the server, services and caring resources the server holds for a person, the no-care-zone's
 * invite of someone to care for, a beloved's account settings, a helper invitation, and the
 * referral a sign up carries.
 */
@RunWith(AppTestRunner.class)
public class ServicesToReferralJobsTest extends ServerJobTest {

    /**
     * Set by startSignedIn; open and the test bodies need it, so startSignedIn must run first or
     * they fail on null.
     */
    private MainActivity main;
    /**
     * Local database id from the sign-up, used for module URIs and local lookups; server paths use
     * the session's person id instead.
     */
    private long personLocalId;

    @Test
    public void homeRefreshShowsTheProfileFilledElsewhere() throws Exception {
        startSignedIn("home");
        // Changes the profile on the server behind the app's back, so only a refresh and sync can
        // bring the name and address to the screen.
        serverCall("PUT", "profile", "{\"person\":{\"contact_attributes\":{\"called_by\":\"Bea\",\"address\":\"1 Main Street\"}}}");
        MedsTestSupport.find(main, BaseHomeProfileFragment.class).onRefresh();
        // Runs the sync that the refresh asked for; the refresh on its own does not reach the
        // server here.
        AppProcess.runRequestedSync();
        MedsTestSupport.idle(800);

        final String percent = ((TextView) main.findViewById(R.id.module_home_profile_viewer_percentage_complete)).getText().toString();
        // The text itself is the failure message, so a wrong percentage shows what was displayed.
        assertTrue(percent, percent.endsWith(" 17%"));
        assertEquals("Bea", ((TextView) main.findViewById(R.id.module_base_header_banner_title)).getText().toString());

        // The collapsed profile peeks under the tabs as its completion; a finger's tap on it opens it.
        final View strip = main.findViewById(R.id.module_home_profile_viewer_percentage_complete);
        // Window coordinates are needed because the events go to the decor view, which routes them
        // through the whole hierarchy the way a finger's touch would.
        final int[] at = new int[2];
        strip.getLocationInWindow(at);
        final long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and land at the strip's centre; a strip at (0, 300)
            // measuring 720 by 48 is touched at (360, 324).
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + strip.getWidth() / 2F, at[1] + strip.getHeight() / 2F, 0));
        }
        MedsTestSupport.idle(300);
        assertTrue(((BaseHeaderPanelLayout) main.findViewById(R.id.module_base_header_panel)).isPanelExpanded());
    }

    @Test
    public void servicesShowTheServersCardsInRowsAndOpenTheirAction() throws Exception {
        startSignedIn("srv");
        // Cards fill rows of two; a banner closes a half row and takes its own.
        final String[] layouts = {"card", "card", "card", "banner", "card"};
        for (int i = 0; i < layouts.length; i++) {
            // Each service's layout_order is its index, which fixes this order; only service 0 has
            // a web URL, and the others dial tel:555010 followed by their index.
            serverCall("POST", "services", "{\"service\":{\"name\":\"s" + i + "\",\"layout\":\"" + layouts[i] + "\",\"layout_order\":" + i
                    + ",\"title\":\"Home nurse " + i + "\",\"action_text\":\"Call\",\"action_url\":\""
                    + (i == 0 ? server.getDomain() + "/files/nurse" : "tel:555010" + i) + "\",\"image_url\":\""
                    + server.getDomain() + "/files/none\"}}");
        }
        AppProcess.sync(SessionController.getInstance().getSession());
        open("services");

        final ViewGroup rows = (ViewGroup) main.findViewById(R.id.module_services_container);
        assertEquals(4, rows.getChildCount());
        // The half row keeps a second slot but hides it as INVISIBLE, so it still takes its space.
        assertEquals(View.INVISIBLE, ((ViewGroup) rows.getChildAt(1)).getChildAt(1).getVisibility());
        assertEquals(1, ((ViewGroup) rows.getChildAt(2)).getChildCount());
        // The banner fills its row, its button readable.
        final View banner = ((ViewGroup) rows.getChildAt(2)).getChildAt(0);
        // At least nine tenths of the row's width counts as filling it.
        assertTrue(banner.getWidth() > rows.getChildAt(2).getWidth() * 9 / 10);
        final TextView call = banner.findViewById(R.id.list_item_service_banner_button);
        assertTrue(call.isShown() && call.getHeight() > 0);
        assertEquals("Call", call.getText().toString());
        call.performClick();
        MedsTestSupport.idle(300);
        // The banner is service 3, so its intent carries tel:5550103. getNextStartedActivity
        // removes the intent it returns, so each check reads the one started by the click just
        // before it.
        assertEquals("tel:5550103", shadowOf(main).getNextStartedActivity().getDataString());
        // Card 4 is alone in the last row, which still has two children: the card and its hidden
        // slot.
        assertEquals(2, ((ViewGroup) rows.getChildAt(3)).getChildCount());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        MedsTestSupport.idle(300);
        // Row 0's second child is service 1.
        assertEquals("tel:5550101", shadowOf(main).getNextStartedActivity().getDataString());

        // A web card opens its page in the contextual panel, over the services.
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        MedsTestSupport.idle(500);
        final ViewGroup contextual = (ViewGroup) main.findViewById(R.id.content_contextual_anchor);
        assertTrue(contextual.getHeight() > 0);
        assertEquals("Home nurse 0", ((Toolbar) contextual.findViewById(R.id.module_webview_toolbar)).getTitle().toString());
        // Service 0's action opens in the WebView rather than as a started activity.
        assertEquals(server.getDomain() + "/files/nurse", shadowOf((WebView) contextual.findViewById(R.id.module_webview)).getLastLoadedUrl());
    }

    @Test
    public void resourcesLoadThePersonsContentUrl() throws Exception {
        startSignedIn("res");
        final String url = server.getDomain() + "/files/resources";
        // The resources module takes its page from the person's module settings, which only reach
        // the app after the sync below.
        serverCall("PUT", "profile", "{\"person\":{\"module_settings\":{\"resources\":{\"content_url\":\"" + url + "\"}}}}");
        AppProcess.sync(SessionController.getInstance().getSession());
        open("resources");

        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.module_resources_web_view)).getLastLoadedUrl());
    }

    @Test
    public void noCareZoneInvitesSomeoneToCareFor() throws Exception {
        startSignedIn("ncz");
        // The URI targets the module by the name no_evvinex.
        open("no_evvinex");
        final View add = main.findViewById(R.id.module_no_evvinex_add_action);
        assertTrue(add.isEnabled());
        add.performClick();
        // Each screen is built from the intent the previous one started, following the path the
        // user would take.
        final InviteBelovedActivity invite = Robolectric.buildActivity(InviteBelovedActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(300);
        invite.findViewById(R.id.invite_beloved_input_button).performClick();
        final InviteCareSomeoneActivity someone = Robolectric.buildActivity(InviteCareSomeoneActivity.class, MainTestSupport.nextStarted(invite)).setup().get();
        MedsTestSupport.idle(300);
        ((TextView) someone.findViewById(R.id.invite_beloved_someone_name_edit)).setText("Rose");
        someone.findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        MedsTestSupport.idle(2000);

        assertTrue(someone.isFinishing());
        // The new person's local id comes back in the result intent; with no extra it would be 0.
        final long rose = shadowOf(someone).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0L);
        final Person person = OrmLiteUtils.findPersonById(rose);
        assertEquals("Rose", Content.getInstance().getDao(Contact.class).queryBuilder().where().eq(Contact.PERSON_LOCAL_ID, rose)
                .and().eq(Contact.IS_CONTACT_FOR_PERSON, true).queryForFirst().getCalledBy());
        // Exactly one caregiver_settings item has to exist on the server under the new person's
        // server id.
        assertTrue(server.items("people", person.getId(), "caregiver_settings").size() == 1);
    }

    @Test
    public void accountSettingsSendTheCalendarEmailChoice() throws Exception {
        startSignedIn("set");
        // Opens the account settings straight from a ModuleUri edit action for the person, without
        // navigating there through the UI.
        final ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(main,
                ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                        .forPerson(personLocalId).on("settings").build())).setup();
        MedsTestSupport.idle(300);
        final SettingsAccountFragment account = MedsTestSupport.find(modal.get(), SettingsAccountFragment.class);
        final CheckBoxPreference email = (CheckBoxPreference) account.findPreference("beloved_notifications_calendar_email");
        // Flips the current value so the check works whatever the starting state.
        final boolean wanted = !email.isChecked();
        // Calls the change listener directly with the new value rather than clicking the
        // preference.
        email.getOnPreferenceChangeListener().onPreferenceChange(email, wanted);
        MedsTestSupport.idle(500);
        // Takes the modal through the rest of its lifecycle before the requested sync runs.
        modal.pause().stop().destroy();

        AppProcess.runRequestedSync();
        final List<JsonObject> settings = server.items("people", SessionController.getInstance().getPersonId(), "caregiver_settings");
        // The first caregiver_settings item of the session's person must carry the flipped value.
        assertEquals(wanted, settings.get(0).get("receive_email_calendar_reminders").getAsBoolean());
    }

    @Test
    public void settingsListTheBelovedsAndStopCaringForOneOnTheTypedWord() throws Exception {
        startSignedIn("lst");
        main.findViewById(R.id.menu_main_beloveds_general_menu_settings).performClick();
        final ModalActivity settings = MainTestSupport.modal(main);
        final TextView name = (TextView) settings.findViewById(R.id.view_preference_person_name);
        assertEquals("You", name.getText().toString());
        final ListView beloveds = (ListView) settings.findViewById(android.R.id.list);
        // The "You" row is pressed at the list position found from its own view.
        press(beloveds, beloveds.getPositionForView(name));

        final ModalActivity account = MainTestSupport.modal(settings);
        final ListView items = (ListView) account.findViewById(android.R.id.list);
        for (int i = 0; i < items.getCount(); i++) {
            // Rows are matched by their toString against the delete string resource.
            if (account.getString(R.string.settings_beloved_delete).equals(items.getItemAtPosition(i).toString())) {
                press(items, i);
            }
        }
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_beloved_delete_confirmation_edit)).setText("Delete");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(500);
        // The person stays in the database, only marked as deleted.
        assertTrue(OrmLiteUtils.findPersonById(personLocalId).isDeleted());
        // The settings' back arrow closes them.
        MainTestSupport.back((Toolbar) settings.findViewById(R.id.preference_toolbar));
        assertTrue(settings.isFinishing());
    }

    /** Scrolls a list to a row and presses it, as the user sees it. */
    private static void press(ListView list, int position) {
        // setSelection scrolls the list so the row is laid out before it is looked up.
        list.setSelection(position);
        MedsTestSupport.idle(100);
        // A ListView holds children only for visible rows, indexed from the first visible one;
        // position 12 with position 9 first visible is child 3.
        final View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(row.getHeight() > 0);
        // The item id is given as 0.
        list.performItemClick(row, position, 0);
        MedsTestSupport.idle(500);
    }

    @Test
    public void helperInvitationIsSentToTheServer() throws Exception {
        startSignedIn("shr");
        // The share screen's menu shows each button's title beside it; its label opens what the button opens.
        MainTestSupport.open(main, personLocalId, "share_with");
        ((QuickReturnButtonsMenu) main.findViewById(R.id.sharewith_sticky_view_menu)).expand();
        // The label view is stored as a tag on the button under quick_return_expand_menu_label.
        final TextView someoneLabel = (TextView) main.findViewById(R.id.sharewith_sticky_view_bton_someone).getTag(R.id.quick_return_expand_menu_label);
        assertTrue(someoneLabel.isShown());
        assertEquals(main.getString(R.string.module_helpers_share_with_someone), someoneLabel.getText().toString());
        someoneLabel.performClick();
        final ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(300);
        ((TextView) modal.findViewById(R.id.module_helper_someone_email_edit)).setText("helper@example.com");
        modal.findViewById(R.id.module_helper_someone_continue_bton).performClick();
        MedsTestSupport.idle(1000);
        // The toast confirms the invitation locally before any sync.
        assertEquals(modal.getString(R.string.module_helpers_invitation_sent), ShadowToast.getTextOfLatestToast());

        AppProcess.runRequestedSync();
        final List<JsonObject> invitations = server.items("people", SessionController.getInstance().getPersonId(), "invitations");
        // The invitation only reaches the server after the requested sync, and its JSON must
        // contain the address.
        assertTrue(invitations.get(0).toString().contains("helper@example.com"));
    }

    @Test
    public void simulatedReferralGoesWithTheSignUpAndIsShared() throws Exception {
        final ReferralSimulatorActivity simulator = Robolectric.buildActivity(ReferralSimulatorActivity.class).setup().get();
        ((TextView) simulator.findViewById(R.id.referral_simulator_referral)).setText(" friend42 ");
        ((TextView) simulator.findViewById(R.id.referral_simulator_campaign)).setText("spring");
        assertTrue(MainTestSupport.measured(simulator.findViewById(R.id.referral_simulator_save_and_quit)).getMeasuredHeight() > 0);
        simulator.findViewById(R.id.referral_simulator_save_and_quit).performClick();
        assertTrue(simulator.isFinishing());

        // The sign-up comes after the simulator has saved, so it carries both values.
        final String email = startSignedIn("ref");
        assertEquals("friend42", server.account(email).get("referral").getAsString());
        assertEquals("spring", server.account(email).get("campaign").getAsString());

        // Sharing a referral needs a Branch.io short link, which no Branch key here can give.
        main.onModuleActionAsked(ModuleUri.performActionCiUri("evvinex://send_referral/branchio").forEveryone().build());
        MedsTestSupport.idle(300);
        // With no short link to share, no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private String startSignedIn(String name) throws Exception {
        // The nanoTime suffix makes each address differ, so repeated sign-ups in one run use
        // distinct accounts.
        final String email = name + System.nanoTime() + "@example.com";
        personLocalId = AppProcess.signUp(email);
        // The launcher gets the MAIN and LAUNCHER intent the system would send; landing and main
        // are each built from the intent started by the step before.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, MainTestSupport.nextStarted(landing)).setup().get();
        MedsTestSupport.idle(500);
        return email;
    }

    /** Acts on the server as another device of the user, on a path under his person. */
    private static void serverCall(String method, String path, String json) {
        final Session session = SessionController.getInstance().getSession();
        // java.util.Base64 adds no line breaks, and the token is encoded as UTF-8.
        final String auth = "Basic " + Base64.getEncoder().encodeToString(session.getAuthToken().getBytes(StandardCharsets.UTF_8));
        // The path sits under the session's server person id, and the body is sent as JSON.
        final RestServer.Reply reply = server.handle(method, RestServer.API + "/people/" + session.getPersonId() + "/" + path,
                auth, "application/json", json.getBytes(StandardCharsets.UTF_8));
        // Any status of 300 or above fails the test at once, naming the call that broke.
        assertTrue(reply.status < 300);
    }

    private void open(String module) {
        // Opens the module for the signed-up person, then waits for its content to load.
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personLocalId).on(module).build());
        MedsTestSupport.idle(800);
    }
}
