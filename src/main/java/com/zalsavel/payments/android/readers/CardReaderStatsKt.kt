package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

/**
 * The stats of a reader just configured: no card, battery not read yet, the given update status.
 */
internal fun CardReaderStats.Companion.create(status: ReaderUpdateStatus): CardReaderStats =
    CardReaderStatsImpl(CardPresenceState.NotPresented, ReaderBatteryState.Unknown, status)

internal fun CardReaderStats.copy(
    cardPresenceState: CardPresenceState = this.cardPresenceState,
    batteryState: ReaderBatteryState = this.batteryState,
    updateStatus: ReaderUpdateStatus = this.updateStatus
): CardReaderStats = CardReaderStatsImpl(cardPresenceState, batteryState, updateStatus)
