package com.norsarel.orderman.sdk;

/**
 * Device name support.
 */
public class Device
{
    public static final int API_LEVEL = 0;

    /**
     * Returns the name of the current Rubicon terminal.
     *
     * @return the name of the device.
     */
    public static String getName() {
        // Every method here throws RuntimeException, so callers get no name, product id or serial
        // number.
        throw new RuntimeException("stub");
    }

    public static String getProductId() {
        throw new RuntimeException("stub");
    }

    public static String getSerialNumber() {
        throw new RuntimeException("stub");
    }
}
