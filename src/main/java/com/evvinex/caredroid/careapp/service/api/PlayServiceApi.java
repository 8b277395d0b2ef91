/*
 * Runs Google Play services Places lookups both on demand and as an IntentService driven by action
 * strings. connect2 must run first: it creates the static instance and a GoogleApiClient for the
 * geo data and place detection APIs, and getInstance throws until both exist. launch starts the
 * service with an action and a query. onHandleIntent then either requests autocomplete predictions
 * through the client, or resolves a location through the PlacesApi web service with the fixed
 * query "1" and posts the result on the event bus. fetchPlaces is the blocking lookup; it maps
 * Places status codes to success, analytics tracking or bug reports.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.placesapi.FailedConnection;
import com.evvinex.caredroid.careapp.events.placesapi.SpoofedLatLngEvent;
import com.evvinex.caredroid.careapp.events.placesapi.SpoofedLocationEvent;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResult;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResultList;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceSuggestionList;
import com.evvinex.caredroid.careapp.ui.modules.contactsmap.ContactSuggestionAnalytics;
import com.evvinex.caredroid.careapp.ui.utils.PlacesApiUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.PlacesStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.concurrent.TimeUnit;

public class PlayServiceApi extends IntentService {
    /**
     * The client and instance are static and shared by every caller and by each service run.
     */
    private static GoogleApiClient apiClient;
    private static PlayServiceApi instance;

    static final String TAG = PlayServiceApi.class.getSimpleName();
    /**
     * Covers every latitude and longitude. searchBounds starts at this value and is the bounds
     * passed to autocomplete predictions.
     */
    private static final LatLngBounds WORLD_BOUNDS = new LatLngBounds(
            new LatLng(-90, -180), new LatLng(90, 180));
    private static LatLngBounds searchBounds = WORLD_BOUNDS;
    private static final LatLngBounds SF_BOUNDS = new LatLngBounds(
            new LatLng(37.717381, -122.505235), new LatLng(37.809254, -122.401894));

    /**
     * Connection failures are logged and posted as FailedConnection events so bus subscribers can
     * react.
     */
    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.e(TAG, "onConnectionFailed - error code: " + result.getErrorCode());
            EventProvider.getBus().post(FailedConnection.withResult(result));
        }
    };
    /**
     * These callbacks do nothing; connection state is checked later through isConnected before
     * each request.
     */
    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };

    /**
     * Throws IllegalStateException until connect2 has created both the instance and the client.
     */
    public static synchronized PlayServiceApi getInstance() {
        if(apiClient == null || instance == null){
            throw new IllegalStateException("Must have call PlacesApi.createInstance() before or Google play services may not be enabled.");
        }
        return instance;
    }

    /**
     * Creates the shared instance and connects the Google API client.
     *
     * @param context context used to build the client
     */
    public static void connect2(Context context) {
        // When Play services is not enabled nothing is created, so getInstance keeps throwing.
        // Each enabled call builds and connects a fresh client, while the instance is created only
        // once.
        if(PlatformUtils.isGooglePlayServicesEnabled()) {
            if(instance == null){
                instance = new PlayServiceApi();
            }
            apiClient = new GoogleApiClient.Builder(context)
            .addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API).addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(connectionFailedListener).build();
            apiClient.connect();

        }
    }

    /**
     * Returns the versionCode of the com.google.android.gms package, or 0 if the package is
     * missing or the lookup throws.
     */
    public static int getPlayServicesVersion(Context context) {
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgGmsInfo = pm.getPackageInfo("com.google.android.gms", 0);
            if (pkgGmsInfo != null){
                version = pkgGmsInfo.versionCode;
            }
        } catch (Exception excep) {
            // ignore.
        }
        return version;
    }

    /**
     * The action chooses the branch taken in onHandleIntent, which reads the query back from the
     * "query" extra.
     */
    public static void launch(Context context, String operation, String query) {
        final Intent launchIntent = new Intent(context, PlayServiceApi.class);
        launchIntent.setAction(operation);
        // The query argument is stored as the "query" extra.
        launchIntent.putExtra("query", query);
        context.startService(launchIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public PlayServiceApi() {
        super(TAG);
    }

    /**
     * Must not be called on the UI thread.
     * Retrieves the places identified by the given place ids.
     */
    public PlaceResultList fetchPlaces(final String... placeIds) {
        // The lookup below blocks for up to 60 seconds, so calls on the main thread are rejected.
        if (Looper.myLooper() == Looper.getMainLooper()){
            throw new IllegalStateException("Not allowed to call this method from the UI thread");
        }
        if(!isClientConnected()){
            // When disconnected, returns a list carrying Status(15) without contacting the API.
            return new PlaceResultList(new Status(15));
        }
        PlaceBuffer buffer = Places.GeoDataApi.getPlaceById(apiClient, placeIds).await(60L, TimeUnit.SECONDS);
        boolean successfulFetch = true;
        final Status status = buffer.getStatus();
        new StringBuilder("Google Places API status: ").append(PlacesStatusCodes.getStatusCodeString(status.getStatusCode()));
        // Example: codes 0 and -1 count as success, and the list is built from the buffer's
        // places. 9001 and 9005 are tracked in analytics as usage-limit and rate-limit events. The
        // other listed codes and any unlisted code are sent as bug reports. Every non-success case
        // returns a list that carries only the status.
        switch(status.getStatusCode()) {
            case -1:
            case 0:
                successfulFetch = true;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 9002:
            case 9003:
            case 9004:
            case 9006:
            case 9007:
                successfulFetch = false;
                final String errorInfo = String.format("A generic Google Places API error occurred that was not handled: StatusCode: %d , message: %s", status.getStatusCode(), PlacesStatusCodes.getStatusCodeString(status.getStatusCode()));
                CareDroidBugReport.reportWithException(TAG, errorInfo, new Exception(errorInfo));
                break;
            case 9001:
                successfulFetch = false;
                ContactSuggestionAnalytics.track("GooglePlay Services", "USAGE_LIMIT_EXCEEDED");
                break;
            case 9005:
                successfulFetch = false;
                ContactSuggestionAnalytics.track("GooglePlay Services", "RATE_LIMIT_EXCEEDED");
                break;
            default:
                successfulFetch = false;
                String errorString = "A google Places API status code was not added for: " + status.getStatusCode();
                CareDroidBugReport.reportWithException(TAG, errorString, new Exception(errorString));
                break;
        }

        PlaceResultList placeResultList;
        if(!successfulFetch) {
            buffer.getStatus();
            placeResultList = new PlaceResultList(status);
        } else {
            placeResultList = new PlaceResultList(buffer);
        }
        // The buffer is released on both paths, after the result list has been built from it.
        buffer.release();
        return placeResultList;
    }

    /**
     * Non-blocking variant; when the client is disconnected the callback is never invoked.
     */
    public void fetchPlacesAsync(ResultCallback<PlaceBuffer> callback, final String... placeIds) {
        if(isClientConnected()) {
            Places.GeoDataApi.getPlaceById(apiClient, placeIds).setResultCallback(callback);
        }
    }


    /**
     * Runs the PlacesApi web autocomplete with query "1" and offset 1. Returns the first
     * prediction's description, or an empty string if the call throws, the status is not "OK" or
     * there are no predictions.
     */
    private static String getAddressFromSpoofedLocation(String apiKey) {
        PlacesApi placesApi = new PlacesApi();
        final String query = "1";
        AutocompleteResult result = null;
        try {
            result = placesApi.autocomplete(query, apiKey, 1);
        } catch(Exception e) {
        }

        String spoofedLocation;
        if(result == null ||
           !result.getStatus().equals("OK") ||
           result.getPredictions().size() == 0) {
            String.format("Unable to get get address using spoofed location. Query was: %s", query);
            spoofedLocation = "";
        } else {
            spoofedLocation = result.getPredictions().get(0).getDescription();
        }
        return spoofedLocation;
    }

    /**
     * Makes the same autocomplete call, then resolves the first prediction's id through the
     * blocking fetchPlaces, which is allowed here because it runs on the service worker thread.
     * Returns that place's LatLng, or null if any step yields nothing.
     */
    private LatLng getSpoofedLatLng(String apiKey) {
        PlacesApi placesApi = new PlacesApi();
        final String query = "1";
        AutocompleteResult result = null;
        try {
            result = placesApi.autocomplete(query, apiKey, 1);
        } catch(Exception e) {}

        LatLng spoofedLatLng = null;
        if(result == null ||
           !result.getStatus().equals("OK") ||
           result.getPredictions().size() <= 0) {
            return null;
        } else {
            String placeId = result.getPredictions().get(0).getId();
            PlaceResultList placeResultList = fetchPlaces(placeId);
            if(placeResultList.size() != 0) {
                final StringBuilder latLongBuilder = new StringBuilder();
                latLongBuilder.append("Retrieved new spoofed Lat/Long coordinates: ");
                latLongBuilder.append(placeResultList.get(0).latLng.toString());
                spoofedLatLng = placeResultList.get(0).latLng;
            }
        }
        return spoofedLatLng;
    }

    /**
     * Logs an error when the client is not connected; callers then skip or short-circuit their
     * request.
     */
    private boolean isClientConnected(){
        boolean isConnected = false;
        if(!apiClient.isConnected()){
            Log.e(TAG, "The google api client is not connected, ensure that connect() is called");
        } else{
            isConnected = true;
        }
        return isConnected;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Locks on the service instance while each intent is handled.
        synchronized (this) {
            String apiKey;
            String query;
            boolean validIntent = true;
            // A null intent or an empty action is logged and ignored.
            if(intent == null){
                validIntent = false;
                Log.e(TAG, "Intent was null");
            } else if(TextUtils.isEmpty(intent.getAction())) {
                validIntent = false;
                Log.e(TAG, "Action was not specified");
            }
            if (validIntent) {
                apiKey = AccountServiceHelper.getApiKey(this);
                query = intent.getStringExtra("query");
                switch (intent.getAction()) {
                    case "get_details":
                        throw new IllegalStateException("Not Implemented");
                    // Requests autocomplete predictions for the query within searchBounds
                    // asynchronously. The callback copies them into a PlaceSuggestionList,
                    // releases the prediction buffer, and passes the descriptions array as place
                    // ids to fetchPlacesAsync.
                    case "get_details_directly":
                        if(isClientConnected()) {
                            ResultCallback autocompleteCallback = new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    AutocompletePredictionBuffer autocompleteBuffer = (AutocompletePredictionBuffer) result;
                                    PlaceSuggestionList buffer = new PlaceSuggestionList(autocompleteBuffer);
                                    // The buffer is released only after PlaceSuggestionList has
                                    // been built from it.
                                    autocompleteBuffer.release();
                                    if (buffer.descriptions.length == 0) {
                                        final String log = "getPredictions() did not return any placeIds for: %s";
                                        final String desc = String.format(log, query);
                                    } else {
                                        //Making a separate call using the placeIds retrieved from autocomplete api
                                        fetchPlacesAsync(new ResultCallback() {
                                            @Override
                                            public void onResult(Result result) {
                                                //DO NOT call release() on this buffer!
                                            }
                                        }, buffer.descriptions);
                                    }
                                }
                            };
                            // Connection is checked again just before the asynchronous request is
                            // issued.
                            if(isClientConnected()) {
                                Places.GeoDataApi.getAutocompletePredictions(apiClient, query, searchBounds, null).setResultCallback(autocompleteCallback);
                            }
                        }
                        break;
                    case "get_place_ids":
                        throw new IllegalStateException("Not Implemented");
                    case "get_spoofed_location":
                        // The event is posted even when the lookup failed and the address is an
                        // empty string.
                        final String spoofedLocation =  getInstance().getAddressFromSpoofedLocation(apiKey);
                        EventProvider.getBus().post(SpoofedLocationEvent.withResult(spoofedLocation));
                        break;
                    case "get_spoofed_lat_lng":
                        // The new coordinates are saved and posted only when a LatLng was found; a
                        // failed lookup produces no event.
                        LatLng spoofedLatLng = getInstance().getSpoofedLatLng(apiKey);
                        if(spoofedLatLng != null) {
                            PlacesApiUtils.saveNewLatLng(spoofedLatLng, this);
                            EventProvider.getBus().post(SpoofedLatLngEvent.withResult(spoofedLatLng));
                        }
                        break;
                    // Unknown actions are logged and otherwise ignored.
                    default:
                        Log.e(TAG, "Action has not been defined: " + (intent != null ? intent.getAction() : "null"));
                        break;
                }
            }
        }
    }
}
