/*
 * Holds identifying strings for a pinpad device, such as key, application, firmware and loader
 * versions, capabilities and serial numbers, as public final fields set to null.
 */
package com.android.pinpad;

public class Information {
    /**
     * Throws a RuntimeException on every call, and the argument is never stored.
     */
    public Information(String cpuSerialNumber) {
        throw new RuntimeException("Stub!");
    }

    public final String applicationKeysVersion = null;

    public final String applicationName = null;

    public final String applicationVersion = null;

    public final String capabilities = null;

    public final String cpuSerialNumber = null;

    public final String firmwareKeysVersion = null;

    public final String firmwareName = null;

    public final String firmwareVersion = null;

    public final String loaderKeysVersion = null;

    public final String serialNumber = null;
}
