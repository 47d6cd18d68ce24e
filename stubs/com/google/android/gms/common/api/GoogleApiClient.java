// Stand-in for Google Play services' GoogleApiClient. There is no Play services app to connect
// to: connect() connects at once and reports onConnected; the APIs work through the platform.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, so onConnectionFailed is never called from here; the real
         * client reports a failed connection to it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
