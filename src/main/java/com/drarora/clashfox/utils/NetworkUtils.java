/*
 * Reports whether the device is online, asking ConnectivityManager for the active network on each
 * call.
 */
package com.drarora.clashfox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
        throw new AssertionError();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean hasConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // A null from getActiveNetworkInfo means no network is active; that case and a missing
        // service both give false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
