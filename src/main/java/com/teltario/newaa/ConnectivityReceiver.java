/*
 * Broadcast receiver that, for each broadcast it receives, checks whether the network is connected
 * and forwards that boolean to one listener held in a static field.
 */
package com.teltario.newaa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.newaa.util.Util;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener is shared across the process; setting it replaces the previous one,
     * and null turns broadcasts into no-ops.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            try {
                // Copied to a local so that the null check and the call use the same reference
                // even if the field changes in between.
                ConnectivityReceiverListener listener = connectivityReceiverListener;
                if (listener != null) {
                    listener.onNetworkConnectivityChanged(Util.isNetworkConnected(context));
                }
            } catch (Exception e) {
                // Exceptions from the check or the listener are printed and swallowed, so
                // onReceive always returns normally.
                e.printStackTrace();
            }
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectivityChanged(boolean isConnected);
    }
}
