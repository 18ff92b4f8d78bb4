/*
 * Shows a thank-you message on a reader once the card is removed, and completes the transaction
 * two seconds after the reader reports that message as shown. Each registered tag gets an observer
 * that translates the message and schedules the Complete command on the shared events loop under a
 * per-reader task tag. It cancels that task if the reader disconnects or sleeps first. The tag map
 * is guarded by synchronized(this) and rejects a second registration of the same tag.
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

internal class ThankYouMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(tag, reader, translations, eventsLoop).also { observers[tag] = it }
        }

        observer.register()
    }

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    private class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {
        // The task name is scoped by reader tag, so tag "r1" gives "thankyou_message_r1"; this
        // lets one reader's cancel leave the pending completions of other readers alone.
        private val taskTag = "thankyou_message_$tag"

        private fun onCardIsRemoved(state: RemoveCardState.CardIsRemoved) {
            val message = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_receipt_thank_you
            )

            reader.command(ThankYouMessageCommand.ShowThankYouMessage(state.transaction.id, message))
        }

        private fun onDisconnected() {
            // Cancelling by tag drops a pending Complete, so nothing is sent to a reader that has
            // disconnected or gone to sleep.
            eventsLoop.cancel(taskTag)
        }

        private fun onShowingThankYouMessage(state: ThankYouMessageState.ThankYouMessageShown) {
            // The transaction id is taken from the shown state at scheduling time, so the delayed
            // command completes that transaction.
            eventsLoop.schedule(taskTag, 2, TimeUnit.SECONDS) {
                reader.command(TransactionReaderCommands.Complete(state.transaction.id))
            }
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                when (value) {
                    is ReaderState.Disconnected,
                    is ReaderState.Sleeping -> onDisconnected()
                    is RemoveCardState.CardIsRemoved -> onCardIsRemoved(value)
                    is ThankYouMessageState.ThankYouMessageShown -> onShowingThankYouMessage(value)
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
