package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

/**
 * Loads data from the network through {@link #loadData()}, off the main thread.
 */
public abstract class NetworkLoader<T> extends BaseResultLoader {

    public NetworkLoader(final Context context) {
        super(context, false);
    }

    /** Fetches the data; null when it could not be had. */
    protected abstract T loadData();

    @Override
    LoaderResult load() {
        return new LoaderResult<>(loadData());
    }
}
