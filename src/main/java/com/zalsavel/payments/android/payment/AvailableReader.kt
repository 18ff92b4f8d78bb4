package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

/**
 * Card reader available for payments.
 */
class AvailableReader internal constructor(
    /** Reader tag */
    val tag: String,
    /** Reader information */
    val info: CardReaderInfo,
    /** Actual battery state */
    val batteryState: ReaderBatteryState,
    /** Flag indicating is reader is connected or not */
    val isOnline: Boolean,
    internal val reader: Reader)
