/*
 * Keeps a spoofed location in the private "location_prefs" preferences, as a "lat,lng" string
 * under get_spoofed_lat_lng and a text label under get_spoofed_location. saveNewLatLng writes the
 * format that convertLatLng reads back. If a point is stored, getSpoofedLatLng posts it on the
 * event bus and returns it. If none is stored, it asks PlayServiceApi with the same key and
 * returns null. fetchPlaceDetails passes an autocomplete result's id to PlaceDetailsService.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.placesapi.SpoofedLatLngEvent;
import com.evvinex.caredroid.careapp.model.google.AutocompleteAddress;
import com.evvinex.caredroid.careapp.service.PlaceDetailsService;
import com.evvinex.caredroid.careapp.service.api.PlayServiceApi;
import com.google.android.gms.maps.model.LatLng;

public class PlacesApiUtils {

    private static final String PREFERENCES = "location_prefs";
    private static final String TAG = PlacesApiUtils.class.getSimpleName();
    private static final Object LOCK = new Object();

    /**
     * Filled on the first getSpoofedLatLng call and reused after that. The other methods look the
     * preferences up on each call.
     */
    private static SharedPreferences sPreferences;

    public static void fetchPlaceDetails(Context context, AutocompleteAddress address, long requestId) {
        // A null address or an empty id starts no service. requestId is handed to the intent
        // factory alongside the id.
        if (address != null && !TextUtils.isEmpty(address.getId())) {
            context.startService(PlaceDetailsService.createIntent(context, address.getId(), requestId));
        }
    }

    public static LatLng getSpoofedLatLng(Context context) {
        if (sPreferences == null) {
            sPreferences = getLocationPrefs(context);
        }

        LatLng location = null;
        String latLon = sPreferences.getString("get_spoofed_lat_lng", "");

        // When nothing is stored yet, the request is launched and the caller gets null this time.
        if (TextUtils.isEmpty(latLon)) {
            PlayServiceApi.launch(context, "get_spoofed_lat_lng", null);
        }
        else {
            location = convertLatLng(latLon);
            if (location != null) {
                EventProvider.getBus().post(SpoofedLatLngEvent.withResult(convertLatLng(latLon)));
            }
        }

        return location;
    }

    public static SharedPreferences getLocationPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void clearStoredLocationData(Context context) {
        SharedPreferences.Editor editor = getLocationPrefs(context).edit();
        // commit writes synchronously, unlike the saves below, which use apply. Both keys are
        // removed in one edit.
        editor.remove("get_spoofed_lat_lng")
                .remove("get_spoofed_location").commit();
    }

    public static LatLng getSavedLatLng(Context context) {
        synchronized (LOCK) {
            String latLngString = getLocationPrefs(context).getString(
                    "get_spoofed_lat_lng", "");

            if (!TextUtils.isEmpty(latLngString)) {
                return convertLatLng(latLngString);
            }
        }
        return null;
    }

    public static String getSavedLocation(Context context) {
        synchronized (LOCK) {
            String location = getLocationPrefs(context)
                    .getString("get_spoofed_location", "");

            if (TextUtils.isEmpty(location)) {
                location = null;
            }
            return location;
        }
    }

    private static LatLng convertLatLng(final String value) {
        LatLng latLng = null;
        // Expects "lat,lng". A missing comma or a non-numeric part is reported and gives null; for
        // example, "52.5" fails on the missing second element.
        String[] split = value.split(",");
        try {
            double lat = Double.parseDouble(split[0]);
            double lng = Double.parseDouble(split[1]);
            latLng = new LatLng(lat, lng);
        } catch (Exception e) { // In case anything fails
            CareDroidBugReport.reportWithException(TAG, "Invalid lat long location returned from spoofing: " + value, e);
        }
        return latLng;
    }

    public static void saveNewLatLng(LatLng latLng, Context context) {
        SharedPreferences.Editor editor = getLocationPrefs(context).edit();
        // Stores the point as "latitude,longitude" using Double's string form, for example
        // 52.5,13.4, which convertLatLng splits on the comma.
        editor.putString("get_spoofed_lat_lng", latLng.latitude + "," + latLng.longitude);
        editor.apply();
    }

    public static void saveNewLocation(String location, Context context) {
        SharedPreferences.Editor editor = getLocationPrefs(context).edit();
        editor.putString("get_spoofed_location", location);
        editor.apply();
    }
}
