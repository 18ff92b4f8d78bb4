package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

/**
 * What a card reader is doing, as generic code sees it; each vendor's states implement one of these
 * kinds.
 */
interface ReaderState {

    /**
     * These kinds have no reader info. NotConfigured and Configuring add info only.
     */
    interface Initial : ReaderState
    interface Connecting : ReaderState
    interface Disconnecting : ReaderState
    interface Disconnected : ReaderState
    interface FallingInSleep : ReaderState
    interface Sleeping : ReaderState
    interface WakingUp : ReaderState
    interface Invalid : ReaderState
    interface Unknown : ReaderState

    interface NotConfigured : ReaderState {
        val info: CardReaderInfo
    }

    interface Configuring : ReaderState {
        val info: CardReaderInfo
    }

    /**
     * The kinds below have a configured reader: its info, its stats and its configuration.
     */
    interface Configured : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
        val configuration: ReaderConfiguration
    }

    /**
     * The configured kinds declare info, stats and configuration each on their own, with no common
     * supertype. Generic code must match each kind.
     */
    interface Ready : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
        val configuration: ReaderConfiguration
    }

    interface WaitingForAmount : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
        val configuration: ReaderConfiguration
    }

    interface Updating : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
        val configuration: ReaderConfiguration
    }

    interface InTransaction : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
        val configuration: ReaderConfiguration
    }
}

/**
 * The reader can't be talked to now: not connected yet, connecting, going away or broken. A
 * sleeping reader still counts as online, as it can be woken up.
 */
internal fun ReaderState.isOffline(): Boolean = when (this) {
    is ReaderState.Initial,
    is ReaderState.Connecting,
    is ReaderState.Disconnecting,
    is ReaderState.Disconnected,
    is ReaderState.Invalid,
    is ReaderState.Unknown -> true
    else -> false
}
