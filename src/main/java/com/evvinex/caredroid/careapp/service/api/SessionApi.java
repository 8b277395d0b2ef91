/*
 * Wraps the server's session endpoints (password and external sign-in, plain and external sign-up,
 * account claiming, sign-out) and offers local helpers that load a person together with their
 * detail rows. Each remote call builds a request from the default URL and attaches a
 * SessionHandler that parses the body into a Session. It runs the request synchronously through
 * the HttpExecutor, then replaces the WebView cookie store with the cookies the handler collected,
 * and returns the parsed session. Sign-out holds a shared lock and is guarded by the
 * SessionController's logging-out flag. It tries the server call inside a session scope, then
 * wipes local state even if that call failed. The person helpers read the local Content store,
 * joining Contact, Dossier and CareGiverSettings rows by person_local_id.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.FacebookSdkController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionAarpMigrationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.CareGiverSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.util.ArrayList;
import java.util.TimeZone;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class SessionApi {

    public interface Contract {}

    private static final String logTag = SessionApi.class.getSimpleName();
    /**
     * Only signOut takes this lock, so the isLoggingOut check and beginLogout happen as one step
     * relative to other signOut callers, and two sign-outs never run their cleanup at the same
     * time.
     */
    private static final Object sessionLock = new Object();

    /**
     * Posts the serialized credentials to users/sign_in without an existing session. If execute
     * throws a ClientException or ServerException, the cookie step is never reached and the
     * current cookies are left as they were.
     */
    public static Session signIn(final Context context, final SessionCredentials credentials) throws ClientException, ServerException {
        // build request
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setMethod(HttpRequest.Method.POST).appendPath("users/sign_in")
                .build();
        final SessionHandler sessionHandler = new SessionHandler();
        request.setHandler(sessionHandler);
        request.setContent(credentials.serialize());

        // execute request
        HttpExecutor.requireInstance().execute(request);
        // Runs only after execute has returned, so the cookies come from the response that was
        // just handled.
        applySessionCookies(context, request);
        // Reads back the Session that the handler parsed while the request ran; the cast is sound
        // because the handler was set just above.
        return ((SessionHandler) request.getHandler()).getSession();
    }

    /**
     * Unlike the sign-in calls, sends the caller's existing session with the request. It posts
     * migration credentials to claim_user and returns the Session that the server replies with.
     */
    public static Session claimUser(final Context context, final Session session,
            final SessionAarpMigrationCredentials credentials) throws ClientException, ServerException {
        // build request
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.POST)
                .appendPath("claim_user").build();
        final SessionHandler sessionHandler = new SessionHandler();
        request.setHandler(sessionHandler);
        request.setContent(credentials.serialize());

        // execute request
        HttpExecutor.requireInstance().execute(request);
        applySessionCookies(context, request);
        return ((SessionHandler) request.getHandler()).getSession();
    }

    public static Session signInExternal(final Context context, final ExternalSessionCredentials credentials) throws ClientException, ServerException {
        // build request
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setMethod(HttpRequest.Method.POST).appendPath("users/sign_in_ext")
                .build();
        // This subclass also records whether the server created a new account, so
        // SettingsController is updated as a side effect of this call only.
        final SessionHandler sessionHandler = new SignInExtSessionHandler();
        request.setHandler(sessionHandler);
        request.setContent(credentials.serialize());

        // execute request
        HttpExecutor.requireInstance().execute(request);
        applySessionCookies(context, request);
        return ((SessionHandler) request.getHandler()).getSession();
    }

    /**
     * Uses the plain SessionHandler, so unlike signInExternal it leaves the account-created flag
     * in SettingsController untouched.
     */
    public static Session signUpExternal(final Context context, final ExternalSessionCreationCredentials credentials) throws ClientException, ServerException {
        // build request
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setMethod(HttpRequest.Method.POST).appendPath("users/sign_up_ext")
                .build();
        final SessionHandler sessionHandler = new SessionHandler();
        request.setHandler(sessionHandler);
        request.setContent(credentials.serialize());

        // execute request
        HttpExecutor.requireInstance().execute(request);
        applySessionCookies(context, request);
        return ((SessionHandler) request.getHandler()).getSession();
    }

    /**
     * Builds the body by hand rather than calling credentials.serialize(): one caregiver_signup
     * object holding device, email, time zone and password, the optional referral fields, and
     * optional myself and beloveds entries. The rest of the flow matches signIn.
     */
    public static Session signUp(final Context context, final SessionCreationCredentials credentials) throws ClientException, ServerException {
        // This Gson instance is used only to turn the nested Contact, Dossier and
        // CareGiverSettings objects into JSON trees through the registered serializers; the
        // top-level fields are added directly.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer(true, true, false));
        gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer(true));
        gsonBuilder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsSerializer(true, true));
        final Gson gson = gsonBuilder.create();

        final JsonObject credentialsJson = new JsonObject();
        final JsonObject caregiverSignUpJson = new JsonObject();
        caregiverSignUpJson.addProperty("device", credentials.getDevice());
        caregiverSignUpJson.addProperty("email", credentials.getEmail());
        // Sends the device's current zone ID, for example "America/New_York", as read at sign-up
        // time.
        caregiverSignUpJson.addProperty("time_zone", TimeZone.getDefault().getID());
        caregiverSignUpJson.addProperty("password", credentials.getPassword());
        final ReferralController referralController = ReferralController.getInstance(context);
        // Each referral attribute is added only when non-empty, so null or blank values are left
        // out of the body rather than sent as empty strings.
        if(!TextUtils.isEmpty(referralController.getCohort())) {
            caregiverSignUpJson.addProperty("cohort", referralController.getCohort());
        }
        if(!TextUtils.isEmpty(referralController.getReferral())) {
            caregiverSignUpJson.addProperty("referral", referralController.getReferral());
        }
        if(!TextUtils.isEmpty(referralController.getSource())) {
            caregiverSignUpJson.addProperty("source", referralController.getSource());
        }
        if(!TextUtils.isEmpty(referralController.getMedium())) {
            caregiverSignUpJson.addProperty("medium", referralController.getMedium());
        }
        if(!TextUtils.isEmpty(referralController.getCampaign())) {
            caregiverSignUpJson.addProperty("campaign", referralController.getCampaign());
        }
        final Person user = credentials.getUser();
        // The myself entry is sent only when the credentials carry a user; it nests
        // contact_attributes and dossier_attributes.
        if (user != null) {
            final JsonObject myselfJson = new JsonObject();
            myselfJson.add("contact_attributes", gson.toJsonTree(user.getContact()));
            myselfJson.add("dossier_attributes", gson.toJsonTree(user.getDossier()));
            caregiverSignUpJson.add("myself", myselfJson);
        }
        final Person beloved = credentials.getBeloved();
        if (beloved != null) {
            // Sent as an array even though this code puts at most one beloved in it; the beloved
            // also carries caregiver_settings_attributes, which the myself entry does not.
            final JsonArray beloveds = new JsonArray();
            final JsonObject belovedJson = new JsonObject();
            belovedJson.add("contact_attributes", gson.toJsonTree(beloved.getContact()));
            belovedJson.add("dossier_attributes", gson.toJsonTree(beloved.getDossier()));
            belovedJson.add("caregiver_settings_attributes", gson.toJsonTree(beloved.getCareGiverSettings()));
            beloveds.add(belovedJson);
            caregiverSignUpJson.add("beloveds", beloveds);
        }
        credentialsJson.add("caregiver_signup", caregiverSignUpJson);

        // build request
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setMethod(HttpRequest.Method.POST).appendPath("users/sign_up")
                .build();
        final SessionHandler sessionHandler = new SessionHandler();
        request.setHandler(sessionHandler);
        request.setContent(credentialsJson.toString());

        // execute request
        HttpExecutor.requireInstance().execute(request);
        applySessionCookies(context, request);
        return ((SessionHandler) request.getHandler()).getSession();
    }

    /**
     * Blocks the calling thread, for at least the two-second pause below, while holding
     * sessionLock. The server request is best-effort, and the local cleanup after it runs whether
     * that request succeeded, failed or was skipped.
     */
    public static void signOut(final Context context) {
        synchronized (sessionLock) {
            // A call made while a logout is already flagged returns at once without any cleanup.
            if (SessionController.getInstance().isLoggingOut()) {
                return;
            }
            // The flag is set before any work so that a later call that sees it returns early at
            // the check above.
            SessionController.getInstance().beginLogout();
            final SessionController sessionController = SessionController.getInstance();
            try {
                // The DELETE to users/sign_out is attempted only when a session scope can be
                // opened; otherwise the method goes straight to local cleanup.
                if (sessionController.beginScope()) {
                    try {
                        final Session session = sessionController.getScopedSession();
                        // build request
                        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.DELETE)
                                .appendPath("users/sign_out").build();

                        // execute request
                        HttpExecutor.requireInstance().execute(request);
                    } catch (final Exception e) {
                        // A failed request is only reported; it does not stop the local wipe
                        // below.
                        CareDroidBugReport.reportWithException(logTag, "Sign out request failed", e);
                    } finally {
                        // Releases the scope even when the request throws, before the local state
                        // is torn down.
                        sessionController.endScope();
                    }
                }
            } catch (final Exception e) {
                // Catches failures from opening or closing the scope itself; these are reported
                // and cleanup still proceeds.
                CareDroidBugReport.reportWithException(logTag, "Failed to lockSession()", e);
            }
            // From here on every step runs unconditionally, in this order, whatever happened to
            // the server call.
            SessionController.getInstance().logout();
            // The legacy CookieSyncManager must be created before getInstance is called; the sync
            // after removeAllCookie writes the now-empty store out.
            CookieSyncManager.createInstance(context);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            SettingsController.getInstance().clearPreferences();
            FacebookSdkController.getInstance().clearPrefs();
            HttpExecutor.requireInstance().clearCache();
            CareDroidPicasso.reset(context);
            ReferralController.getInstance(context).clearCohorts();
            PlatformUtils.deleteCacheFiles(context);
            ScanCache.get(context).deleteCache();
            AlarmManager.cancelAllAlarms(context);
            WebFlowViewController.getInstance().resetState();
            // Clears a separate named preferences file; commit writes synchronously before the
            // method moves on.
            context.getSharedPreferences("com.evvinex.caredroid.carecore.prefsgcm", Context.MODE_PRIVATE).edit().clear().commit();
            // The uploads cache may not be registered, in which case this step is skipped.
            final FileCache cache = FileCacheController.getRequiredInstance().getCacheByName("uploads");
            if (cache != null) {
                cache.clearCache();
            }
            // Pause briefly before deleting all provider content
            PlatformUtils.sleepQuietly(2000L);
            // A null selection with null arguments deletes every row the resolver exposes under
            // this content URI.
            context.getContentResolver().delete(CareDroidAuthorities.contentUri, null, null);
            CareDroidTheme.getInstance().resetDefaultTheme();
            CareDroidBugReport.clearIdentifiers();
            // Called last, only after every cleanup step above has run.
            SessionController.getInstance().finishLogout();
        }
    }

    /**
     * Looks up the person whose server id is the SessionController's current person id. It returns
     * null when no such row exists; otherwise it attaches the first Contact and Dossier linked by
     * local id, each of which is null when no row matches. Caregiver settings are not loaded here.
     */
    public static Person getCurrentPerson(final Context context) throws SQLException {
        final Content content = Content.getInstance();
        final QueryBuilder<Person, Long> qb = content.getDao(Person.class).queryBuilder();
        qb.where().eq("id", SessionController.getInstance().getPersonId());
        final PreparedQuery<Person> query = qb.prepare();
        final Person person = content.getDao(Person.class).queryForFirst(query);
        if (null != person) {
            final Contact contact = content.getDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId())
                    .queryForFirst();
            final Dossier dossier = content.getDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId())
                    .queryForFirst();
            person.setContact(contact);
            person.setDossier(dossier);
        }
        return person;
    }

    /**
     * Builds a new Person through Person.create with the source's server id and local id, then
     * attaches the first Contact, Dossier and CareGiverSettings rows found by that local id, each
     * null if missing. The passed-in person is not modified.
     */
    public static Person copyPersonWithDetails(final Content content, final Person person) throws SQLException {
        final Person newPerson = Person.create(person.getId());
        newPerson.setLocalId(person.getLocalId());
        newPerson.setContact(content.getDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId())
                .queryForFirst());
        newPerson.setDossier(content.getDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId())
                .queryForFirst());
        newPerson.setCareGiverSettings(content.getDao(CareGiverSettings.class).queryBuilder().where()
                .eq("person_local_id", person.getLocalId()).queryForFirst());
        return newPerson;
    }

    /**
     * All existing cookies are removed before the new ones are added, so the store never mixes
     * cookies from an earlier session. If the handler returned no entry list, the store is left
     * empty and no sync is made.
     */
    private static void applySessionCookies(final Context context, final HttpRequest request) {
        CookieSyncManager.createInstance(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        final ArrayList<String> cookies = request.getHandler().getEntries();
        if (null != cookies) {
            for (final String cookie : cookies) {
                // Every entry is stored against the domain configured in SettingsController, not
                // against the request's own URL.
                cookieManager.setCookie(SettingsController.getInstance().getDomain(), cookie);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Deserializes the whole response body into one Session using the cache Gson factory. A
     * JsonParseException is rethrown as a HandlerException that keeps the cause, and the reader is
     * closed on every path.
     */
    public static class SessionHandler extends BaseJsonHandler {

        private static final String logTag = SessionHandler.class.getSimpleName();
        /**
         * Stays null until handleJson succeeds; each request gets its own handler, so this holds
         * one result.
         */
        private Session session;

        @Override
        public void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content)
                throws HandlerException {
            final Reader reader = response.getCharStream();
            try {
                session = GsonFactory.getCacheFactory().fromJson(reader, Session.class);
            } catch (final JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        public final Session getSession() {
            return session;
        }
    }

    public static class SignInExtSessionHandler extends SessionHandler {

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content)
                throws HandlerException {
            super.handleJson(context, request, response, content);
            // Only status 201 counts as a newly created account; 200 or any other success code
            // stores false. If the parse in super throws, this line is never reached and the flag
            // is not changed.
            final boolean created = response.getStatusCode() == 201;
            SettingsController.getInstance().setSignInExtAccountCreated(created);
        }

    }
}
