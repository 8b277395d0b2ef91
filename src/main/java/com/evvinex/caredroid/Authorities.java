package com.evvinex.caredroid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the app's namespaced names (keys, extras, actions, states, tags) and its process-unique
 * integer ids (loaders, request codes, notifications, cards) from an owner tag and a local name.
 * <p/>
 * Names are "{@value #PREFIX}.&lt;tag&gt;.&lt;name&gt;". An id is handed out once per distinct
 * (kind, tag, name) and returned again for the same triple, so constants computed twice agree;
 * ids are small positive numbers, which keeps request codes within the 16 bits that fragments allow.
 */
public final class Authorities {

    /**
     * Every name this class builds starts with this, so changing it changes every key, extra,
     * action and tag at once.
     */
    public static final String PREFIX = "com.evvinex.caredroid.careapp";

    /**
     * Starts at 1, so ids are positive and 0 is never handed out; each call to nextId takes the
     * next number.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    /**
     * Maps a full namespaced name to its id. It is a plain HashMap, so it is only read or written
     * while holding its own lock in buildId.
     */
    private static final Map<String, Integer> sIds = new HashMap<>();

    private Authorities() {
    }

    // ------------------------------------------------------------------------
    // NAMES
    // ------------------------------------------------------------------------

    public static String buildKey(final String tag, final String name) {
        // For example, buildKey("a", "b") gives "com.evvinex.caredroid.careapp.a.b". Dots are not
        // escaped, so ("a.b", "c") and ("a", "b.c") give the same name.
        return PREFIX + "." + tag + "." + name;
    }

    public static String buildKey(final String name) {
        return PREFIX + "." + name;
    }

    public static String keyName(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String makeKey(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String generateKey(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String createKey(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String buildArgumentKey(final String tag, final String name) {
        return buildKey(tag, "argument." + name);
    }

    public static String stateName(final String tag, final String name) {
        return buildKey(tag, "state." + name);
    }

    public static String tagName(final String tag, final String name) {
        return buildKey(tag, "tag." + name);
    }

    public static String generateTag(final String tag, final String name) {
        return tagName(tag, name);
    }

    public static String tokenName(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String createName(final String tag, final String name) {
        return buildKey(tag, name);
    }

    public static String extraName(final String name) {
        return buildKey("extra." + name);
    }

    public static String createExtraKey(final String name) {
        return extraName(name);
    }

    public static String makeParameter(final String name) {
        return buildKey("parameter." + name);
    }

    public static String actionName(final String name) {
        return buildKey("action." + name);
    }

    public static String makeAction(final String name) {
        return actionName(name);
    }

    // ------------------------------------------------------------------------
    // IDS
    // ------------------------------------------------------------------------

    /**
     * A new id, distinct from every other id of this class in the process.
     */
    public static int nextId() {
        // This does not go through sIds, so it is never reused for a (tag, name). It draws from
        // the same counter as buildId, so the two never collide.
        return sNextId.getAndIncrement();
    }

    public static int generateId() {
        return nextId();
    }

    /**
     * The id of (tag, name): new the first time, the same one afterwards.
     */
    public static int buildId(final String tag, final String name) {
        // The kind is carried as a prefix on the name. The same name under loader, request and
        // notification gets three different ids.
        final String key = buildKey(tag, name);
        // The lookup and the insert sit under one lock, so two threads asking for the same name
        // get the same id.
        synchronized (sIds) {
            Integer id = sIds.get(key);
            if (id == null) {
                id = nextId();
                sIds.put(key, id);
            }
            return id;
        }
    }

    public static int loaderId(final String tag, final String name) {
        // loaderId("x", "list") keys on "com.evvinex.caredroid.careapp.x.loader.list".
        return buildId(tag, "loader." + name);
    }

    public static int generateLoaderId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int makeLoaderId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int buildLoaderId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    /**
     * Unlike the no-argument generateId, this returns the stable loader id for (tag, name), not a
     * fresh one.
     */
    public static int generateId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int makeId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int createId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int createIntId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    /**
     * This is the loader id widened to long.
     */
    public static long buildUniqueId(final String tag, final String name) {
        return loaderId(tag, name);
    }

    public static int intentCode(final String tag, final String name) {
        return buildId(tag, "request." + name);
    }

    public static int createRequestCode(final String tag, final String name) {
        return intentCode(tag, name);
    }

    public static int buildRequestCode(final String tag, final String name) {
        return intentCode(tag, name);
    }

    public static int notificationId(final String tag, final String name) {
        return buildId(tag, "notification." + name);
    }
}
