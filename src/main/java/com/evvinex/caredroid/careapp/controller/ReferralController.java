/*
 * Stores referral and attribution strings in a private SharedPreferences file and notifies
 * registered callbacks after each change. Per-person cohorts are held in an in-memory map that the
 * constructor loads from JSON once and that each update writes back as JSON. Every read and write
 * runs under one static lock. Each setter commits the value before calling the callbacks with the
 * changed key and the new value.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ReferralController {

    private static final String TAG = ReferralController.class.getSimpleName();

    /**
     * Preference keys, derived from the class tag and a suffix in the static block below.
     */
    private final static String referralKey;
    private final static String cohortKey;
    private final static String belovedCohortsKey;
    /**
     * Public; this key is only passed to callbacks for per-person cohort changes and is never
     * itself written to preferences.
     */
    public final static String belovedCohortKey;
    private final static String sessionCohortKey;
    /**
     * Public; it matches the key that setTrackingCode passes to callbacks.
     */
    public final static String trackingCodeKey;
    private final static String sourceKey;
    private final static String mediumKey;
    private final static String campaignKey;
    private static final Object lock = new Object();

    private static ReferralController instance;

    private final SharedPreferences preferences;
    private final Set<Callback> callbacks;
    /**
     * Maps person id to cohort; the stored copy under belovedCohortsKey is rewritten from this
     * whole map on every update.
     */
    private CohortMap cohortMap;

    static {
        referralKey = Authorities.keyName(TAG, "referral");
        cohortKey = Authorities.keyName(TAG, "cohort");
        belovedCohortsKey = Authorities.keyName(TAG, "beloved_cohorts");
        belovedCohortKey = Authorities.keyName(TAG, "beloved_cohort");
        sessionCohortKey = Authorities.keyName(TAG, "session_cohort");
        trackingCodeKey = Authorities.keyName(TAG, "tracking_code");
        sourceKey = Authorities.keyName(TAG, "source");
        mediumKey = Authorities.keyName(TAG, "medium");
        campaignKey = Authorities.keyName(TAG, "campaign");
    }

    private static class CohortMap extends HashMap<String, String> {
        /**
         * Captures the generic type, so the stored JSON deserializes into a CohortMap.
         */
        public static final Type type = (new TypeToken<CohortMap>() {
        }).getType();

        private CohortMap() {
        }
    }

    public interface Callback {
        /**
         * key is one of the key constants above. value is the new value, or the person id when a
         * per-person cohort changed.
         */
        void onReferralControllerChanged(String key, String value);
    }


    public static ReferralController getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Keeps the application context, so the singleton does not hold on to an activity.
                instance = new ReferralController(context.getApplicationContext());
            }
            return instance;
        }
    }

    public final void updateCohort(String personId, String cohort) {
        new StringBuilder("updateCohort(): personId = ").append(personId).append(", cohort = ").append(cohort);
        synchronized (lock) {
            // A repeated personId overwrites its earlier cohort before the whole map is saved.
            cohortMap.put(personId, cohort);
            String json = GsonFactory.getCacheFactory().toJson(cohortMap);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(belovedCohortsKey, json);
            editor.commit();
            // Callbacks receive the person id rather than the cohort; getPersonCohort(personId)
            // returns the cohort itself.
            notifyCallbacks(belovedCohortKey, personId);
        }
    }

    public final void updateSessionCohort(String cohort) {
        new StringBuilder("updateSessionCohort(): cohort=").append(cohort);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sessionCohortKey, cohort);
            editor.commit();
            notifyCallbacks(sessionCohortKey, cohort);
        }
    }

    /**
     * Clears per-person and session cohorts, both in memory and in storage, without notifying
     * callbacks. The referral, cohort and other values stay as they are.
     */
    public final void clearCohorts() {
        synchronized (lock) {
            cohortMap.clear();
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(sessionCohortKey);
            editor.remove(belovedCohortsKey);
            editor.commit();
        }
    }

    public final String getPersonCohort(String personId) {
        synchronized (lock) {
            // Served from the in-memory map, so this read does not touch preferences.
            return cohortMap.get(personId);
        }
    }

    public final String getReferral() {
        synchronized (lock) {
            // Each getter returns null when nothing has been stored under its key.
            return preferences.getString(referralKey, null);
        }
    }

    public final void setReferral(String referral) {
        new StringBuilder("setReferral(): referral=").append(referral);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(referralKey, referral);
            // commit writes synchronously, so the value is saved before any callback runs.
            editor.commit();
            notifyCallbacks(referralKey, referral);
        }
    }

    public final String getSessionCohort() {
        synchronized (lock) {
            return preferences.getString(sessionCohortKey, null);
        }
    }

    public final String getCohort() {
        synchronized (lock) {
            return preferences.getString(cohortKey, null);
        }
    }

    public final void setCohort(String cohort) {
        new StringBuilder("setCohort(): cohort=").append(cohort);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(cohortKey, cohort);
            editor.commit();
            notifyCallbacks(cohortKey, cohort);
        }
    }

    public final String getTrackingCode() {
        synchronized (lock) {
            return preferences.getString(trackingCodeKey, null);
        }
    }

    public final void setTrackingCode(String trackingCode) {
        new StringBuilder("setTrackingCode(): trackingCode=").append(trackingCode);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(trackingCodeKey, trackingCode);
            editor.commit();
            notifyCallbacks(trackingCodeKey, trackingCode);
        }
    }

    public final String getSource() {
        synchronized (lock) {
            return preferences.getString(sourceKey, null);
        }
    }

    public final void setSource(String source) {
        new StringBuilder("setSource(): source=").append(source);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sourceKey, source);
            editor.commit();
            notifyCallbacks(sourceKey, source);
        }
    }

    public final String getMedium() {
        synchronized (lock) {
            return preferences.getString(mediumKey, null);
        }
    }

    public final void setMedium(String medium) {
        new StringBuilder("setMedium(): medium=").append(medium);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(mediumKey, medium);
            editor.commit();
            notifyCallbacks(mediumKey, medium);
        }
    }

    public final String getCampaign() {
        synchronized (lock) {
            return preferences.getString(campaignKey, null);
        }
    }

    public final void setCampaign(String campaign) {
        new StringBuilder("setCampaign(): campaign=").append(campaign);
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(campaignKey, campaign);
            editor.commit();
            notifyCallbacks(campaignKey, campaign);
        }
    }

    public final void addCallback(Callback callback) {
        // Backed by a synchronized set, so adding needs no outer lock, and a callback already
        // present is not added twice.
        this.callbacks.add(callback);
    }

    private void notifyCallbacks(String key, String value) {
        // Iterating a synchronized set requires holding its monitor. Callbacks also run while the
        // caller still holds the static lock.
        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                callback.onReferralControllerChanged(key, value);
            }
        }
    }

    private ReferralController(Context context) {
        preferences = context.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.referral", Context.MODE_PRIVATE);
        callbacks = Collections.synchronizedSet(new HashSet<Callback>());
        String json = preferences.getString(belovedCohortsKey, null);
        // Stored cohorts are read only here; if deserializing yields null, a new empty map is used
        // instead.
        cohortMap = (CohortMap) GsonFactory.getCacheFactory().fromJson(json, CohortMap.type);
        if (cohortMap == null) {
            cohortMap = new CohortMap();
        }
    }

}
