package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResult;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.model.google.TextSearchResult;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.Locale;

/**
 * Handles calls to google places api server
 */
public class PlacesApi {

    @SuppressWarnings("unused")
    private static String TAG = PlacesApi.class.getSimpleName();

    /**
     * Creates an HttpRequest with the method type and endpoint set up
     * @param endpoint the google places api endpoint string
     * @return HttpRequest for given endpoint
     */
    private static HttpRequest createRequest(final String endpoint) {
        // All Places endpoints share this base; the endpoint name and the json output format are
        // added as path segments after it.
        final String endpointUrl = "https://maps.googleapis.com/maps/api/place";
        final HttpRequest.Builder urlBuilder = HttpRequest.Builder.fromUri(endpointUrl)
                .setMethod(HttpRequest.Method.GET)
                .appendPath(endpoint)
                .appendPath("json")
                .setForceNetwork(true);
        final HttpRequest request = urlBuilder.build();
        // The request goes to a third-party host, so the app's own authorization is switched off
        // for it.
        request.disableAuthorization(true);
        return request;
    }

    /**
     * calls google places api "Text Search" with given input string
     * @param input string to search places api
     * @param apiKey key needed for api requests
     * @return TextSearchResult
     */
    public final TextSearchResult textSearch(String input, String apiKey) throws ClientException, ServerException {
        final PlacesHandler<TextSearchResult> textSearchHandler = new PlacesHandler<TextSearchResult>(TextSearchResult.class);
        final HttpRequest request = createRequest("textsearch");
        request.addQueryParam("key", apiKey);
        request.addQueryParam("query", input);
        request.addQueryParam("types","doctor|pharmacy|health|hospital");
        request.setHandler(textSearchHandler);
        HttpExecutor.requireInstance().execute(request);
        return textSearchHandler.getResult();
    }

    /**
     * For a given place id return place details.
     *
     * @param placeId place id to get additional details about
     * @param apiKey key needed for api requests
     * @return PlacesDetailResult with the place details
     */
    @SuppressWarnings("unchecked")
    public final PlacesDetailResult placeDetails(final String placeId, String apiKey) throws ClientException, ServerException {
        // The result is read back through the request's handler, which here is the same handler
        // object set a few lines below.
        final PlacesHandler<PlacesDetailResult> handler = new PlacesHandler<>(PlacesDetailResult.class);
        final HttpRequest request = createRequest("details");
        request.addQueryParam("key", apiKey);
        request.addQueryParam("placeid", placeId);
        request.setHandler(handler);
        HttpExecutor.requireInstance().execute(request);
        return ((PlacesHandler<PlacesDetailResult>)request.getHandler()).getResult();
    }

    /**
     * calls google places api "Autocomplete" with given input string
     *
     * @param input string to use to get autocomplete from api
     * @param apiKey key needed for api requests
     * @param offset offset sent with the request
     * @return AutocompleteResult
     */
    public final AutocompleteResult autocomplete(final String input,
                                                 final String apiKey,
                                                 final int offset) throws ClientException, ServerException {
        final PlacesHandler<AutocompleteResult> autocompleteHandler = new PlacesHandler<AutocompleteResult>(AutocompleteResult.class);
        final HttpRequest request = createRequest("autocomplete");
        request.addQueryParam("key", apiKey);
        request.addQueryParam("input", input);
        // The caller's offset is sent.
        request.addQueryParam("offset", String.valueOf(offset));
        request.setHandler(autocompleteHandler);
        HttpExecutor.requireInstance().execute(request);
        return autocompleteHandler.getResult();
    }

    /**
     * calls google places api "Autocomplete" with given input string and location info (lat/long)
     *
     * AutocompleteResult will be populated with the results of the google autocomplete api.
     *
     * @param input string to use to get autocomplete from api
     * @param apiKey key needed for api requests
     * @return AutocompleteResult
     */
    public final AutocompleteResult autocompleteWithBias(final String input,
                                                         final String apiKey,
                                                         final int offset,
                                                         final InfoSuggestion locationBias) throws ClientException, ServerException {

        // The built string is never used, so this line has no effect.
        new StringBuilder("autocompleteGet() - locationBias = ").append(locationBias);

        final PlacesHandler<AutocompleteResult> autocompleteWithBiasHandler = new PlacesHandler<AutocompleteResult>(AutocompleteResult.class);
        final HttpRequest request = createRequest("autocomplete");

        request.addQueryParam("key", apiKey);
        request.addQueryParam("input", input);
        // Like autocomplete, this variant sends the caller's offset.
        request.addQueryParam("offset", String.valueOf(offset));

        if (locationBias != null && locationBias.getGeometry() != null) {
            final InfoSuggestion.Geometry geometry = locationBias.getGeometry();
            // Locale.US keeps the decimal point as a dot whatever the device locale. For example,
            // 37.77493 and -122.41942 become "37.775,-122.419".
            final String latLngString = String.format(Locale.US, "%1.3f,%2.3f", geometry.getLatitude(), geometry.getLongitude());
            request.addQueryParam("location", latLngString);
            // Bias is added only when a geometry is present; otherwise the query runs with no
            // location bias.
            request.addQueryParam("radius", Integer.toString(100000)); //Bias within 100km of provided location
        }

        request.setHandler(autocompleteWithBiasHandler);
        HttpExecutor.requireInstance().execute(request);
        return autocompleteWithBiasHandler.getResult();
    }


    /**
     * Internal class to handle all requests to google places api
     * @param <T> the type of returned object this handler expects to get back
     */
    private class PlacesHandler<T> extends BaseJsonHandler {

        private final Class<T> resultClass;
        private T result;

        private PlacesHandler(Class<T> resultClass) {
            this.resultClass = resultClass;
        }

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) {
            // result stays null if the handler is never called, so callers of getResult must allow
            // for a null.
            result = GsonFactory.getCacheFactory().fromJson(response.getCharStream(), resultClass);
        }

        public final T getResult() {
            return result;
        }
    }
}
