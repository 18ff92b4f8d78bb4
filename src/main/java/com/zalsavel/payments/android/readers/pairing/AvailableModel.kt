/*
 * Pairs a reader model with the devices detected for it.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

class AvailableModel internal constructor(
    val readerModel: ReaderModel,
    val detected: List<Device>
)
