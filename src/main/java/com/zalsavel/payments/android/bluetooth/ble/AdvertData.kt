/*
 * Holds the names, service UUIDs and manufacturer data decoded from one advertisement.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.util.SparseArray

import java.util.UUID

internal data class AdvertData(
        val shortName: String?,
        val completeName: String?,
        val services: List<UUID>,
        val manufacturerData: SparseArray<ByteArray>)
