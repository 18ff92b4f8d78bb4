/*
 * Attaches an observer to the state of each Datecs reader and drives a descriptor-fetching
 * sequence by sending reader commands as the state changes. When a reader reports a final amount,
 * the observer looks up a named command list in the configuration and hands it to the reader as a
 * batch, or reports a failure. Each later batch state triggers the next command until there are as
 * many results as commands. The tag map is guarded by the fetcher's monitor, while adding and
 * removing observers on the reader state happens outside the lock.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.DescriptorsFetcher
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

/**
 * Fetches descriptors from Datecs readers.
 */
internal class DatecsDescriptorsFetcher(
        private val translations: Translations,
        private val eventsLoop: EventsLoop
) : DescriptorsFetcher {
    /**
     * Observers keyed by the caller's tag in insertion order; read and written only inside
     * synchronized(this).
     */
    private val observers = LinkedHashMap<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // Only the map removal runs under the lock; unregistering from the reader state happens
        // after the lock is released. An unknown tag yields null, so nothing is unregistered.
        synchronized(this) {
            observers.remove(tag)
        }?.also {
            it.unregister()
        }
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other reader models are skipped without creating an entry, so a later forget for that
        // tag does nothing.
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) return

        synchronized(this) {
            if (observers.containsKey(tag)) {
                // Registering the same tag twice without a forget in between is treated as an
                // invariant violation.
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            val observer = ReaderStateObserver(reader, translations)

            observers[tag] = observer
            observer
        }.also {
            // Observation starts only after the observer is stored, outside the lock, and its
            // callbacks run on eventsLoop.
            it.register(eventsLoop)
        }
    }

    internal class ReaderStateObserver(
            private val reader: Reader,
            private val translations: Translations
    ) {
        /**
         * Only these two reader states cause work; every other state is ignored.
         */
        private val readerStateObserver = StateObserver<ReaderState> {
            when (it) {
                is TransactionReaderStates.HasFinalAmount -> onHasFinalAmount(it)
                is DatecsDescriptorsFetcherStates.Batch -> onFetchDescriptorsBatch(it)
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onHasFinalAmount(state: TransactionReaderStates.HasFinalAmount) {
            // If the configuration has no "DESCRIPTORS_RESPONSE" entry, the reader is sent Failed
            // with CantFetchDescriptors instead of a batch.
            state.configuration.namedCommands["DESCRIPTORS_RESPONSE"]?.also {
                reader.command(DatecsDescriptorsFetcherCommands.SetBatch(it.commands))
            } ?: reader.command(DatecsDescriptorsFetcherCommands.Failed(TransactionFailureReason.CantFetchDescriptors(translations)))
        }

        private fun onFetchDescriptorsBatch(state: DatecsDescriptorsFetcherStates.Batch) {
            // The number of results collected so far is the index of the next command. For
            // example, 3 commands with 1 result runs commands[1], and 3 results ends with
            // SetHasDescriptors. An empty command list goes straight to SetHasDescriptors with no
            // results.
            val index = state.results.size

            if (index < state.commands.size) {
                reader.command(DatecsDescriptorsFetcherCommands.RunCommand(state.commands[index].builder()))
            } else {
                reader.command(DatecsDescriptorsFetcherCommands.SetHasDescriptors(state.results))
            }
        }
    }
}
