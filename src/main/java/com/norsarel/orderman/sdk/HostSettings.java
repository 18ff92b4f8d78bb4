package com.norsarel.orderman.sdk;

/**
 * Helper class for providing the host that is currently
 * being used by the application.
 */

public final class HostSettings {
    //
    // This action is broadcast whenever the host changes.
    //
    public static final String ACTION_HOST_CHANGED = "com.orderman.rubicon.settings.HOST_CHANGE";

    /**
     * Returns the address of the host that is currently being used
     * to contact server applications.
     *
     * @return host address.
     */
    public static String getHostAddress() {
        // Both getters throw RuntimeException, so code reacting to ACTION_HOST_CHANGED gets no
        // address or port from this class.
        throw new RuntimeException("stub");
    }

    /**
     * Returns the port of the host that is currently being used
     * to contact server applications.
     *
     * @return host port.
     */
    public static int getHostPort() {
        throw new RuntimeException("stub");
    }
}
