package com.alnolix.sdk.barcodereader.constants;

/**
 * This class contains constants to define the camera type that can be used.
 */
public final class CameraTypes {

    /**
     * Value parameter to give access to back camera of the device.
     */
    public static final int BACK = 0;

    /**
     * Value parameter to give access to front camera of the device.
     */
    public static final int FRONT = 1;

    /**
     * Value parameter to give access to external camera of the device.
     */
    public static final int EXTERNAL = 2;

    /**
     * Constants holder; it is never instantiated.
     */
    private CameraTypes() {
        super();
    }
}
