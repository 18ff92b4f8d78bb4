/*
 * Declares three interface-name constants, all null. The constructor throws RuntimeException on
 * every call.
 */
package com.norsarel.orderman.sdk;

/**
 * Device network interfaces support.
 */
public class DeviceNetworkInterface
{
    public final static String INTERFACE_WIFI = null;
    public final static String INTERFACE_ETHERNET = null;
    public final static String INTERFACE_OSR = null;

    public DeviceNetworkInterface() {
        throw new RuntimeException("stub");
    }
}
