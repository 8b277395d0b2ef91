package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

/**
 * Loads data from the network through {@link #loadData()}, off the main thread.
 */
public abstract class NetworkLoader<T> extends BaseResultLoader {

    public NetworkLoader(final Context context) {
        super(context, false);
    }

    /** Fetches the data; null when it could not be had or the request failed. */
    protected abstract T loadData() throws Exception;

    @Override
    LoaderResult load() {
        try {
            return new LoaderResult<>(loadData());
        } catch (Exception e) {
            return new LoaderResult<>(null);
        }
    }
}
