/*
 * Only the context and connection callbacks are kept. addApi and the failure listener are ignored,
 * so onConnectionFailed and onConnectionSuspended are never called. disconnect does nothing,
 * unlike Google Play services, which drop the connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google Play services' GoogleApiClient: the services are these stand-ins, so connecting always succeeds. */
public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) { this.context = context; this.callbacks = callbacks; }

    public Context getContext() { return context; }

    /** Reports onConnected later on the main thread, as a connection does. */
    public void connect() { if (callbacks != null) new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null)); }

    public ConnectionResult blockingConnect() { return new ConnectionResult(ConnectionResult.SUCCESS); }

    public void disconnect() {}

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) { this.context = context; }
        public Builder addApi(Object api, GoogleSignInOptions options) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { this.callbacks = callbacks; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, callbacks); }
    }
}
