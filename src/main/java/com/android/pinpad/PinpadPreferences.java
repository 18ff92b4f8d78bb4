/*
 * Holds the preference key for the pinpad restart time and its default value of 300; construction
 * always throws.
 */
package com.android.pinpad;

public class PinpadPreferences {

    public static final java.lang.String KEY_PINPAD_RESTART_TIME = "pinpad_restart_time";
    public static final int DEFAULT_PINPAD_RESTART_TIME = 300;

    public PinpadPreferences() {
        throw new RuntimeException("Stub!");
    }
}
