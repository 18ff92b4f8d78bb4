/*
 * Watches the state of Datecs readers and answers their card prompts. Each registered reader gets
 * a ReaderStateObserver. When that reader reports a MessageFromReader, the observer writes the
 * matching CardEntryStatus into the transaction and sends ContinueTransaction back to the same
 * reader. register and forget keep one observer per tag in a map that is guarded by a lock on
 * this.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState

class TransactionPaymentMessagesManagerImpl(private val eventsLoop: EventsLoop): TransactionPaymentMessagesManager {

    /**
     * Maps each tag to its observer; all access happens under synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    class ReaderStateObserver(private val reader: Reader, private val eventsLoop: EventsLoop) {
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Only MessageFromReader states are handled; every other reader state is ignored.
                when (state) {
                    is TransactionPaymentMessagesManager.State.MessageFromReader -> onMessageFromReader(state)
                }
            }
        }

        private fun onMessageFromReader(state: TransactionPaymentMessagesManager.State.MessageFromReader) {
            // Each message type maps to exactly one CardEntryStatus, and the TransactionInfo
            // returned by mutate is the one sent back to the reader.
            val info = when (state.message) {
                TransactionPaymentMessagesManager.MessageType.InsertCard -> {
                    state.transaction.mutate(CardEntryStatus.PresentChip)
                }
                TransactionPaymentMessagesManager.MessageType.UseAnotherCard -> {
                    state.transaction.mutate(CardEntryStatus.TryAnotherCard)
                }
                TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired -> {
                    state.transaction.mutate(CardEntryStatus.OnDeviceCVMRequired)
                }
            }

            // Runs on eventsLoop, where the reader state observer was attached.
            reader.command(
                TransactionPaymentMessagesManager.Command.ContinueTransaction(info)
            )
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

    /**
     * Removal happens under the lock and unregister runs after it is released; an unknown tag
     * yields null and nothing is unregistered.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only the three Datecs models are tracked; any other model returns silently without
        // registering.
        when (model) {
            ReaderModel.DatecsTouchV1,
            ReaderModel.DatecsV2,
            ReaderModel.DatecsV1 -> {
            }
            else -> return
        }

        synchronized(this) {
            // A tag can be registered only once; forget must be called before reusing it.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val pipe = ReaderStateObserver(reader, eventsLoop)
            observers[tag] = pipe
            // The block returns the new observer, so register() attaches it after the lock is
            // released.
            pipe
        }.register()
    }
}
