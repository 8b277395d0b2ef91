/*
 * Keeps per-user tracking preferences in a ModuleLocalSettings store. These are a session counter,
 * a count of recorded tracker events, and, per care plan, a set of hidden trackers, a set of
 * trackers whose prefetch has finished, and a JSON-encoded tracker ordering. Per-plan values live
 * under a fixed prefix followed by the care plan id, so each plan has its own entry. Set reads
 * hand back a fresh HashSet, and each change reads that copy, edits it and writes the whole set
 * back. The constructor arranges for everything to be cleared when logout starts, and the session
 * count decides whether the empty state and the pharmacy banner appear.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.os.Handler;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TrackingLocalSettings extends ModuleLocalSettings {

    public static final String TAG = TrackingLocalSettings.class.getSimpleName();

    /**
     * Highest session count at which the empty state can still show: at a count of 2 it shows
     * unless dismissed, and at 3 it no longer does.
     */
    public static final int SESSION_EMPTY_STATE_THRESHOLD = 2;
    /**
     * From this session count on, the pharmacy banner shows regardless of the empty-state flag.
     */
    public static final int SESSION_PHARMACY_BANNER_THRESHOLD = 3;


    private static final String KEY_SESSION_COUNT = Authorities.keyName(TAG, "sessions");

    /**
     * Prefixes for per-care-plan keys; the trailing dot separates the prefix from the plan id that
     * the key helpers append.
     */
    private static final String KEY_HIDDEN_TRACKERS = Authorities.keyName(TAG, "hidden.");
    private static final String KEY_TRACKER_PREFETCH = Authorities.keyName(TAG, "prefetch.");
    public static final String KEY_ORDER_OF_TRACKERS = Authorities.keyName(TAG, "ordering.");

    private static final String KEY_NUM_TRACKERS_RECORDED = Authorities.keyName(TAG, "numTrackersRecorded");

    /**
     * Pseudo tracker type placed in the hidden set of care plan id -1, so dismissing the empty
     * state reuses the hide/show storage.
     */
    private static final String EMPTY_STATE = Authorities.extraName("empty_state");

    public TrackingLocalSettings(final Context context, final String name) {
        super(context, name);
        // Clear these settings when the session logs out
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SessionController.getInstance().addCallback(new SessionController.CallbackAdapter() {
                    @Override
                    public void onSessionLogoutStarted() {
                        TrackingLocalSettings.this.clear();
                    }
                });
            }
        });

        // Seeds the event counter with 0 only when the key is absent, so an existing count
        // survives the creation of a new instance.
        if (!contains(KEY_NUM_TRACKERS_RECORDED)) {
            putInt(KEY_NUM_TRACKERS_RECORDED, 0);
        }

    }

    /**
     * Each key helper appends the plan id to its prefix; for example, plan 42 gets the prefetch
     * prefix followed by "42".
     */
    private String getPrefetchKey(long carePlanId) {
        return new StringBuilder().append(KEY_TRACKER_PREFETCH).append(carePlanId).toString();
    }

    private String getHideShowKey(long carePlanId) {
        return new StringBuilder().append(KEY_HIDDEN_TRACKERS).append(carePlanId).toString();
    }

    private String getOrderingKey(long carePlanId) {
        return new StringBuilder().append(KEY_ORDER_OF_TRACKERS).append(carePlanId).toString();
    }

    /**
     * If nothing is stored, an empty set is written so the key exists from then on. Otherwise the
     * stored set is copied, so callers edit a separate set rather than the one returned by
     * getStringSet.
     */
    private Set<String> getPrefetchedModules(long carePlanId) {
        Set<String> set = getStringSet(getPrefetchKey(carePlanId));
        if (set == null) {
            set = new HashSet<String>();
            setPrefetchedModules(set, carePlanId);
        } else {
            set = new HashSet<String>(set);
        }
        return set;
    }

    private void setPrefetchedModules(Set<String> modules, long carePlanId) {
        putStringSet(getPrefetchKey(carePlanId), modules);
    }

    public boolean isTrackerPrefetchDone(String type, long carePlanId) {
        final Set<String> prefetchedModules = getPrefetchedModules(carePlanId);
        return prefetchedModules.contains(type);
    }

    /**
     * A read-modify-write: marking a type that is already marked leaves the set unchanged, but the
     * set is still rewritten.
     */
    public void setTrackerPrefetchDone(String type, long carePlanId) {
        final Set<String> prefetchedModules = getPrefetchedModules(carePlanId);
        prefetchedModules.add(type);
        setPrefetchedModules(prefetchedModules, carePlanId);
    }

    public int getSessionCount() {
        return getInt(KEY_SESSION_COUNT);
    }

    public void incrementSessionCount() {
        // Adds one to the stored count; for example, going from 2 to 3 ends the empty state and
        // turns the pharmacy banner on.
        putInt(KEY_SESSION_COUNT, getSessionCount() + 1);
    }

    /**
     * Uses the same lazy create-or-copy pattern as getPrefetchedModules, applied to the
     * hidden-tracker key.
     */
    private Set<String> getHiddenModules(long carePlanId) {
        Set<String> set = getStringSet(getHideShowKey(carePlanId));
        if (set == null) {
            set = new HashSet<String>();
            setHiddenModules(set, carePlanId);
        } else {
            set = new HashSet<String>(set);
        }
        return set;
    }

    private void setHiddenModules(Set<String> modules, long carePlanId) {
        putStringSet(getHideShowKey(carePlanId), modules);
    }

    /**
     * Hiding a type twice, or showing one that was never hidden, only rewrites an unchanged set,
     * because a set ignores duplicates and missing entries.
     */
    public void hide(String type, long carePlanId) {
        final Set<String> hiddenModules = getHiddenModules(carePlanId);
        hiddenModules.add(type);
        setHiddenModules(hiddenModules, carePlanId);
    }

    public void show(String type, long carePlanId) {
        final Set<String> hiddenModules = getHiddenModules(carePlanId);
        hiddenModules.remove(type);
        setHiddenModules(hiddenModules, carePlanId);
    }

    public boolean isHidden(String type, long carePlanId) {
        final Set<String> hiddenModules = getHiddenModules(carePlanId);
        return hiddenModules.contains(type);
    }

    /**
     * Id -1 keeps this flag in its own hidden set, apart from any real plan.
     */
    public void hideEmptyState() {
        hide(EMPTY_STATE, -1);
    }

    public boolean shouldShowEmptyState() {
        // True only when the empty state has not been dismissed and the count is at most 2. For
        // example, a count of 3 turns it off even if it was never dismissed.
        return !isHidden(EMPTY_STATE, -1) && getSessionCount() <= SESSION_EMPTY_STATE_THRESHOLD;
    }

    public boolean shouldShowPharmacyBanner() {
        // For example, a count of 1 with the empty state dismissed still shows the banner, because
        // the second operand is true.
        return getSessionCount() >= SESSION_PHARMACY_BANNER_THRESHOLD || !shouldShowEmptyState();
    }

    /**
     * When parsing yields null, a default is built that maps positions 0, 1, 2 and so on to the
     * registry's trackers in their listed order. That default is stored, so later calls read it
     * back instead of rebuilding it.
     */
    public TrackerOrdering getOrdering(long carePlanId) {
        final String key = getOrderingKey(carePlanId);
        final String json = getString(key);
        TrackerOrdering ordering = GsonFactory.getCacheFactory().fromJson(json, TrackerOrdering.class);
        if (ordering == null) {
            ordering = new TrackerOrdering();
            int i = 0;
            for (final Tracker tracker : TrackingRegistry.getInstance().getAllTrackers()) {
                ordering.put(i++, tracker.getType());
            }

            putString(key, GsonFactory.getCacheFactory().toJson(ordering));
        }
        return ordering;
    }

    public void setOrdering(TrackerOrdering ordering, long carePlanId) {
        // Replaces the whole stored ordering for the plan with the given map, serialized as JSON.
        putString(getOrderingKey(carePlanId), GsonFactory.getCacheFactory().toJson(ordering));
    }

    public void incrementTrackerEventsRecorded(){
        // Adds one to the counter that the constructor seeded with 0.
        final int numRecorded = getNumTrackerEventsRecoded() + 1;
        putInt(KEY_NUM_TRACKERS_RECORDED, numRecorded);
    }

    public int getNumTrackerEventsRecoded(){
        return getInt(KEY_NUM_TRACKERS_RECORDED);
    }

    /**
     * Maps a display position to a tracker type; the named subclass gives the JSON calls a
     * concrete class that carries the Integer and String type arguments.
     */
    public static class TrackerOrdering extends HashMap<Integer, String> {
    }
}
