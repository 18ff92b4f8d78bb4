/*
 * Declares the per-reader observer that turns a Reader's state stream into a CardReaderState,
 * together with the actions that drive it. Callers send actions through action. StateChanged
 * carries a new ReaderState, Reconnect asks a disconnected reader to connect, and Destroy
 * disconnects the reader and disables it. The factory builds CardReaderStateObserverImpl, which
 * starts observing the reader from its constructor.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter

internal interface CardReaderStateObserver {
    val reader: Reader
    val state: State<CardReaderState>

    fun action(action: Action)

    /**
     * Inputs the observer accepts. StateChanged is built by the observer itself for each
     * ReaderState it receives.
     */
    sealed class Action {
        object Reconnect : Action()
        class StateChanged(val state: ReaderState) : Action()
        object Destroy : Action()
    }

    /**
     * Returns a CardReaderStateObserverImpl. Its constructor has already registered it on
     * reader.state before create returns.
     */
    companion object Factory {
        fun create(
            tag: String,
            info: CardReaderInfo,
            reader: Reader,
            storage: ReadersStorage,
            translations: Translations,
            reporter: ReaderUpdateAnalyticsReporter,
            eventsLoop: EventsLoop,
        ): CardReaderStateObserver {
            return CardReaderStateObserverImpl(
                tag = tag,
                info = info,
                reader = reader,
                storage = storage,
                translations = translations,
                reporter = reporter,
                eventsLoop = eventsLoop,
            )
        }
    }
}
