package com.norsarel.orderman.sdk.osr;

public final class ConnectionInfo {
    /**
     * The constructor for the {@link ConnectionInfo} object is private, since there
     * is no need for the user of this API to construct it. The object can be
     * retrieved using the {@link OSRAdapter#getConnectionInfo()} method.
     *
     * @hide
     */
    private ConnectionInfo()
    {
        // Every member of this class throws at run time, so a ConnectionInfo can never be created
        // or queried through this code.
        throw new RuntimeException("stub");
    }

    /**
     * Gets the quality of the signal of the communication link. The range of the value is 0% to 100%,
     * in increments of 0.1%.
     *
     * @return Communication link quality in percent.
     */
    public float getLinkQuality()
    {
        // Documented range is 0 to 100 with one decimal step, so callers should not expect finer
        // resolution than 0.1.
        throw new RuntimeException("stub");
    }

    /**
     * Return the current type of channel that the OM device is connected to OSR.
     *
     * @return A {@link Channel} value that represents the currently used channel.
     */
    public Channel getCurrentChannel()
    {
        throw new RuntimeException("stub");
    }

    /**
     * Gets the status of the OSR connection
     *
     * @return The connection status - true if OM device connected to OSR, false otherwise.
     */
    public boolean isConnected()
    {
        throw new RuntimeException("stub");
    }
}
