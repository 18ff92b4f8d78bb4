package com.evvador.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the one registered listener (a multipos service) when the network comes or goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot: setting a listener replaces the previous one, and null makes
     * broadcasts do nothing.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;
    private static ConnectivityReceiver registered;

    /**
     * Registers the receiver on the application context once.
     */
    public static void register(Context context) {
        // Registered at most once per process. The application context keeps the receiver beyond
        // the caller's lifetime.
        if (registered == null) {
            registered = new ConnectivityReceiver();
            context.getApplicationContext().registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, or no active network, counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
