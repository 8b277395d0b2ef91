// Stand-in for Google Play Services' GoogleApiClient (not served by any registry): a client of
// the stand-in services in stubs/; connecting succeeds at once and tells the callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        /** Connected. */
        void onConnected(Bundle connectionHint);

        /** Connection suspended. */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;

    GoogleApiClient(List<Api> apis, List<ConnectionCallbacks> callbacks) {
        mApis = apis;
        mCallbacks = callbacks;
    }

    /** Connects. */
    public void connect() {
        // Calls onConnected before connect() returns, unlike Play Services, which connects
        // asynchronously.
        mConnected = true;
        for (ConnectionCallbacks callback : mCallbacks) {
            callback.onConnected(null);
        }
    }

    /** Whether it is connected. */
    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped, so no failure is ever reported.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Builds the client. */
        public GoogleApiClient build() {
            return new GoogleApiClient(mApis, mCallbacks);
        }
    }
}
