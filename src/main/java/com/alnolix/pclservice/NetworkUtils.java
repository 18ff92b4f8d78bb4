/*
 * Answers whether the device has any network, Wi-Fi or mobile connectivity, choosing the query by
 * API level. From API 23 it looks at the transports of the active default network. On API 21 and
 * 22 the Wi-Fi and mobile checks scan every network's NetworkInfo, and below 21 they use the
 * legacy per-type NetworkInfo. Each public method returns false when the connectivity service is
 * unavailable.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

class NetworkUtils {

    /**
     * Gets the network connectivity status.
     *
     * @param context - the application context.
     * @return {@code true} if connected, {@code false} otherwise.
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // On API 23 and later, only the active network's transports count: one of the seven listed
        // is enough, connection state and internet validation are not checked, and an active
        // network with none of them gives false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final NetworkCapabilities capabilities = getNetworkCapabilities(cm);
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN));
        } else {
            // Before API 23 the active network's own connected state decides the answer.
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    /**
     * Gets the Wi-Fi connectivity status.
     *
     * @param context - the application context.
     * @return {@code true} if connected, {@code false} otherwise.
     */
    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final NetworkCapabilities capabilities = getNetworkCapabilities(cm);
            // Only the active network is examined here, so a Wi-Fi link that is up but not the
            // default network reads false, whereas on API 21 and 22 the scan below would find it.
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE));
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return info != null && info.isConnected();
            } else {
                // Scans all networks for a connected one of type TYPE_WIFI.
                return isConnected(cm, ConnectivityManager.TYPE_WIFI);
            }
        }
    }

    /**
     * Gets the mobile network connectivity status.
     *
     * @param context - the application context.
     * @return {@code true} if connected, {@code false} otherwise.
     */
    public static boolean isMobileConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final NetworkCapabilities capabilities = getNetworkCapabilities(cm);
            // As with Wi-Fi, only a cellular transport on the active network counts on API 23 and
            // later; a connected cellular link that is not the default reads false.
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                return info != null && info.isConnected();
            } else {
                return isConnected(cm, ConnectivityManager.TYPE_MOBILE);
            }
        }
    }

    private static NetworkCapabilities getNetworkCapabilities(final ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }

        // Null when no default network exists; getNetworkCapabilities may also return null, and
        // every caller treats both cases as not connected.
        final Network network = cm.getActiveNetwork();

        if (network == null) {
            return null;
        }

        return cm.getNetworkCapabilities(network);
    }

    private static boolean isConnected(final ConnectivityManager cm, final int connectivityNetwork) {
        final Network[] networks = cm.getAllNetworks();
        // Returns true at the first network matching both the requested type and connected state;
        // an empty network array gives false.
        for (final Network network : networks) {
            try {
                // A NullPointerException from one network's lookup is swallowed so that the scan
                // continues with the next network.
                final NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.getType() == connectivityNetwork && info.isConnected()) {
                    return true;
                }
            } catch (final NullPointerException e) {
                // ignore since encountered issue
            }
        }

        return false;
    }
}
