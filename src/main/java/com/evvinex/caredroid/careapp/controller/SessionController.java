/*
 * Holds the signed-in session for the app as a process-wide singleton and tells registered
 * callbacks about login, logout, invalidation and fatal-failure events. The in-memory session is
 * loaded from AccountServiceHelper when the instance is built, then read and replaced under one
 * lock, and can be snapshotted into a per-thread scope. A separate SessionState is serialized into
 * private SharedPreferences and records the invalid flag, last HTTP error, fatal-failure flag and
 * a version code, which the is* queries read back. getOrCreate must run before getInstance, or
 * getInstance throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionState;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.UnauthenticationService;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SessionController {

    private static final String TAG = SessionController.class.getSimpleName();

    /**
     * Both preference keys are built from this class's simple name, so renaming the class changes
     * where state and the saved email are looked up.
     */
    private static final String sessionStateKey = Authorities.buildKey(TAG, "sessionState");
    private static final String emailKey = Authorities.buildKey(TAG, "email");
    /**
     * Person id handed out by getPersonId when there is no session: the MD5 hash of a fixed marker
     * string, so callers without a login still get a non-empty id.
     */
    private static final String tryUserId = StringExt.md5("__TRY_USER__");

    private static SessionController instance;

    /**
     * Events are delivered on whatever thread calls the matching begin/finish/fail or handle*
     * method, while that thread holds the callbacks set's monitor.
     */
    public static interface Callback {

        void onSessionLoginStarted();
        void onSessionLoginFinished();
        void onSessionLoginFailed(final CareDroidException exception);

        void onSessionLogoutStarted();
        void onSessionLogoutFinished();
        void onSessionLogoutFailed(final CareDroidException exception);

        void onSessionInvalidated(final CareDroidException exception);
        void onSessionFatalFailure(final CareDroidException exception);
    }

    /**
     * No-op implementation so a listener can override only the events it cares about.
     */
    public static class CallbackAdapter implements Callback {

        @Override
        public void onSessionLoginStarted() {
        }

        @Override
        public void onSessionLoginFinished() {
        }

        @Override
        public void onSessionLoginFailed(final CareDroidException exception) {
        }

        @Override
        public void onSessionLogoutStarted() {
        }

        @Override
        public void onSessionLogoutFinished() {
        }

        @Override
        public void onSessionLogoutFailed(final CareDroidException exception) {
        }

        @Override
        public void onSessionInvalidated(final CareDroidException exception) {
        }

        @Override
        public void onSessionFatalFailure(final CareDroidException exception) {
        }
    }

    /**
     * Guards the session field and the read-modify-write of the persisted SessionState; the
     * callbacks set is guarded separately by its own monitor.
     */
    private final Object lock = new Object();
    private final Set<Callback> callbacks;
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Each thread sees only its own snapshot, set by beginScope and removed by endScope.
     */
    private final ThreadLocal<Session> scopedSession = new ThreadLocal<Session>();

    /**
     * Set to true by beginLogin/beginLogout and back to false by the matching finish or fail call.
     */
    private Boolean loggingIn = false;
    private Boolean loggingOut = false;

    /**
     * The current session, or null if there is none.
     */
    private volatile Session session;

    /**
     * Only the first call builds the instance; later calls return it and ignore their context
     * argument.
     */
    public synchronized static SessionController getOrCreate(final Context context) {
        if (instance == null) {
            instance = new SessionController(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Not synchronized, unlike getOrCreate; it just reports whether construction has already
     * happened.
     */
    public static SessionController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Session Controller instance invalid");
        }
        return instance;
    }

    /**
     * Sends the persisted SessionState to the bug report as text, or "null" when no state is
     * stored; any exception, including a missing instance, is swallowed.
     */
    public static void logFatalFailure() {
        try {
            final SessionState state = getInstance().getSessionState();
            final StringBuilder builder = new StringBuilder();
            builder.append("Resolving session for fatal failure: ");

            builder.append("SessionState = ");
            builder.append(state == null ? "null" : state.serialize());

            CareDroidBugReport.report(TAG, builder.toString(), CareAppException.GENERIC);
        } catch (Exception e) {
            // Best effort only
        }
    }

    /**
     * Preferences must be opened before saveState(null), which writes a default SessionState only
     * when none is stored yet and otherwise leaves the stored one alone.
     */
    private SessionController(final Context context) {
        super();

        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(
                        "com.evvinex.caredroid.carecore.prefs.state",
                        Context.MODE_PRIVATE);
        // The synchronized wrapper lets callbacks be added or removed from any thread; the notify
        // loops hold its monitor while iterating, as iteration over such a wrapper requires.
        callbacks = Collections.synchronizedSet(new HashSet<Callback>());

        // Retrieve a session
        session = AccountServiceHelper.getSession(this.context);

        // Make sure a state is stored
        saveState(null);
    }

    public final void addCallback(final Callback callback) {
        callbacks.add(callback);
    }

    public final void removeCallback(final Callback callback) {
        callbacks.remove(callback);
    }

    public final boolean hasSession() {
        synchronized (lock) {
            return session != null;
        }
    }

    /**
     * The current session, or null if there is none.
     */
    public final Session getSession() {
        synchronized (lock) {
            return session;
        }
    }

    /**
     * Puts a copy of the current session in a scope bound to the calling thread.
     *
     * @return true if the session was put in a scope
     */
    public final boolean beginScope() {
        // Returns false and leaves the thread's scope untouched when there is no session. A second
        // beginScope on the same thread before endScope throws and keeps the first snapshot, so
        // every successful beginScope must be paired with endScope or the thread keeps its
        // snapshot.
        synchronized (lock) {
            if (session == null) {
                return false;
            }

            // Get a copy of the session and set it to the scoped session
            final Session scoped = Session.create(session);

            if (scopedSession.get() != null) {
                throw new IllegalStateException("A scoping is already in progress");
            }

            scopedSession.set(scoped);
            return true;
        }
    }

    /**
     * Returns the object made at beginScope, not the live field, so a setSession on another thread
     * after the scope began does not change what this thread sees.
     */
    public final Session getScopedSession() {
        final Session scoped = scopedSession.get();
        if (scoped == null) {
            throw new IllegalStateException("Cannot use session outside of a scoping block");
        }
        return scoped;
    }

    public final void endScope() {
        final Session scoped = scopedSession.get();
        if (scoped == null) {
            throw new IllegalStateException("No scoping block in progress");
        }
        scopedSession.remove();
    }

    /**
     * hasSession takes the same lock again; Java monitors are reentrant, so the nested call does
     * not block.
     */
    public final String getTrackingCode() {
        synchronized (lock) {
            return hasSession() ? session.getTrackingCode() : null;
        }
    }

    public final String getEmail() {
        synchronized (lock) {
            return hasSession() ? session.getEmail() : null;
        }
    }

    /**
     * Unlike the other getters, this one falls back to tryUserId rather than null when there is no
     * session.
     */
    public final String getPersonId() {
        synchronized (lock) {
            return hasSession() ? session.getPersonId() : tryUserId;
        }
    }

    public final String getAuthToken() {
        synchronized (lock) {
            return hasSession() ? session.getAuthToken() : null;
        }
    }

    /**
     * Removes the device accounts and stored session before dropping the in-memory one; the
     * persisted SessionState and the saved email stay, and no callbacks fire here.
     */
    public final void logout() {
        synchronized (lock) {
            AccountServiceHelper.removeAccounts(context);
            AccountServiceHelper.clearSession(context);
            setSession(null);
        }
    }

    /**
     * Drops only the in-memory session; accounts and stored data are untouched.
     */
    public final void clearSession() {
        setSession(null);
    }

    public final void setSession(final Session session) {
        synchronized (lock) {
            this.session = session;
        }
    }

    /**
     * Saves a fresh SessionState, so every field not set here is replaced by what
     * SessionState.create gives, including any fatal-failure flag or version code stored before.
     */
    public final void clearErrorState() {
        final SessionState state = SessionState.create();

        // Clear all
        state.setIsInvalid(false);
        state.setLastHttpError(-1);
        saveState(state);
    }

    /**
     * Replaces the stored state with invalid=true and error 401, then notifies
     * onSessionInvalidated while still holding the lock; isUnauthorized will then return true.
     */
    public final void handleUnauthorized(final CareDroidException exception) {
        synchronized (lock) {
            try {
                // Set status
                final SessionState state = SessionState.create();

                state.setIsInvalid(true);
                state.setLastHttpError(401);

                saveState(state);

                notifyInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report(TAG, "onUnauthorizedException(): " +
                                "Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Same as handleUnauthorized but records 403, which makes isAccessDenied return true.
     */
    public final void handleForbidden(final CareDroidException exception) {
        synchronized (lock) {
            try {
                // Set status
                final SessionState state = SessionState.create();

                state.setIsInvalid(true);
                state.setLastHttpError(403);

                saveState(state);

                notifyInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report(TAG, "onForbiddenException(): " +
                                "Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Records 406, which isAccessDenied also treats as denied, e.g. invalid=true with 406 gives
     * true.
     */
    public final void handleNotAcceptable(final CareDroidException exception) {
        synchronized (lock) {
            try {
                // Set status
                final SessionState state = SessionState.create();

                state.setIsInvalid(true);
                state.setLastHttpError(406);

                saveState(state);

                notifyInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report(TAG, "onNotAcceptableException(): " +
                                "Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Stores invalid=false with the fatal flag set, so isUnauthorized and isAccessDenied both turn
     * false while isFatalFailure2 turns true; callbacks get onSessionFatalFailure rather than
     * onSessionInvalidated.
     */
    public final void handleFatalFailure(final CareDroidException exception) {
        synchronized (lock) {
            try {
                // Set status
                final SessionState state = SessionState.create();

                state.setIsInvalid(false);
                state.setFatalFailure(true);

                saveState(state);

                synchronized (callbacks) {
                    for (Callback callback : callbacks) {
                        callback.onSessionFatalFailure(exception);
                    }
                }
            } catch (Exception e) {
                CareDroidBugReport.report(TAG, "onFatalFailure(): " +
                                "Failed to update the state with session exception", exception);
            }
        }
    }

    /**
     * True only when the stored state is invalid and its last error is 403 or 406; an invalid
     * state with 401 is reported by isUnauthorized instead.
     */
    public final boolean isAccessDenied() {
        synchronized (lock) {
            final int lastHttpError = loadState().getLastHttpError();
            return loadState().isInvalid() &&
                            (lastHttpError == 406 ||
                            lastHttpError == 403);
        }
    }

    public final boolean isFatalFailure2() {
        synchronized (lock) {
            return loadState().isFatalFailure();
        }
    }

    /**
     * True only for an invalid state whose last error is 401.
     */
    public final boolean isUnauthorized() {
        synchronized (lock) {
            final int lastHttpError = loadState().getLastHttpError();
            return loadState().isInvalid() && lastHttpError == 401;
        }
    }

    private SessionState getSessionState() {
        synchronized (lock) {
            return loadState();
        }
    }

    /**
     * Writes only when the stored state is invalid and the new code is higher, e.g. stored 10 and
     * argument 12 saves 12 while 10 or 9 do nothing. The saved object is a fresh SessionState, so
     * the invalid flag and last error stored before are replaced by create()'s values.
     */
    public final void setLastVersionCode(final int lastVersionCode) {
        synchronized (lock) {
            // Set status
            if (loadState().isInvalid() &&
                            lastVersionCode > loadState().getLastVersionCode()) {
                final SessionState state = SessionState.create();

                state.setLastVersionCode(lastVersionCode);
                saveState(state);
            }
        }
    }

    /**
     * Hands the work to UnauthenticationService; nothing in this controller changes here.
     */
    public final void startUnauthentication() {
        UnauthenticationService.requestUnauthentication(context);
    }

    /**
     * When no state is stored yet, a default SessionState is written and the argument is ignored;
     * a null argument with an existing state writes nothing. apply() persists in the background on
     * Gingerbread and later, commit() blocks on older releases.
     */
    @TargetApi(9)
    private void saveState(final SessionState state) {
        final SharedPreferences.Editor editor = preferences.edit();

        if (!preferences.contains(sessionStateKey)) {
            // if the sessionState is not present in prefs, put a fresh one in.
            editor.putString(sessionStateKey, SessionState.create().serialize());
        } else if (state != null) {
            editor.putString(sessionStateKey, state.serialize());
        }

        if (PlatformUtils.hasGingerbread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns null when the key is missing or holds an empty string; otherwise deserializes what
     * was stored.
     */
    private SessionState loadState() {
        final String serialization = preferences.getString(sessionStateKey, null);
        return !TextUtils.isEmpty(serialization) ? SessionState.deserialize(serialization) : null;
    }

    /**
     * Checks the current session against the account service.
     *
     * @return true if the current account is valid
     */
    public final boolean validateAccount(final Context context) {
        // Uses the context passed in, not the controller's application context, and compares it
        // against the current in-memory session.
        synchronized (lock) {
            return !AccountServiceHelper.hasMismatchedAccounts(context, session);
        }
    }

    /**
     * The flag is raised before listeners are told, so a listener calling isLoggingIn sees true.
     */
    public final void beginLogin() {
        synchronized (loggingIn) {
            loggingIn = true;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLoginStarted();
            }
        }
    }

    /**
     * The session must already be set when this runs, since its email is saved afterwards;
     * commit() writes the email synchronously, unlike saveState.
     */
    public final void finishLogin() {
        synchronized (loggingIn) {
            loggingIn = false;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLoginFinished();
            }
        }

        // Update the email that was saved.
        preferences
                .edit()
                .putString(emailKey, session.getEmail())
                .commit();
    }

    /**
     * Clears the flag and forwards the exception; the session and stored state are not touched.
     */
    public final void failLogin(final CareDroidException exception) {
        synchronized (loggingIn) {
            loggingIn = false;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLoginFailed(exception);
            }
        }
    }

    /**
     * Read without any lock, so it may briefly lag a change made on another thread.
     */
    public final boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Mirrors beginLogin for logout: flag first, then onSessionLogoutStarted to each listener.
     */
    public final void beginLogout() {
        synchronized (loggingOut) {
            loggingOut = true;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLogoutStarted();
            }
        }
    }

    /**
     * Clears the logout flag before notifying; it does not clear the session itself, which logout
     * does.
     */
    public final void finishLogout() {
        synchronized (loggingOut) {
            loggingOut = false;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLogoutFinished();
            }
        }
    }

    /**
     * Clears the logout flag and passes the exception to each listener.
     */
    public final void failLogout(final CareDroidException exception) {
        synchronized (loggingOut) {
            loggingOut = false;
        }

        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionLogoutFailed(exception);
            }
        }
    }

    public final boolean isLoggingOut() {
        return loggingOut;
    }

    /**
     * Called by the handle* methods, so listeners run while the session lock is held.
     */
    private void notifyInvalidated(final CareDroidException exception) {
        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onSessionInvalidated(exception);
            }
        }
    }

    /**
     * Returns an empty string until a login has finished, and keeps the last email after logout
     * because logout does not remove it.
     */
    public final String getSavedEmail() {
        return preferences.getString(emailKey, "");
    }

    /**
     * False when there is no session, otherwise whatever the session reports.
     */
    public final boolean isPasswordChanging() {
        synchronized (lock) {
            return session != null && session.isChangingPassword();
        }
    }
}
