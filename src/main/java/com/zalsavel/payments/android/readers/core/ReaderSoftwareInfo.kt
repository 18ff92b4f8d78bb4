/*
 * Immutable description of a reader's software, firmware and optional Bluetooth versions.
 */
package com.zalsavel.payments.android.readers.core

public data class ReaderSoftwareInfo(
    val softwareVersionCode: Long,
    val softwareVersionName: String,
    val firmwareVersion: String,
    val bluetoothVersion: String? = null
)
