/*
 * Broadcast receiver that, on each broadcast, asks ConnectivityManager whether an active network
 * is connected or connecting and passes the answer to one listener; broadcasts arriving before a
 * listener is set are ignored.
 */
package com.teltario.newaa.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkDetectReceiver extends BroadcastReceiver {
    /**
     * Holds a single listener; setting another replaces it.
     */
    private NetworkStatus networkStatus = null;

    public interface NetworkStatus {
        void isOnline(boolean isOnline);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (networkStatus != null) {
                networkStatus.isOnline(onlineStatus(context));
                // onlineStatus is queried again for the log line, so the logged value can differ
                // from the one reported.
                Log.e("Network Connection", "Online Connect Internet " + onlineStatus(context));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private boolean onlineStatus(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only when a NullPointerException was caught above.
        return false;
    }

    public void setNetworkStatusListener(NetworkStatus listener) {
        networkStatus = listener;
    }
}
