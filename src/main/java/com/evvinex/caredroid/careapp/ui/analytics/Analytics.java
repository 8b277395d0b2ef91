/*
 * Wraps the Mixpanel API as one app-wide analytics object that records events, people properties,
 * usage sessions and experiment tweaks. createInstance builds the single instance once, and
 * getInstance returns it. Activity start and stop calls keep a count of visible activities. The
 * first start opens an analytics session and the last stop closes it. A gap of at least 15 minutes
 * between sessions sends a "Session" event carrying the length of the previous session. Session
 * and referral callbacks re-identify the user with a tracking code taken from the session or the
 * referral data, and rebuild the super properties. Event, Event.Builder and Properties compose
 * events fluently for trackEvent(Event). mLock guards the counter and the session flag, and two
 * SharedPreferences files persist timestamps, the tracking code and the track-once markers.
 */
package com.evvinex.caredroid.careapp.ui.analytics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.controller.BranchIoController;
import com.evvinex.caredroid.careapp.controller.FacebookSdkController;
import com.evvinex.caredroid.careapp.controller.FirebaseSdkController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.PlayServiceApi;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.elleno.asotracking.EllenoTrackingManager;
import com.mixpanel.android.mpmetrics.InAppNotification;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;
import com.mixpanel.android.mpmetrics.Tweak;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a callback with SessionController and ReferralController, and as a Mixpanel
 * updates listener, but only when a token was given.
 */
public class Analytics implements ReferralController.Callback, SessionController.Callback, OnMixpanelUpdatesReceivedListener
{
	/**
	 * Prefix that Authorities.keyName combines with each suffix to build the preference keys
	 * below.
	 */
	private static final String KEY = "CZAnalytics";

	/**
	 * Holds session timestamps, the tracking code and the last in-app notification time. The
	 * values file below holds only the track-once markers.
	 */
	private static final String PREFS_NAME = "com.evvinex.caredroid.carecore.prefs.analytics_prefs";
	private static final String PREFS_VALUES_NAME = "com.evvinex.caredroid.carecore.prefs.analytics_values_prefs";

	/**
	 * Mixpanel string tweaks, whose second argument is the default value. sTweakPlaceOrderButton
	 * is read one second after Mixpanel updates arrive.
	 */
	public static com.mixpanel.android.mpmetrics.Tweak<String> sTweakServicesPanel = MixpanelAPI.stringTweak("Services Panel", "");
	public static com.mixpanel.android.mpmetrics.Tweak<String> sTweakPharmacyFlowType = MixpanelAPI.stringTweak("Pharmacy Flow Type", "bogus");
	public static com.mixpanel.android.mpmetrics.Tweak<String> sTweakPlaceOrderButton = MixpanelAPI.stringTweak("Place Order Button", "");

	private static final String TAG = Analytics.class.getSimpleName();

	/**
	 * Defaults to true when absent, and the constructor sets it to false on its first run.
	 */
	private static final String PREFS_KEY_VERY_FIRST_START = Authorities.keyName(KEY, "veryFirstActivityStart");
	private static final String PREFS_KEY_LAST_ACTIVITY_STOP = Authorities.keyName(KEY, "lastActivityStop");
	private static final String PREFS_KEY_LAST_ACTIVITY_START = Authorities.keyName(KEY, "lastActivityStart");
	private static final String PREFS_KEY_TRACKING_CODE = Authorities.keyName(KEY, "trackingCode");
	private static final String PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN = Authorities.keyName(KEY, "lastInappNotificationShown");

	/**
	 * Guards mSessionCounter, mAnalyticsSessionActive and the tracking calls. Java monitors are
	 * reentrant, so the nested synchronized blocks below do not deadlock.
	 */
	private final Object mLock = new Object();
	private final Context mContext;
	private final String mAppName;
	/**
	 * Number of activities started but not yet stopped. The analytics session ends when this count
	 * returns to 0.
	 */
	private int mSessionCounter;
	private boolean mAnalyticsSessionActive;

	/**
	 * Stays null when no token was passed to the constructor.
	 */
	MixpanelAPI mMixPanelApi;

	private final SharedPreferences mPrefs;
	private final SharedPreferences mValuesPrefs;

	private static Analytics sWrapperInstance;
	private String mSessionSource;
	private String mSessionModuleSource;
	private String mSessionReferrer;
	/**
	 * Set when this object is registered as the updates listener, so that it is never added twice.
	 */
	private boolean mIsListeningToExperiment;
	/**
	 * Created on the thread that runs the constructor, so the delayed tweak checks run on that
	 * thread's looper.
	 */
	private final Handler mUpdateListenerHandler;
	/**
	 * Gates almost every Mixpanel call through shouldTrackInProduction. Visitors are tracked, and
	 * signed-in users are tracked only when they have a non-empty tracking code.
	 */
	private boolean mIsTracked;

	/**
	 * Builds the Mixpanel state: it resolves the tracking code, identifies the user, then
	 * registers device and app super properties. For tracked signed-in users it also builds the
	 * people profile. It finally seeds the session timestamps and the updates listener.
	 */
	private Analytics(final Context context, final String mixPanelToken, final String appName)
	{
		mContext = context;
		mAppName = appName;
		mSessionCounter = 0;
		mAnalyticsSessionActive = false;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mValuesPrefs = mContext.getSharedPreferences(PREFS_VALUES_NAME, Context.MODE_PRIVATE);
		mUpdateListenerHandler = new Handler();

		// "Icon" is the default session source, and onActivityStop restores it after each session.
		setSessionSource("Icon");
		setSessionReferrer(null);

		// Without a token, mMixPanelApi stays null. Methods that dereference it without a check,
		// such as the session callbacks, must then not be reached.
		if (!TextUtils.isEmpty(mixPanelToken)) {
			// Only inside this branch are the controller callbacks added, so an instance without a
			// token never receives them.
			mMixPanelApi = MixpanelAPI.getInstance(mContext, mixPanelToken);

			final SessionController sessionController = SessionController.getInstance();
			final boolean isThereAnyUserSignedIn = sessionController.hasSession();

			// Add listeners
			sessionController.addCallback(this);
			ReferralController.getInstance(mContext).addCallback(this);

			// Super properties
			mMixPanelApi.clearSuperProperties();

			// Set up person id
			String personId = sessionController.getPersonId();
			// Visitors get no person id, so neither mp_name_tag nor $last_name is set for them.
			if (!isThereAnyUserSignedIn) {
				personId = null;
			}

			final JSONObject properties = new JSONObject();

			// For example, a visitor gives true, and a signed-in user whose tracking code is empty
			// gives false.
			mIsTracked = !isThereAnyUserSignedIn || !TextUtils.isEmpty(sessionController.getTrackingCode());

			// resolveTrackingCode stores its choice with apply(), which updates the in-memory
			// preferences at once, so getLocalTrackingId reads the new value immediately.
			resolveTrackingCode();
			final String currentTrackingCode = getLocalTrackingId();

			// On a first visitor run with no referral code, no code is stored yet, and identify is
			// skipped.
			if (currentTrackingCode != null) {
				identify(currentTrackingCode);
			}
			restoreReferralProperties();

			try {
				// Person-specific data is sent only for a signed-in user who is also tracked.
				final boolean track = shouldTrackInProduction() && isThereAnyUserSignedIn;
				if (track) {
					// Current user
					properties.put("mp_name_tag", personId);
				}
				properties.put("Status", isThereAnyUserSignedIn ? "User" : "Visitor");
				properties.put("Version", "6.2.0.0");
				properties.put("App Name", mAppName);
				properties.put("Device Info", PlatformUtils.collectDeviceInfos());
				properties.put("Device", context.getResources().getBoolean(R.bool.is_tablet) ? "Android Tablet" : "Android Phone");

				if (track) {
					final JSONObject peopleProperties = makePeoplePropertiesFromSuperProperties(properties, personId);
					mMixPanelApi.getPeople().set(peopleProperties);
					setClientIdForOtherSdks(currentTrackingCode);
				}

				new StringBuilder("Current Tracking Code: ").append(getLocalTrackingId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Registered even when an exception stopped the block early, so it carries whatever
			// keys were put before the failure.
			mMixPanelApi.registerSuperProperties(properties);
			registerSessionSuperProperties();

			// Set current time for application, if there is no time already registered
			if (!mPrefs.contains(PREFS_KEY_LAST_ACTIVITY_START)) {
				updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
			}

			// Turn off the "very first start" flag
			if (mPrefs.getBoolean(PREFS_KEY_VERY_FIRST_START, true)) {
				updatePreferences(mPrefs.edit().putBoolean(PREFS_KEY_VERY_FIRST_START, false));
			}

			addMixpanelUpdatesReceivedListener();
		}
	}

	/**
	 * Initializes the wrapper instance for the normal usage of the application.
	 *
	 * @param context       the context of the application being tracked
	 * @param mixPanelToken the Mixpanel project token
	 * @param appName       the application name reported with the events
	 */
	public static void createInstance(final Context context, final String mixPanelToken, final String appName)
	{
		// Only the first call creates the instance. Later calls are no-ops, and their token and
		// app name are ignored.
		if (sWrapperInstance == null) {
			// The application context is stored instead of the caller's context, so no Activity is
			// retained by the singleton.
			sWrapperInstance = new Analytics(context.getApplicationContext(), mixPanelToken, appName);
		}
	}

	/**
	 * To be used when an instance is required.
	 *
	 * @return The static instance of the Analytics wrapper.
	 * @throws java.lang.IllegalStateException if Analytics wrapper hasn't been {@link #createInstance(Context, String, String)}
	 *                                         before calling this method.
	 */
	public static Analytics getInstance()
	{
		if (Analytics.sWrapperInstance != null) {
			return Analytics.sWrapperInstance;
		}
		throw new IllegalStateException("Analytics instance invalid");
	}

	public static String createTrackingId()
	{
		// A random UUID with its dashes removed, which leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static JSONObject put(final String key, final Object propertyToPut)
	{
		return put(null, key, propertyToPut);
	}

	/**
	 * Creates the object when it is null. JSON errors (for example a NaN value) are only printed,
	 * so the returned object may lack the key.
	 */
	public static JSONObject put(JSONObject properties, final String key, final Object propertyToPut)
	{
		if (null == properties) {
			properties = new JSONObject();
		}
		try {
			properties.put(key, propertyToPut);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * @return an event builder.
	 */
	public static Event.Builder builder()
	{
		return new Event.Builder();
	}

	private boolean shouldTrackInProduction()
	{
		return mIsTracked;
	}

	/**
	 * @return The Mixpanel API reference for this Analytics API.
	 */
	public MixpanelAPI getMixPanelApi()
	{
		return mMixPanelApi;
	}

	public String getSessionSource()
	{
		return mSessionSource;
	}

	public void setSessionSource(final String sessionSource)
	{
		mSessionSource = sessionSource;
	}

	public String getSessionModuleSource()
	{
		return mSessionModuleSource;
	}

	public void setSessionModuleSource(final String sessionModuleSource)
	{
		mSessionModuleSource = sessionModuleSource;
	}

	public void resetSessionModuleSource()
	{
		setSessionModuleSource("");
	}

	public String getSessionReferrer()
	{
		return mSessionReferrer;
	}

	public void setSessionReferrer(final String referrer)
	{
		mSessionReferrer = referrer;
	}

	/**
	 * Should be called when Activity's onStart is called. Starts the analytics session if this is the first in the group
	 */
	public void onActivityStart()
	{
		// Computed outside the lock and used only to build a message.
		final int newCount = mSessionCounter + 1;
		new StringBuilder("onActivityStart(): ").append(mSessionCounter).append(" --> ").append(newCount);
		synchronized (mLock) {
			// Start the analytics session if not already active
			if (!mAnalyticsSessionActive) {
				startAnalyticsSession();
			}
			mSessionCounter++;
		}
	}

	/**
	 * Should be called when Activity's onStop is called. Stops the analytics session if this is the last in the group
	 */
	public void onActivityStop()
	{
		final int newCount = mSessionCounter - 1;
		new StringBuilder("onActivityStop(): ").append(mSessionCounter).append(" --> ").append(newCount);
		synchronized (mLock) {
			// For example, with two activities started the count is 2. The first stop leaves 1 and
			// the session stays open, and the second stop reaches 0 and closes it.
			mSessionCounter--;

			// Finish the session if this was our last one
			if (mSessionCounter == 0 && mAnalyticsSessionActive) {
				stopAnalyticsSession();
				// The source and module source are reset and re-registered, so the next session
				// does not inherit the previous one's origin.
				setSessionSource("Icon");
				resetSessionModuleSource();
				registerSessionSuperProperties();
			}
		}
	}

	public void trackModuleEvent(final String title, final String type)
	{
		trackModuleEvent(title, type, null);
	}

	/**
	 * A null properties argument is replaced with a new object. A passed object is modified in
	 * place by adding "Type".
	 */
	public void trackModuleEvent(final String title, final String type, JSONObject properties)
	{
		if (null == properties) {
			properties = new JSONObject();
		}
		put(properties, "Type", type);
		trackEvent(title, properties);
	}

	public void trackItemInitialized(final String itemType, final String action, final String source, final String view)
	{
		final JSONObject properties = new JSONObject();
		try {
			properties.put("Action", action);
			properties.put("Source", source);
			properties.put("View", view);

			trackModuleEvent("Item initialized", itemType, properties);
		} catch (final Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	public void trackModuleViewed(final String moduleName, final boolean allBeloveds)
	{
		trackModuleViewed(moduleName, allBeloveds, null);
	}

	public void trackModuleViewed(final String moduleName, final boolean allBeloveds, JSONObject properties)
	{
		if (null == properties) {
			properties = new JSONObject();
		}
		put(properties, "Type", moduleName);
		put(properties, "All beloveds", allBeloveds);
		trackEvent("Index viewed", properties);
	}

	/**
	 * Tracks only when the user signed up with a version at least equal to the given one. The
	 * once-key "type:personId" limits the event to one send per person and type.
	 */
	public void trackOnboarding(final String type, final int version)
	{
		final int displayVersion = ApplicationController.getInstance().getSignedUpWithVersion();
		if (displayVersion >= version) {
			final JSONObject properties = new JSONObject();
			put(properties, "Name", "Onboarding");
			put(properties, "Action", type);
			trackEventOnce(type + ":" + SessionController.getInstance().getPersonId(), "Feature used", properties);
		}
	}

	public void trackFeature(final String name)
	{
		final JSONObject properties = new JSONObject();
		put(properties, "Name", name);
		trackEvent("Feature used", properties);
	}

	public void trackFeature(final String name, final String type)
	{
		final JSONObject properties = new JSONObject();
		put(properties, "Name", name);
		put(properties, "Action", type);
		trackEvent("Feature used", properties);
	}

	public void trackFeature(final String name, final String type, JSONObject properties)
	{
		if (null == properties) {
			properties = new JSONObject();
		}
		put(properties, "Name", name);
		put(properties, "Action", type);
		trackEvent("Feature used", properties);
	}

	public void trackFeatureWithType(final String name, final String action, final String type)
	{
		JSONObject properties = new JSONObject();
		put(properties, "Name", name);
		put(properties, "Action", action);
		put(properties, "Type", type);
		trackEvent("Feature used", properties);
	}

	public void trackEvent(final String title)
	{
		trackEvent(title, null);
	}

	/**
	 * The marker key is title + "." + infix, for example "Feature used.intro:42". It is stored
	 * before trackEvent runs, so a call made while the session is invalid still counts as done,
	 * and later calls send nothing.
	 */
	public void trackEventOnce(final String infix, final String title, final JSONObject properties)
	{
		final String key = title + "." + infix;
		if (!mValuesPrefs.contains(key)) {
			mValuesPrefs.edit().putBoolean(key, true).apply();
			trackEvent(title, properties);
		}
	}

	public void trackEvent(final String title, final JSONObject properties)
	{
		synchronized (mLock) {
			// Events are dropped without notice unless a session is active, tracking is on and the
			// API exists.
			if (isAnalyticsSessionValid()) {
				new StringBuilder("trackEvent(): ").append(title).append((properties == null) ? "" : " --> " + properties.toString());
				mMixPanelApi.track(title, properties);
			}
		}
	}

	/**
	 * People updates need tracking and the API but not an active session, so stopAnalyticsSession
	 * can still use them after clearing the flag.
	 */
	public void incrementProperty(final String property, final double value)
	{
		synchronized (mLock) {
			if (null != mMixPanelApi && shouldTrackInProduction()) {
				mMixPanelApi.getPeople().increment(property, value);
			}
		}
	}

	public void setPeopleProperty(final String property, final String value)
	{
		synchronized (mLock) {
			if (null != mMixPanelApi && shouldTrackInProduction()) {
				mMixPanelApi.getPeople().set(property, value);
			}
		}
	}

	/**
	 * apply() writes to disk in the background on API 9 and later. commit() writes synchronously
	 * on older platforms.
	 */
	@TargetApi(9)
	private void updatePreferences(final SharedPreferences.Editor editor)
	{
		if (PlatformUtils.hasGingerbread()) {
			editor.apply(); // Apply the changes in the background
		} else {
			editor.commit();
		}
	}

	/**
	 * Removing first clears mIsListeningToExperiment, so the add re-registers and flushes again.
	 * Both steps do nothing when tracking is off.
	 */
	public void joinExperiment()
	{
		// Re-registers the updates listener
		removeMixpanelUpdatesReceivedListener();
		addMixpanelUpdatesReceivedListener();
	}

	public void unJoinExperiment()
	{
		removeMixpanelUpdatesReceivedListener();
	}

	public void flush()
	{
		synchronized (mLock) {
			if (null != mMixPanelApi) {
				mMixPanelApi.flush();
			}
		}
	}

	/**
	 * Starts the user analytics session, and sends any previous session length data
	 */
	@SuppressLint("CommitPrefEdits")
	private void startAnalyticsSession()
	{
		// Reached from onActivityStart while mLock is already held, which the reentrant monitor
		// allows.
		synchronized (mLock) {
			mAnalyticsSessionActive = true;

			// If the last activity stop was not recorded, record a stop as now
			final long end = mPrefs.getLong(PREFS_KEY_LAST_ACTIVITY_STOP, System.currentTimeMillis());
			final long now = System.currentTimeMillis();
			final long timeDiff = now - end;
			// Without a stored start, the start defaults to the stop time, giving a session length
			// of 0.
			final long lastStart = mPrefs.getLong(PREFS_KEY_LAST_ACTIVITY_START, end);
			// Length in seconds of the previous session. For example, a start at 10:00:00 and a
			// stop at 10:20:30 give 1230 s, shown as 20m 30s.
			final long sessionLength = Math.abs(end - lastStart) / 1000;

			new StringBuilder("Start = ").append(new Date(lastStart).toString());
			new StringBuilder("End   = ").append(new Date(end).toString());
			new StringBuilder("Now   = ").append(new Date(now).toString());
			new StringBuilder("Inactive for ").append(timeDiff / 1000 / 60).append("m ").append(timeDiff / 1000 % 60).append("s");
			new StringBuilder("Session Length: ").append(sessionLength / 60).append("m ").append(sessionLength % 60).append("s");

			// If more than 15 minutes of inactivity - new session
			if (timeDiff >= 900000L) {
				final JSONObject properties = new JSONObject();

				// Put the session length
				try {
					properties.put("Session length", sessionLength);
				} catch (final JSONException e) {
				}
				new StringBuilder("NEW SESSION: ").append(sessionLength / 60).append("m ").append(sessionLength % 60).append("s");

				// Notify server about new session
				if (SessionController.getInstance().hasSession()) {
					trackEvent("Session", properties);
					incrementProperty("Session count", 1.0);

					trackSessionExternal();
				}

				// Save the last session start
				updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
			}
			// Seeds a start time when none was ever stored, for example after the preferences were
			// cleared.
			if (!mPrefs.contains(PREFS_KEY_LAST_ACTIVITY_START)) {
				updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Stops the user analytics session and records the time stopped.
	 */
	@SuppressLint("CommitPrefEdits")
	private void stopAnalyticsSession()
	{
		synchronized (mLock) {
			// Cleared first, so events sent during the stop are dropped by
			// isAnalyticsSessionValid.
			mAnalyticsSessionActive = false;

			// Save the last activity stop time
			updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_ACTIVITY_STOP, System.currentTimeMillis()));

			if (shouldTrackInProduction()) {
				// Be aware of the activity
				setPeopleProperty("Last used app at", DateUtils.formatUtcIsoTime(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Returns true if the current analytics session is valid. This means a session has been started, tracking is enabled
	 * and the Mixpanel API is available.
	 *
	 * @return true if the current session is valid
	 */
	private boolean isAnalyticsSessionValid()
	{
		synchronized (mLock) {
			return mAnalyticsSessionActive && shouldTrackInProduction() && null != mMixPanelApi;
		}
	}

	/**
	 * Returns null when no code was ever stored or the code was set to null.
	 */
	public String getLocalTrackingId()
	{
		return mPrefs.getString(PREFS_KEY_TRACKING_CODE, null);
	}

	/**
	 * Besides persisting the code, it passes the code to the bug reporter. Storing null through
	 * SharedPreferences.Editor.putString removes the key.
	 */
	public void setLocalTrackingId(final String value)
	{
		String.format("setLocalTrackingId(%s)", value);
		CareDroidBugReport.setAnalyticsId(value);
		updatePreferences(mPrefs.edit().putString(PREFS_KEY_TRACKING_CODE, value));
	}

	/**
	 * Sets both the Mixpanel distinct id and the people identity to the code. Push handling is set
	 * up only for a non-null code, while logout passes null.
	 */
	private void identify(final String trackingCode)
	{
		mMixPanelApi.identify(trackingCode);

		final MixpanelAPI.People people = mMixPanelApi.getPeople();
		people.identify(trackingCode);

		if (null != trackingCode) {
			people.initPushHandling("YOUR_GCM_SENDER_ID");
		}
	}

	private JSONObject makePeoplePropertiesFromSuperProperties(final JSONObject superProperties, final String personId)
			throws JSONException
	{
		// Copied through its string form, so later changes do not touch the super properties. The
		// person id moves from mp_name_tag to $last_name, and device capabilities are added.
		final JSONObject peopleProperties = new JSONObject(superProperties.toString());
		peopleProperties.put("$last_name", personId);
		peopleProperties.remove("mp_name_tag");

		peopleProperties.put("Google Play Services version", PlayServiceApi.getPlayServicesVersion(mContext));

		final String openGlVersion = PlatformUtils.getSupportedOpenGlVersion(mContext);
		peopleProperties.put("Supported OpenGL version", TextUtils.isEmpty(openGlVersion) ? "unknown" : openGlVersion);
		peopleProperties.put("Installed on SD Card", PlatformUtils.isAppInstalledOnSdCard(mContext));

		return peopleProperties;
	}

	/**
	 * Registers the session source and module source on every call. The referrer is unregistered
	 * when empty, so a stale value from an earlier session does not persist.
	 */
	public void registerSessionSuperProperties()
	{
		// Without a token there is no Mixpanel API to register with.
		if (null == mMixPanelApi) {
			return;
		}
		mMixPanelApi.registerSuperProperties(createProperty("Session Source", getSessionSource()));
		mMixPanelApi.registerSuperProperties(createProperty("Session module source", getSessionModuleSource()));
		if (TextUtils.isEmpty(getSessionReferrer())) {
			mMixPanelApi.unregisterSuperProperty("Session Referrer");
		} else {
			mMixPanelApi.registerSuperProperties(createProperty("Session Referrer", getSessionReferrer()));
		}
	}

	@Override
	public void onSessionLoginStarted()
	{
	}

	@Override
	public void onSessionLoginFinished()
	{
		// Super properties are cleared, then rebuilt for the signed-in user. If tracking ends up
		// off, only the session properties are registered and an empty people object is set.
		mMixPanelApi.clearSuperProperties();

		final JSONObject properties = new JSONObject();
		JSONObject peopleProperties = new JSONObject();
		try {
			// The tracking code is resolved and identified before mIsTracked is recomputed.
			// restoreReferralProperties therefore runs with the tracking value from before login.
			resolveTrackingCode();
			final String currentTrackingCode = getLocalTrackingId();

			identify(currentTrackingCode);
			restoreReferralProperties();

			mIsTracked = !TextUtils.isEmpty(SessionController.getInstance().getTrackingCode());

			if (shouldTrackInProduction()) {
				setClientIdForOtherSdks(currentTrackingCode);

				// Current user
				final String personId = SessionController.getInstance().getPersonId();
				properties.put("Version", "6.2.0.0");
				properties.put("Status", "User");
				properties.put("mp_name_tag", personId);
				properties.put("App Name", mAppName);
				properties.put("Device", mContext.getResources().getBoolean(R.bool.is_tablet) ? "Android Tablet" : "Android Phone");

				peopleProperties = makePeoplePropertiesFromSuperProperties(properties, personId);

				new StringBuilder("Current Tracking Code: ").append(currentTrackingCode);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		mMixPanelApi.registerSuperProperties(properties);
		registerSessionSuperProperties();

		mMixPanelApi.getPeople().set(peopleProperties);

		// Re-registers the listener under the new tracking state. When tracking became off, both
		// calls return early and the listening flag keeps its old value.
		removeMixpanelUpdatesReceivedListener();
		addMixpanelUpdatesReceivedListener();
	}

	private void addMixpanelUpdatesReceivedListener()
	{
		// Does nothing unless tracking is on, and otherwise adds the listener only once per
		// mIsListeningToExperiment cycle.
		if (!shouldTrackInProduction()) {
			return;
		}
		if (!mIsListeningToExperiment) {
			final MixpanelAPI.People people = mMixPanelApi.getPeople();
			if (null != people) {
				people.addOnMixpanelUpdatesReceivedListener(this);
				// Queued data is flushed right after the listener is added.
				flush();
			}
			mIsListeningToExperiment = true;
		}
	}

	private void removeMixpanelUpdatesReceivedListener()
	{
		if (!shouldTrackInProduction()) {
			return;
		}
		if (mIsListeningToExperiment) {
			final MixpanelAPI.People people = mMixPanelApi.getPeople();
			if (null != people) {
				people.removeOnMixpanelUpdatesReceivedListener(this);
			}
			mIsListeningToExperiment = false;
		}
	}

	@Override
	public void onMixpanelUpdatesReceived()
	{
		// Joins any available experiment, then reads the place-order tweak after 1000 ms on the
		// handler's thread. A non-empty value is registered, and an empty one unregisters the
		// property.
		if (!shouldTrackInProduction()) {
			return;
		}

		mMixPanelApi.getPeople().joinExperimentIfAvailable();

		mUpdateListenerHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(sTweakPlaceOrderButton.get())) {
					registerPlaceOrderButtonProperties(sTweakPlaceOrderButton.get());
				} else
				{
					unregisterPlaceOrderButtonProperties();
				}
			}
		}, 1000L);
	}

	/**
	 * A null or empty value is stored as "", both as a super property and on the people profile.
	 * JSON errors are ignored.
	 */
	public void registerOnboardingFlowProperties(final String value)
	{
		final boolean track = shouldTrackInProduction();
		try {
			if (track) {
				final JSONObject containers = new JSONObject();
				containers.put("Test: Onboarding", TextUtils.isEmpty(value) ? "" : value);
				mMixPanelApi.registerSuperProperties(containers);
				mMixPanelApi.getPeople().set(containers);
			}
		} catch (final JSONException e) {
		}
	}

	/**
	 * Removes the same key from the super properties and from the people profile, only when
	 * tracking is on.
	 */
	public void unregisterOnboardingFlowProperties()
	{
		if (shouldTrackInProduction()) {
			mMixPanelApi.unregisterSuperProperty("Test: Onboarding");
			mMixPanelApi.getPeople().unset("Test: Onboarding");
		}
	}

	public void registerPlaceOrderButtonProperties(final String value)
	{
		final boolean track = shouldTrackInProduction();
		try {
			if (track) {
				final JSONObject containers = new JSONObject();
				containers.put("Test: Place Order Button", TextUtils.isEmpty(value) ? "" : value);
				mMixPanelApi.registerSuperProperties(containers);
				mMixPanelApi.getPeople().set(containers);
			}
		} catch (final JSONException e) {
		}
	}

	public void unregisterPlaceOrderButtonProperties()
	{
		if (shouldTrackInProduction()) {
			mMixPanelApi.unregisterSuperProperty("Test: Place Order Button");
			mMixPanelApi.getPeople().unset("Test: Place Order Button");
		}
	}

	private void setClientIdForOtherSdks(final String trackingCode)
	{
	}

	public void trackSignUpExternal()
	{
		BranchIoController.getInstance().trackAction("registration");
		FacebookSdkController.getInstance().logEvent("Sign Up");
		FacebookSdkController.getInstance().logEvent("fb_mobile_complete_registration");
		FirebaseSdkController.getInstance();
	}

	/**
	 * Called from startAnalyticsSession when a new session begins for a signed-in user. It
	 * forwards the session to the Facebook SDK with value 1.0.
	 */
	public void trackSessionExternal()
	{
		FacebookSdkController.getInstance().logValueEvent("Session", 1.0);
		FacebookSdkController.getInstance().logValueEvent("fb_mobile_spent_credits", 1.0);
		FirebaseSdkController.getInstance();
	}

	/**
	 * Sends the offer-completed event to the other analytics SDKs, each under its own event name.
	 */
	public void trackOfferCompletedExternal()
	{
		trackEllenoPurchase(AnalyticsConstants.Elleno.Purchase.OFFER_COMPLETE_EVENT);
		BranchIoController.getInstance().trackAction("offer-completed");
		FacebookSdkController.getInstance().logValueEvent("Pharmacy lead", 1.0);
		FacebookSdkController.getInstance().logPurchase();
		FirebaseSdkController.getInstance();
	}

	public void trackOfferUnavailableExternal()
	{
		BranchIoController.getInstance().trackAction("offer-unavailable");
	}

	public void trackMedicationAddedExternal()
	{
		trackEllenoPurchase(AnalyticsConstants.Elleno.Purchase.MEDICATION_UPLOAD_EVENT);
		BranchIoController.getInstance().trackAction("med-added");
		FacebookSdkController.getInstance().logValueEvent("Meds", 1.0);
		FacebookSdkController.getInstance().logValueEvent("fb_mobile_add_to_wishlist", 1.0);
		FirebaseSdkController.getInstance();
	}

	public void trackFirstMedicationAddedExternal()
	{
		FacebookSdkController.getInstance().logEvent("Med list");
		FacebookSdkController.getInstance().logEvent("fb_mobile_achievement_unlocked");
		FirebaseSdkController.getInstance();
	}

	public void trackFirstTrackersEventExternal()
	{
		FacebookSdkController.getInstance().logEvent("Trackers User");
	}

	public void trackAdherenceUsedExternal()
	{
		trackEllenoPurchase(AnalyticsConstants.Elleno.Purchase.ADHERENCE_OCCURRENCE);
		BranchIoController.getInstance().trackAction("adherence-occurrence");
		FacebookSdkController.getInstance().logValueEvent("Adherence", 1.0);
		FacebookSdkController.getInstance().logValueEvent("fb_mobile_content_view", 1.0);
		FirebaseSdkController.getInstance();
	}

	public void trackTrackerUsedExternal()
	{
		trackEllenoPurchase(AnalyticsConstants.Elleno.Purchase.TRACKER_OCCURRENCE);
		BranchIoController.getInstance().trackAction("tracker-occurrence");
		FacebookSdkController.getInstance().logValueEvent("Trackers", 1.0);
		FacebookSdkController.getInstance().logValueEvent("fb_mobile_search", 1.0);
		FirebaseSdkController.getInstance();
	}

	public void trackBloodGlucoseTrackedExternal()
	{
		trackEllenoPurchase(AnalyticsConstants.Elleno.Purchase.BLOOD_GLUCOSE_TRACKED);
	}

	public void trackEllenoPurchase(final EllenoTrackingManager.PurchaseEvent ellenoPurchaseEvent)
	{
	}

	/**
	 * Sent directly to Mixpanel under the title "Debug", so it needs tracking and the API but not
	 * an active session. The error message is added only when it is non-empty.
	 */
	public void trackDebugDriversLicenseParse(final boolean isSuccess, final String International,
			final String errorDescription)
	{
		final JSONObject properties = new JSONObject();

		put(properties, "Drivers license parsed", isSuccess);
		put(properties, "Source", International);
		if (!TextUtils.isEmpty(errorDescription)) {
			put(properties, "Error message", errorDescription);
		}
		if (null != mMixPanelApi && shouldTrackInProduction())
		{
			mMixPanelApi.track("Debug", properties);
		}
	}

	@Override
	public void onSessionLoginFailed(final CareDroidException e)
	{
	}

	@Override
	public void onSessionLogoutStarted()
	{
	}

	/**
	 * Flushes first, so queued events leave under the old identity. It then drops super
	 * properties, the beloved scope and the tracking id, re-resolves the code for a visitor and
	 * resets identity with identify(null).
	 */
	@Override
	public void onSessionLogoutFinished()
	{
		flush();
		mMixPanelApi.clearSuperProperties();

		clearScope();

		setLocalTrackingId(null);

		resolveTrackingCode();
		final String currentTrackingCode = getLocalTrackingId();

		restoreReferralProperties();

		// Set after restoreReferralProperties, so that call still uses the value from the
		// signed-in state.
		mIsTracked = true;

		final JSONObject properties = new JSONObject();

		try {
			properties.put("Status", "Visitor");
			properties.put("Version", "6.2.0.0");
			properties.put("App Name", mAppName);
			properties.put("Device", mContext.getResources().getBoolean(R.bool.is_tablet) ? "Android Tablet" : "Android Phone");

			new StringBuilder("Current Tracking Code: ").append(currentTrackingCode);

			identify(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// A fresh start with no stop recorded means the next startAnalyticsSession sees a gap of
		// about 0, and no Session event is sent for the logout.
		updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
		updatePreferences(mPrefs.edit().remove(PREFS_KEY_LAST_ACTIVITY_STOP));

		// mIsTracked is true here, so the listener is removed and the flag is cleared.
		removeMixpanelUpdatesReceivedListener();
	}

	@Override
	public void onSessionFatalFailure(final CareDroidException e)
	{
	}

	@Override
	public void onSessionInvalidated(final CareDroidException e)
	{
	}

	@Override
	public void onSessionLogoutFailed(final CareDroidException e)
	{

	}

	/**
	 * A non-empty tracking code aliases the current id to it and re-resolves it. Beloved-cohort
	 * changes are ignored, and any other action refreshes the referral properties.
	 */
	@Override
	public void onReferralControllerChanged(final String action, final String value)
	{
		if (ReferralController.trackingCodeKey.equals(action)) {
			if (!TextUtils.isEmpty(value)) {
				createAndUpdateDistinctAlias(getLocalTrackingId(), value);
				resolveTrackingCode();
			}
		} else if (!ReferralController.belovedCohortKey.equals(action)) {
			restoreReferralProperties();
		}
	}

	/**
	 * A signed-in session always wins, even when its code is null, which removes the stored id. A
	 * visitor adopts the referral code only when it is non-empty, and otherwise keeps the stored
	 * id.
	 */
	private void resolveTrackingCode()
	{
		final String referralCode = ReferralController.getInstance(mContext).getTrackingCode();
		final String sessionCode = SessionController.getInstance().getTrackingCode();

		if (SessionController.getInstance().hasSession()) {
			setLocalTrackingId(sessionCode);
		} else if (!TextUtils.isEmpty(referralCode)) {
			setLocalTrackingId(referralCode);
		}
	}

	/**
	 * The user cohort comes from the session when signed in and from the referral data otherwise,
	 * and is registered as a super property. utm values go only to the people profile, and empty
	 * values are skipped.
	 */
	private void restoreReferralProperties()
	{
		if (shouldTrackInProduction())
		{
			final ReferralController referralController = ReferralController.getInstance(mContext);
			final JSONObject otherProperties = new JSONObject();
			final JSONObject userContainers = new JSONObject();

			final String sessionCohort = referralController.getSessionCohort();
			final String cohort = referralController.getCohort();
			final String utm_source = referralController.getSource();
			final String utm_medium = referralController.getMedium();
			final String utm_campaign = referralController.getCampaign();

			if (SessionController.getInstance().hasSession()) {
				if (!TextUtils.isEmpty(sessionCohort)) {
					put(userContainers, "User cohort", sessionCohort);
				}
			} else {
				if (!TextUtils.isEmpty(cohort)) {
					put(userContainers, "User cohort", cohort);
				}
			}
			if (!TextUtils.isEmpty(utm_source)) {
				put(otherProperties, "utm_source", utm_source);
			}
			if (!TextUtils.isEmpty(utm_medium)) {
				put(otherProperties, "utm_medium", utm_medium);
			}
			if (!TextUtils.isEmpty(utm_campaign)) {
				put(otherProperties, "utm_campaign", utm_campaign);
			}
			mMixPanelApi.getPeople().set(otherProperties);
			mMixPanelApi.registerSuperProperties(userContainers);
		}
	}

	/**
	 * Sends a $create_alias event linking distinctCode to trackingCode and flushes it at once. It
	 * then identifies with the new code. distinctCode is null when no code was stored.
	 */
	private void createAndUpdateDistinctAlias(final String distinctCode, final String trackingCode)
	{
		final JSONObject properties = new JSONObject();
		put(properties, "distinct_id", distinctCode);
		put(properties, "alias", trackingCode);
		mMixPanelApi.track("$create_alias", properties);
		mMixPanelApi.flush();
		identify(trackingCode);
	}

	public void enterScopeForBeloved(final String beloved_id)
	{
		synchronized (mLock) {
			updateBelovedCohort(beloved_id);
		}
	}

	/**
	 * INVALID_SERVER_ID is passed as the beloved id, so the cohort lookup decides whether "Beloved
	 * cohort" is removed.
	 */
	public void clearScope()
	{
		synchronized (mLock) {
			updateBelovedCohort(BaseCachedModel.INVALID_SERVER_ID);
		}
	}

	/**
	 * An empty cohort unregisters "Beloved cohort", so no cohort from a previous scope lingers. It
	 * does nothing without the API.
	 */
	private void updateBelovedCohort(final String beloved_id)
	{
		if (null != mMixPanelApi) {
			final String cohort = ReferralController.getInstance(mContext).getPersonCohort(beloved_id);
			if (TextUtils.isEmpty(cohort)) {
				mMixPanelApi.unregisterSuperProperty("Beloved cohort");
			} else {
				mMixPanelApi.registerSuperProperties(createProperty("Beloved cohort", cohort));
			}
		}
	}

	private JSONObject createProperty(final String key, final Object value)
	{
		return put(null, key, value);
	}

	/**
	 * Shows a Mixpanel in-app notification only with the API present, a network connection and an
	 * expired snooze. For example, with a 3600 s interval and the last one shown 30 minutes ago,
	 * 1,800,000 ≤ 3,600,000 ms, so nothing is shown.
	 */
	public void showNotification(final Activity activity)
	{
		if (null == mMixPanelApi) {
			return;
		}

		if (!NetworkController.getInstance().isConnected()) {
			return;
		}

		// Defaults to 0, so the first check after install always finds the snooze expired.
		final long lastNotificationMillis = mPrefs.getLong(PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN, 0);
		final long currentTimeMillis = System.currentTimeMillis();
		final boolean hasSnoozeTimeExpired = (currentTimeMillis - lastNotificationMillis) > TimeUnit.SECONDS
				.toMillis(OptionsController.getInstance().getNotificationSnoozeInterval());
		if (hasSnoozeTimeExpired)
		{
			// Display a smart in-app notification, if there is one available.
			final InAppNotification inAppNotification = mMixPanelApi.getPeople().getNotificationIfAvailable();
			if (null != inAppNotification)
			{
				// Remember when the notification was shown, so the next one is snoozed.
				updatePreferences(mPrefs.edit().putLong(PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN, currentTimeMillis));
				mMixPanelApi.getPeople().showGivenNotification(inAppNotification, activity);
			}
		}
	}

	/**
	 * Properties to be added for the Event.
	 */
	public static class Properties
	{
		/**
		 * Each method writes into the JSON of the builder's single Event, and build delegates back
		 * to the builder.
		 */
		private final Event.Builder mEventBuilder;

		public Properties(final Event.Builder eventBuilder)
		{
			mEventBuilder = eventBuilder;
		}

		/**
		 * Errors from JSON put are swallowed by Analytics.put, so a failing key is simply missing.
		 */
		public Properties customProperty(final String key, final Object value)
		{
			Analytics.put(mEventBuilder.mEvent.mProperties, key, value);
			return this;
		}

		public Properties type(final String value)
		{
			return customProperty("Type", value);
		}

		public Properties action(final String value)
		{
			return customProperty("Action", value);
		}

		public Properties view(final String value)
		{
			return customProperty("View", value);
		}

		public Properties name(final String value)
		{
			return customProperty("Name", value);
		}

		public Event build()
		{
			return mEventBuilder.build();
		}
	}

	/**
	 * Represents an item to be tracked as it is expected by mixpanel API.
	 */
	public static class Event
	{
		String mTitle;
		/**
		 * When non-empty, trackEvent(Event) routes through trackEventOnce with this as the infix.
		 */
		String mTrackOnceKey;
		final JSONObject mProperties;

		private Event(final JSONObject properties)
		{
			mProperties = properties;
		}

		public static Builder builder()
		{
			return new Builder();
		}

		/**
		 * Builder for an {@link Event}, optionally tracked only once.
		 */
		public static class Builder
		{
			/**
			 * One Event per builder. build returns this same instance, so properties added after
			 * build still change it.
			 */
			Event mEvent = new Event(new JSONObject());

			public Properties indexViewed()
			{
				mEvent.mTitle = "Index viewed";
				return new Properties(this);
			}

			public Properties featureUsed(final String name)
			{
				mEvent.mTitle = "Feature used";
				final Properties instance = new Properties(this);
				instance.customProperty("Name", name);
				return instance;
			}

			public Properties event(final String title)
			{
				mEvent.mTitle = title;
				return new Properties(this);
			}

			public Builder trackOnce(final String infix)
			{
				mEvent.mTrackOnceKey = infix;
				return this;
			}

			public Event build()
			{
				// A title is required. Calling build before indexViewed, featureUsed or event
				// throws.
				if (TextUtils.isEmpty(mEvent.mTitle)) {
					throw new IllegalStateException("Event must have a title set");
				}
				return mEvent;
			}
		}
	}

	/**
	 * Checks only mIsTracked here. The session and API checks happen in trackEvent(String,
	 * JSONObject), and the lock is re-entered there.
	 */
	public void trackEvent(final Event event)
	{
		synchronized (mLock) {
			if (shouldTrackInProduction()) {
				final String title = event.mTitle;
				final JSONObject properties = event.mProperties;
				if (!TextUtils.isEmpty(event.mTrackOnceKey)) {
					trackEventOnce(event.mTrackOnceKey, title, properties);
				} else {
					trackEvent(title, properties);
				}
			}
		}
	}

	/**
	 * @return values for all the current registered super properties
	 */
	public Map<String, Object> getSuperPropertiesMap()
	{
		// Copies each registered super property into a new map. A key whose value cannot be read
		// is reported and skipped, and the rest are still copied.
		final Map<String, Object> superProperties = new HashMap<String, Object>();
		final JSONObject properties = mMixPanelApi.getSuperProperties();
		if (properties != null) {
			final Iterator<String> keys = properties.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				try {
					final Object value = properties.get(key);
					superProperties.put(key, value);
				} catch (final JSONException e) {
					CareDroidBugReport.reportWithException(TAG, "Failed to add super property with key: " + key, e);
				}
			}
		}
		return superProperties;
	}

}
