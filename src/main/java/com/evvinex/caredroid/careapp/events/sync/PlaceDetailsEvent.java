/*
 * Carries the state of a place-detail lookup keyed by a caller-chosen token, as an event built
 * only by the static factories. Only finish stores a PlacesDetailResult; start, progress and
 * failed leave it null. Subscribers match the event to their request with getToken and read the
 * place data with getResult.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.squareup.otto.Produce;

public class PlaceDetailsEvent {

    private long token;
    private int progress;
    private boolean syncing;
    private PlacesDetailResult result;

    private PlaceDetailsEvent(long token, int progress, CareDroidException result, boolean syncing, PlacesDetailResult placesDetailResult) {
        this.token = token;
        this.progress = progress;
        this.syncing = syncing;
        this.result = placesDetailResult;
    }

    @Produce
    public static PlaceDetailsEvent start(long token) {
        return new PlaceDetailsEvent(token, 0, null, true, null);
    }

    @Produce
    public static PlaceDetailsEvent finish(long token, PlacesDetailResult result) {
        return new PlaceDetailsEvent(token, 100, null, false, result);
    }

    @Produce
    public static PlaceDetailsEvent progress(long token, int progress) {
        return new PlaceDetailsEvent(token, progress, null, true, null);
    }

    /**
     * Reports progress 100 and syncing false, the same as finish. A subscriber therefore separates
     * the two by getResult: null here, and the lookup data there when finish was given some.
     */
    @Produce
    public static PlaceDetailsEvent failed(long token, CareDroidException result) {
        return new PlaceDetailsEvent(token, 100, result, false, null);
    }

    public final long getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PlaceDetailsEvent{" +
                ", mProgress=" + progress +
                ", mIsSyncing=" + syncing +
                ", mProgress=" + progress +
                ", mToken=" + token +
                '}';
    }

    public final PlacesDetailResult getResult() {
        return result;
    }
}
