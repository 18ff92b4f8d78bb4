package com.norsarel.orderman.sdk.osr;

/**
 * The {@link OSRAdapter} class exposes information about all possible types of the
 * connection from the OM device to OSR.
 * <p/>
 * List of channel types and appropriate connection module that can be presented on OM device<br/>
 * (some of them can be disabled in current lane configuration):
 * <ul>
 * <li> {@link Channel#LOCAL_802_11x} - WiFi
 * module
 * <li> {@link Channel#CELLULAR_DATA} - cellular
 * module
 * </ul>
 * <p/>
 * There are three ways how to notify current connection info changes on these
 * modules:
 * <ul>
 * <li> non-blocking periodic update of OSR connection information,
 * <li> blocking direct request to get current OSR connection information,
 * <li> listening of OSR connection information change event through a
 * {@link ConnectionInfoListener} callback.
 * </ul>
 */
public final class OSRAdapter {

    /**
     * This intent action is used to notify the current connection information of
     * OSR.
     *
     * @see #getDefaultAdapter()
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String ACTION_OSR_CONNECTION_INFO_CHANGED = "com.norsarel.orderman.sdk.ACTION_OSR_CONNECTION_INFO_CHANGED";

    /**
     * The constructor for the {@link OSRAdapter} object is private, since there is
     * no need for the user of this API to construct it. The object can be
     * retrieved using the {@link OSRAdapter#getDefaultAdapter()} method.
     *
     * @hide
     */
    private OSRAdapter()
    {
        // Construction always throws, so the only intended route to an adapter is
        // getDefaultAdapter.
        throw new RuntimeException("stub");
    }

    /**
     * Get a handle to the default OSR adapter, allowing interaction with this device's OSR
     * connection. Only one Adapter is supported at a time.
     *
     * @return an Adapter
     */
    public static final OSRAdapter getDefaultAdapter()
    {
        // Documented as the single adapter instance; as written, every call throws instead of
        // returning one.
        throw new RuntimeException("stub");
    }

    /**
     * Gets the channels over which the OM device can connect to OSR.
     */
    @SuppressWarnings("unused")
    public Channel[] getChannels()
    {
        // Each channel listed here is one of the Channel values, and some may be disabled by the
        // lane configuration.
        throw new RuntimeException("stub");
    }

    /**
     * Gets the current OSR connection information.
     *
     * @return The static reference of {@link ConnectionInfo} object for current OSR
     * connection.
     */
    public ConnectionInfo getConnectionInfo()
    {
        // Documented as returning a shared reference, so callers should read fresh values from it
        // rather than keep a snapshot of their own.
        throw new RuntimeException("stub");
    }
}
