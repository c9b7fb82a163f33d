/*
 * Lazily created singleton that answers connectivity questions from ConnectivityManager's active
 * network. It keeps no state, so every call asks the system again.
 */
package org.jz.virtual.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static NetworkChecker instance;

    public static NetworkChecker getInstance() {
        if (instance == null) {
            instance = new NetworkChecker();
        }
        return instance;
    }

    /**
     * Null when the device has no default network.
     */
    private NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network counts as unavailable.
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected(Context context) {
        // Asks the system twice; wifi needs a connected active network whose type is TYPE_WIFI.
        return isNetworkAvailable(context) && getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The active network's ConnectivityManager type (1 is wifi), -1 when there is none.
     */
    public int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }
}
