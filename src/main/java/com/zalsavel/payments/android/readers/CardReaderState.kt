/*
 * Models a card reader's connection lifecycle as three states, each carrying the reader tag and
 * info. Only Connected also carries battery and software update state.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

sealed class CardReaderState {
    abstract val tag: String
    abstract val info: CardReaderInfo

    /**
     * toString in every state prints only the state name, keeping tag and info out of logs.
     */
    class Disconnected(
        override val tag: String,
        override val info: CardReaderInfo,
        internal val disabled: Boolean = false
    ) : CardReaderState() {
        override fun toString(): String = "Disconnected"
    }

    class Sleeping(
        override val tag: String,
        override val info: CardReaderInfo,
    ) : CardReaderState() {
        override fun toString(): String = "Sleeping"
    }

    class Connected(
        override val tag: String,
        override val info: CardReaderInfo,
        val batteryState: ReaderBatteryState,
        val updateState: ReaderSoftwareUpdateState,
        internal val inTransaction: Boolean = false
    ) : CardReaderState() {
        override fun toString(): String = "Connected"
    }
}
