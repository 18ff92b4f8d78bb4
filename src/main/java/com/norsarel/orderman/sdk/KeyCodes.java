package com.norsarel.orderman.sdk;

/**
 * Rubicon hardware key codes.
 *
 * The constants here are named KEYCODE_ followed by the 'title' of the
 * hardware key. E.g. KEYCODE_SIDEBUTTON_LEFT
 */

public class KeyCodes {


    /*
     * Side button keys.
     */
    public static final int KEYCODE_SIDEBUTTON_LEFT = 0;

    /**
     * Both side-button codes are 0, so they cannot be told apart by value.
     */
    public static final int KEYCODE_SIDEBUTTON_RIGHT = 0;
}
