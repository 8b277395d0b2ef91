package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A ModuleCiUri is a {@link Uri} that is made valid with our scheme and a formated path which matches
 * our convention:
 * <p/>
 * evvinex://HOST/:PERSON/:MODULE/:ENTITY/:OPTION_A/:OPTION_B
 */
public class ModuleCiUri {

    public static final String SCHEME = "evvinex";
    public static final Uri BASE_URI = new Uri.Builder().scheme(SCHEME).build();
    private static final String TAG = ModuleCiUri.class.getSimpleName();
    public static final int POSITION_PEOPLE_ID = 1;
    public static final int POSITION_ENTITY_ID = 3;
    public static final int POSITION_SUBENTITY_ID = 5;


    private String mFirstSegment;
    private Uri.Builder mBuilder = BASE_URI.buildUpon();

    private ModuleCiUri() {
    }

    /**
     * Creates a new {@link ModuleCiUri} instance
     *
     * @return A new fresh instance of an incoming {@link ModuleCiUri}.
     */
    public static ModuleCiUri newBuilder() {
        return new ModuleCiUri();
    }

    /**
     * Constructs and returns a generic {@link Uri} using the default scheme
     * ("evvinex://").
     *
     * @return A valid {@link ModuleCiUri} that can be compared later on
     */
    public static Uri defaultScheme() {
        return Uri.parse(Constants.URI_SCHEME);
    }

    /**
     * Checks whether a given ciuri is valid or not.
     *
     * @param ciuri {@link ModuleCiUri} to check
     * @return {@code true} if ciuri is valid, otherwise {@code false}
     */
    public static boolean isValid(Uri ciuri) {
        // The null check comes after the Uri.EMPTY identity comparison, which is harmless because
        // that comparison never dereferences. A valid ciuri needs the evvinex scheme and a
        // non-empty host.
        return ciuri != Uri.EMPTY && ciuri != null && TextUtils.equals(ciuri.getScheme(), Constants.SCHEME) && !TextUtils.isEmpty(ciuri.getHost());
    }

    /**
     * Retrieve the personId if present in the {@link ModuleCiUri}.
     *
     * @param ciuri {@link ModuleCiUri} to retrieve the person id from
     * @return the personId if present, {@code null} otherwise
     */
    public static String getPersonId(Uri ciuri) {
        return getSegment(ciuri, POSITION_PEOPLE_ID);
    }

    /**
     * Retrieve the entityId if present in the {@link ModuleCiUri}.
     * This entityId is at the fourth position of segments path.
     *
     * @param ciuri {@link ModuleCiUri} to retrieve the entity id from
     * @return the entityId if present, {@code null} otherwise
     */
    public static String getEntityId(Uri ciuri) {
        return getSegment(ciuri, POSITION_ENTITY_ID);
    }

    /**
     * Retrieve the subentityId if present in the {@link ModuleCiUri}.
     * This subEntityId is at the sixth position of segments path.
     *
     * @param ciuri {@link ModuleCiUri} to retrieve the entity id from
     * @return the subEntityId if present, {@code null} otherwise
     */
    public static String getSubEntityId(Uri ciuri) {
        return getSegment(ciuri, POSITION_SUBENTITY_ID);
    }

    /**
     * Retrieve the segment at the given position if present in the {@link ModuleCiUri}.
     *
     * @param ciuri       {@link ModuleCiUri} to retrieve the segment from
     * @param segmentPath the position to segment
     * @return the segment if present, {@code null} otherwise
     */
    public static String getSegment(Uri ciuri, int segmentPath) {
        try {
            if (segmentPath == 0) {
                return ciuri.getAuthority();
            } else {
                return ciuri.getPathSegments().get(segmentPath - 1);
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to get segment " + segmentPath + " for ciuri: " + ciuri, e);
        }
        return null;
    }

    /**
     * Retrieve a list of utm query parameters
     *
     * @param ciuri {@link ModuleCiUri}
     * @return list of utm query parameters
     */
    public static List<PairCompat<String, String>> getUtmProperties(Uri ciuri) {
        List<PairCompat<String, String>> list = new ArrayList<>();
        if (ciuri == null) {
            return list;
        }
        for (String queryKey : ciuri.getQueryParameterNames()) {
            // Matches "utm_" anywhere in the key, not only as a prefix, so "x_utm_y" also counts;
            // getNonUtmParams uses the same test, so together they split the keys exactly.
            if (queryKey.contains("utm_")) {
                // Only the first value of a repeated key is kept.
                list.add(new PairCompat<>(queryKey, ciuri.getQueryParameter(queryKey)));
            }
        }
        return list;
    }

    /**
     * Retrieve a list of  query parameters that don't have "utm_" prefix
     *
     * @param ciuri {@link ModuleCiUri}
     * @return list of non utm query parameters
     */
    public static List<PairCompat<String, String>> getNonUtmParams(Uri ciuri) {
        List<PairCompat<String, String>> list = new ArrayList<>();
        if (ciuri == null) {
            return list;
        }
        for (String queryKey : ciuri.getQueryParameterNames()) {
            if (!queryKey.contains("utm_")) {
                list.add(new PairCompat<>(queryKey, ciuri.getQueryParameter(queryKey)));
            }
        }
        return list;
    }

    /**
     * Retrieve the generic parameter from the {@link ModuleCiUri}.
     *
     * @param ciuri {@link ModuleCiUri} to retrieve the parameter from
     * @param key   The key we are looking for in query params
     * @return the parameter if found, {@code null} otherwise
     */
    public static String getParameter(Uri ciuri, String key) {
        return isValid(ciuri) ? ciuri.getQueryParameter(key) : null;
    }

    /**
     * The first non-empty segment becomes the authority and later ones become path segments, so
     * the order of calls decides the uri layout. Null or empty segments are skipped, which shifts
     * the positions of everything after them.
     */
    public ModuleCiUri segment(String segment) {
        if (!TextUtils.isEmpty(segment)) {
            if (TextUtils.isEmpty(mFirstSegment)) {
                mFirstSegment = segment;
                mBuilder.authority(mFirstSegment);
            } else {
                mBuilder.appendPath(segment);
            }
        }
        return this;
    }

    public ModuleCiUri withParameter(String key, String value) {
        // Query parameters are appended, so adding the same key twice gives two entries.
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public Uri build() {
        return mBuilder.build();
    }

    public interface Constants {
        String CUR = "cur";
        String SCHEME = "evvinex";
        String WILDCARD_TEXT = "*";
        String WILDCARD_NUMBER = "#";
        String URI_SCHEME = SCHEME + "://";
    }
}
