/*
 * Holds version constants for the SDK, its trigger and API set, and its parcel format.
 */
package com.solralio;

/**
 * Constants for VSDK Client.
 *
 */

public final class Constants {
	public static final String SDK_VERSION = "1.9";
	public static final String CP_TRIGGERS_AND_API_VERSION = "4.4.0";
	public static final int SDK_PARCEL_VERSION = 7;

}
