package com.zalsavel.android.sdk.core.requirements

/**
 * What the device must grant before the SDK's payments can run; the order is the order of the
 * prompts.
 */
enum class Requirement {
    /**
     * Matched by name to the fragment arguments and the readers' Requirement, so renaming breaks
     * both.
     */
    Authentication,
    BluetoothPermission,
    BluetoothEnabled,
    FineLocationPermission,
    LocationEnabled
}
