/*
 * Immutable description of one scanned reader, including its signal strength and power state.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderColor

class Device constructor(
    val name: String,
    val color: ReaderColor,
    val code: String,
    val address: String,
    val rssi: Short,
    val isPowerOn: Boolean
)
