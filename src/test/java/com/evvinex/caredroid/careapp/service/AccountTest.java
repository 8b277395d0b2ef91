/*
 * Drives sign-up, sign-in and sign-out through SessionApi against the test server, then checks
 * that the Android account, SessionController and the server all agree on the result. The @Before
 * method routes the app to that server through the debug endpoint field, and every later API call
 * depends on it having run. The second test checks failure text from two places: the server's 401
 * reply, carried inside UnauthorizedException, and the sign-in form's own check on an empty email
 * field.
 */
package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.ui.activity.AccountActivity;
import com.evvinex.caredroid.careapp.ui.debug.EndpointSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The account job (job 2) on the REST server stand-in, through SessionApi, SessionController,
 * AccountServiceHelper and the sign-in form: sign up, sign in, sign out, and the errors a wrong
 * password and an empty field get.
 */
@RunWith(AppTestRunner.class)
public class AccountTest extends ServerJobTest {

    /** The app's own way to its server: the debug endpoint field, committed when it loses focus. */
    @Override
    @Before
    public void pointAtServer() throws Exception {
        // The field needs a host activity with its content set before it can take focus and handle
        // editor actions.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EndpointSelectorView field = new EndpointSelectorView(activity);
        activity.setContentView(field);
        field.requestFocus();
        field.setText(server.getDomain());
        // Sending the done action by hand, as a keyboard would, makes the field commit its text;
        // without it the assertion below fails because the API URL is never stored.
        field.onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
        // The stored URL is the typed domain with /api/v1 appended, so a domain D becomes
        // D/api/v1, which matches the paths the server handles below.
        assertEquals(server.getDomain() + "/api/v1", SettingsController.getInstance().getApiUrl());
    }

    @Test
    public void signUpSignInAndSignOutGoThroughTheAccount() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Creates the user on the server so that the sign-in below has credentials to match.
        SessionApi.signUp(app, new SessionCreationCredentials("ann@example.com", "secret12", "robolectric", null, null));

        // What AccountActivity does on a sign in: the session, then the Android account.
        final Session session = SessionApi.signIn(app, SessionCredentials.create("ann@example.com", "secret12"));
        // The controller gets the session before the account is added; the helper's stored session
        // is then compared by person id, not as the same object.
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.addAccount(app, session);
        assertEquals("ann@example.com", AccountServiceHelper.getAccountEmail(app));
        assertEquals(session.getPersonId(), AccountServiceHelper.getSession(app).getPersonId());

        // Signing out has to clear the Android account and the controller's session, and also end
        // the token on the server.
        SessionApi.signOut(app);
        assertNull(AccountServiceHelper.getAccount(app));
        assertFalse(SessionController.getInstance().hasSession());
        // The server no longer takes the session's token.
        final String token = Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP);
        // A 401 shows the token was ended on the server, not only forgotten on the device.
        assertEquals(401, server.handle("GET", "/api/v1/beloveds", "Basic " + token, null, null).status);
    }

    @Test
    public void wrongPasswordGetsTheServersErrorAndAnEmptyEmailTheFormsOwn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SessionApi.signUp(app, new SessionCreationCredentials("bea@example.com", "secret12", "robolectric", null, null));
        try {
            // The server rejects the password with a 401, which the API layer raises as
            // UnauthorizedException carrying the error body.
            SessionApi.signIn(app, SessionCredentials.create("bea@example.com", "wrong-password"));
            fail("signed in with a wrong password");
        } catch (UnauthorizedException e) {
            // The text AccountActivity shows for a failed sign in.
            assertEquals("Invalid email or password.", e.getStatus().getErrorsAsString());
        }
        // A failed sign-in must leave no session behind.
        assertFalse(SessionController.getInstance().hasSession());

        // The screen is started with the intent the app builds for the SIGN_IN screen type, so the
        // form shows its sign-in variant.
        final AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                AccountActivity.createUserAuthActivityIntent(app, AccountActivity.ScreenType.SIGN_IN)).setup().get();
        // Idling the main looper lets posted setup work finish before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.welcome_page_sign_bton).performClick();
        final TextView email = activity.findViewById(R.id.welcome_page_sign_mail_edit);
        // getError returns a CharSequence, so String.valueOf turns it into text to compare with
        // the string resource.
        assertEquals(activity.getString(R.string.welcome_page_sign_mail_error_empty_hint), String.valueOf(email.getError()));
    }
}
