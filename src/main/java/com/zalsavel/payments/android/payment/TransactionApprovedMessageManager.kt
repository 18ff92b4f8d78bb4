/*
 * Creates one reader-state observer per tag and uses it to drive the approved-message step after a
 * transaction is approved. `register` builds the observer under a lock and then attaches it to the
 * reader's state on the events loop. `forget` removes it under the same lock and detaches it. On
 * approval, the observer tells the reader to complete, to show an approved message, or to mark the
 * message as shown. While the message is showing, a delayed task marks it shown, and a disconnect
 * or sleep cancels that task.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

class TransactionApprovedMessageManager(
        private val translations: Translations,
        private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Keyed by tag and guarded by synchronized(this); the observers' register and unregister calls
     * run outside the lock.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The observer is removed under the lock but unregistered after it, so the lock is held
        // briefly; an unknown tag gives null and nothing is unregistered.
        val removedObserver = synchronized(this) {
            observers.remove(tag)
        }
        removedObserver?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // A duplicate tag fails with AssertionError before any new observer is built, so the
            // existing one stays attached.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, model, reader, translations, eventsLoop).also {
                observers[tag] = it
            }
        }
        observer.register()
    }

    class ReaderStateObserver(
            tag: String,
            private val readerModel: ReaderModel,
            private val reader: Reader,
            private val translations: Translations,
            private val eventsLoop: EventsLoop
    ) {
        /**
         * Built from the tag, so schedule and cancel act on the same pending task for this reader.
         */
        private val taskTag = "completed_message_$tag"

        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Any other state is ignored.
                when (state) {
                    is ReaderState.Disconnected, is ReaderState.Sleeping -> onDisconnected()
                    is TransactionReaderStates.Approved -> onTransactionApproved(state)
                    is TransactionApprovedMessageState.ShowingApprovedMessage -> onShowingApprovedMessage(state)
                }
            }
        }

        private fun onDisconnected() {
            eventsLoop.cancel(taskTag)
        }

        private fun onShowingApprovedMessage(state: TransactionApprovedMessageState.ShowingApprovedMessage) {
            // A DatecsTouchV1 keeps the message up for 2500 ms; every other model keeps it for
            // 1500 ms.
            val duration = when (readerModel) {
                ReaderModel.DatecsTouchV1 -> 2500
                else -> 1500
            }
            eventsLoop.schedule(taskTag, duration.toLong(), TimeUnit.MILLISECONDS) {
                reader.command(TransactionApprovedMessageCommand.SetApprovedMessageShown(state.transaction.id))
            }
        }

        private fun onTransactionApproved(state: TransactionReaderStates.Approved) {
            // Branches are checked in order. A detached transaction is completed directly.
            // Otherwise, contactless or DatecsTouchV1 shows the translated message, and the later
            // ShowingApprovedMessage state schedules its dismissal. Every other case marks the
            // message shown at once.
            when {

                state.isDetachedFromReader -> {
                    reader.command(TransactionReaderCommands.Complete(state.transaction.id))
                }

                state.transactionConfig.method == PaymentMethod.Contactless ||
                        readerModel == ReaderModel.DatecsTouchV1 -> {
                    reader.command(TransactionApprovedMessageCommand.ShowApprovedMessage(state.transaction.id, translations.translate(Translations.LocaleSource.Account, R.string.reader_display_purchase_approved_no_card)))
                }

                else -> {
                    reader.command(TransactionApprovedMessageCommand.SetApprovedMessageShown(state.transaction.id))
                }
            }

        }

        fun register() {
            // State callbacks are delivered on eventsLoop, the same loop that runs the scheduled
            // task.
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
