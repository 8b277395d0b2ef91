/*
 * Runs the first start without a session, from LauncherActivity through LandingActivity to
 * WelcomeActivity, building each one with Robolectric from the intent its predecessor started. The
 * first test fills the e-mail and password fields and taps the sign button. It then expects
 * MainActivity to be started next, a session to exist, the Android account to carry the e-mail and
 * the server's account to hold the password. The second test creates the account on the server
 * first and switches the page to the provider's web sign-in. It posts the form to the server
 * itself and hands the returned redirect to the WebView's client, expecting the same end state.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stub.server.RestServer;

/**
 * The app's own sign up (job 2), from the start without a session: the welcome sign page's email
 * and password, its sign button, the external sign up on the server stand-in, then the session,
 * the Android account and MainActivity; and its external sign in through the provider's page.
 */
@RunWith(AppTestRunner.class)
public class WelcomeSignUpJobTest extends ServerJobTest {

    @Test
    public void welcomeSignPageSignsUpExternally() throws Exception {
        // AccountServiceHelper reads the device account through the application.
        final Application app = RuntimeEnvironment.getApplication();
        final WelcomeActivity welcome = startWelcome();
        ((TextView) welcome.findViewById(R.id.welcome_page_sign_mail_edit)).setText("cid@example.com");
        ((TextView) welcome.findViewById(R.id.welcome_page_sign_password_edit)).setText("secret12");
        // No idle follows the click, so the checks below expect MainActivity's start and the
        // session to be in place right after it.
        welcome.findViewById(R.id.welcome_page_sign_bton).performClick();

        assertEquals(MainActivity.class.getName(), MainTestSupport.nextStarted(welcome).getComponent().getClassName());
        assertTrue(SessionController.getInstance().hasSession());
        assertNotNull(AccountServiceHelper.getAccount(app));
        assertEquals("cid@example.com", AccountServiceHelper.getAccountEmail(app));
        // The server keeps the password typed on the page, which shows that the form values
        // reached it unchanged.
        assertEquals("secret12", server.account("cid@example.com").get("password").getAsString());
    }

    @Test
    public void welcomeSignPageSignsInThroughProviderPage() throws Exception {
        // The account is created directly on the server, with no authorization header, so the
        // sign-in below finds an existing user.
        server.handle("POST", RestServer.API + "/users/sign_up", null, "application/json",
                "{\"user\":{\"email\":\"dee@example.com\",\"password\":\"secret12\"}}".getBytes(StandardCharsets.UTF_8));
        final Application app = RuntimeEnvironment.getApplication();
        final WelcomeActivity welcome = startWelcome();
        // The same toolbar action switches the page. Tapped here it opens sign-in, and afterwards
        // its text offers the way back to sign up.
        welcome.findViewById(R.id.welcome_page_sign_toolbar_action).performClick();
        MedsTestSupport.idle(1000);
        // Above the provider's page, the link back to sign up.
        final TextView signUp = welcome.findViewById(R.id.welcome_page_sign_toolbar_action);
        // isShown together with a positive height means the link is both visible and laid out.
        assertTrue(signUp.isShown() && signUp.getHeight() > 0);
        assertEquals(welcome.getString(R.string.welcome_page_sign_new_to_evvinex), signUp.getText().toString());

        // The WebView loaded the provider's page; its form, submitted, redirects as it would.
        final WebView web = welcome.findViewById(R.id.sign_in_webview);
        // The shadow records the URL the WebView was told to load. Nothing is rendered, so the
        // form is posted by hand below.
        final String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getDomain() + "/provider/sign_in", page);
        // The form goes to the path of that URL, and the reply's location is the redirect that the
        // provider page would produce.
        final String redirect = server.handle("POST", Uri.parse(page).getPath(), null, "application/x-www-form-urlencoded",
                "email=dee%40example.com&password=secret12".getBytes(StandardCharsets.UTF_8)).location;
        // True means the app's client takes over the redirect rather than letting the WebView
        // follow it. The checks after it show that this handling leads to the session and
        // MainActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        assertEquals(MainActivity.class.getName(), MainTestSupport.nextStarted(welcome).getComponent().getClassName());
        assertTrue(SessionController.getInstance().hasSession());
        assertEquals("dee@example.com", AccountServiceHelper.getAccountEmail(app));
    }

    /** The start without a session: launcher, landing, then the welcome sign page. */
    private static WelcomeActivity startWelcome() {
        // The launcher gets the same main and launcher intent that a home-screen tap would send.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Building each activity from the intent its predecessor started follows the app's own
        // routing for a start without a session.
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                MainTestSupport.nextStarted(launcher)).setup().get();
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                MainTestSupport.nextStarted(landing)).setup().get();
        // The idle lets the welcome page settle before its fields are looked up.
        MedsTestSupport.idle(300);
        return welcome;
    }
}
