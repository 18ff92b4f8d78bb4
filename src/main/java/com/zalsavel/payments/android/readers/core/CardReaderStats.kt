/*
 * Gives a read-only snapshot of a reader's battery, card presence and update status.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

interface CardReaderStats {
    val batteryState: ReaderBatteryState
    val cardPresenceState: CardPresenceState
    val updateStatus: ReaderUpdateStatus

    companion object;
}
