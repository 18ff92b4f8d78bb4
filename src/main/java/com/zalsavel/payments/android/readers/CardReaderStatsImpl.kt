/*
 * Immutable holder for card presence, battery and update status. The create and copy helpers in
 * ReaderInfo.kt produce every instance shown here.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

class CardReaderStatsImpl(
    override val cardPresenceState: CardPresenceState,
    override val batteryState: ReaderBatteryState,
    override val updateStatus: ReaderUpdateStatus
) : CardReaderStats
