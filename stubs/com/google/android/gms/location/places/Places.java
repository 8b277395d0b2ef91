// Stand-in for Google Play Services' Places (not served by any registry). Google's places server
// is not reachable here: the stand-in geo data API finds no places and no predictions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class Places {
    /** The geo data API. */
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    /** The place detection API. */
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    /** Geo data calls. */
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    public static final class GeoDataApi {
        GeoDataApi() {
        }

        /** Looks up places by id. */
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<>(new PlaceBuffer(new Status(PlacesStatusCodes.SUCCESS),
                    Collections.<Place>emptyList()));
        }

        /** Autocomplete predictions for a query within the bounds. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                LatLngBounds bounds, Object filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(PlacesStatusCodes.SUCCESS), Collections.<AutocompletePrediction>emptyList()));
        }
    }
}
