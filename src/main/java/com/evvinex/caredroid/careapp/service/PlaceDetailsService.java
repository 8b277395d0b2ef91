/*
 * Fetches details for one place id on the IntentService worker thread and reports progress on the
 * event bus. Each event carries the caller's token, so a listener can match the start, finish and
 * failure events to its own request. The API key comes from AccountServiceHelper. Any exception
 * from the lookup becomes a failed event that carries the wrapped exception.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.api.PlacesApi;

public class PlaceDetailsService extends IntentService
{

    private static String tag = PlaceDetailsService.class.getCanonicalName();

    private static final String placeIdExtra = Authorities.extraName("placeId");
    private static final String tokenExtra = Authorities.extraName("token");

    public PlaceDetailsService()
    {
        super(tag);
    }

    /**
     * Only builds the intent; the caller still has to start it as a service. The token is echoed
     * back in every event for this request.
     */
    public static Intent createIntent(Context context, String placeId, final long token)
    {
        final Intent intent = new Intent(context, PlaceDetailsService.class);
        intent.putExtra(placeIdExtra, placeId);
        intent.putExtra(tokenExtra, token);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A missing token reads as 0, which listeners receive like any other token.
        final long token = intent.getLongExtra(tokenExtra, 0);
        final String placeId = intent.getStringExtra(placeIdExtra);
        final String apiKey = AccountServiceHelper.getApiKey(this);

        try
        {
            EventProvider.getBus().post(PlaceDetailsEvent.start(token));
            PlacesApi placesApi = new PlacesApi();
            PlacesDetailResult result = placesApi.placeDetails(placeId, apiKey);
            EventProvider.getBus().post(PlaceDetailsEvent.finish(token, result));
        }
        catch (Exception e)
        {
            Log.e(tag, "Fatal exception processing Api", e);
            EventProvider.getBus().post(PlaceDetailsEvent.failed(token, CareDroidException.wrap(e)));
        }
    }
}
