/*
 * Holds the keys that LineDisplay.getProperty accepts for querying display details.
 */
package com.norsarel.platform;

@SuppressWarnings("WeakerAccess")
public class LineDisplayConsts
{
    public enum Property {
        INVALID,
        HARDWARE_CLASS,
        FIRMWARE_PART_NUMBER,
        FIRMWARE_VERSION,
    }
}
