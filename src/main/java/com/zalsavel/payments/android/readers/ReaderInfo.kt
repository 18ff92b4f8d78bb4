/*
 * Helpers for building CardReaderStats, each returning a new CardReaderStatsImpl. A factory fills
 * in defaults. One copy replaces whole fields, and another rebuilds only the battery state from a
 * charging flag and a level.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

/**
 * Each parameter defaults to the receiver's own value, so any field left out is carried over
 * unchanged.
 */
internal fun CardReaderStats.copy(
    cardPresenceState: CardPresenceState = this.cardPresenceState,
    updateStatus: ReaderUpdateStatus = this.updateStatus,
    batteryState: ReaderBatteryState = this.batteryState,
): CardReaderStats = CardReaderStatsImpl(
    cardPresenceState = cardPresenceState,
    batteryState = batteryState,
    updateStatus = updateStatus,
)

/**
 * With no arguments this describes a reader whose card presence and battery are not yet known.
 */
internal fun CardReaderStats.Companion.create(
    cardPresenceState: CardPresenceState = CardPresenceState.Unknown,
    batteryState: ReaderBatteryState = ReaderBatteryState.Unknown,
    updateStatus: ReaderUpdateStatus = ReaderUpdateStatus.UpToDate,
): CardReaderStats = CardReaderStatsImpl(
    cardPresenceState = cardPresenceState,
    batteryState = batteryState,
    updateStatus = updateStatus
)

// -1 when the battery level is not known
private fun ReaderBatteryState.toCurrentLevel(): Int = when (this) {
    is ReaderBatteryState.NotCharging -> level
    is ReaderBatteryState.Charging -> level
    is ReaderBatteryState.Unknown -> -1
}

/**
 * Rebuilds the battery through ReaderBatteryState.create while keeping presence and update status.
 * For example, Charging at level 40 with copy(isCharging = false) gives create(false, 40). An
 * Unknown battery passes isCharging false and level -1.
 */
internal fun CardReaderStats.copy(
    isCharging: Boolean = batteryState is ReaderBatteryState.Charging,
    batteryLevel: Int = batteryState.toCurrentLevel()
): CardReaderStats = CardReaderStatsImpl(
    cardPresenceState = cardPresenceState,
    batteryState = ReaderBatteryState.create(isCharging, batteryLevel),
    updateStatus = updateStatus,
)
