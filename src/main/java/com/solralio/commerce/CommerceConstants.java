/*
 * Defines shared commerce integer codes, including a value for insufficient permissions and three
 * run modes, plus a manifest metadata key name.
 */
package com.solralio.commerce;

/**
 * Class for common Commerce Constants.
 * 
 */
public class CommerceConstants {
    public static final int INSUFFICIENT_PERMISSIONS = -1;
    public static final int MODE_STUBS_DEBUG = 1;
    public static final int MODE_SIMULATOR = 2;
    public static final int MODE_DEVICE = 3;

    public static final String CP_APP_ID_META_DATA_NAME = "com.solralio.commerce.manifest.appid";
}
