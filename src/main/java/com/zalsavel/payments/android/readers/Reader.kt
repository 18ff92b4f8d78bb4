/*
 * Builds the Reader that matches a reader model. The two Datecs Bluetooth models wrap a Bluetooth
 * peripheral looked up by tag, and the touch model comes from the touch manager without using tag
 * or info.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV1
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager

internal fun Reader.Companion.create(
    touchManager: DatecsReaderTouchV1Manager,
    bluetooth: Bluetooth,
    tag: String,
    info: CardReaderInfo
): Reader {
    return when (info.model) {
        // V1 gets only the name, while V2 also receives the reader colour.
        ReaderModel.DatecsV1 -> DatecsReaderV1(bluetooth.peripheral(tag, 1), info.name)
        ReaderModel.DatecsV2 -> DatecsReaderV2(
            bluetooth.peripheral(tag, 2),
            info.name,
            info.color
        )
        // Tag and info are ignored here, so which reader is returned is left entirely to the touch
        // manager.
        ReaderModel.DatecsTouchV1 -> touchManager.createReader()
    }
}
