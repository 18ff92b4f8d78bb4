package com.zalsavel.payments.android.readers.core

/**
 * What the device must grant before readers can be used; the order is the order of the prompts.
 */
enum class Requirement {
    /**
     * Authentication is prompted first; reordering the entries reorders the prompts.
     */
    Authentication,
    BluetoothPermission,
    BluetoothEnabled,
    FineLocationPermission,
    LocationEnabled
}
