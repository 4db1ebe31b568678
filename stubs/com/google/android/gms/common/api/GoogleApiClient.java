// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base), of which the
// app uses only the connection-failure callback type.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
