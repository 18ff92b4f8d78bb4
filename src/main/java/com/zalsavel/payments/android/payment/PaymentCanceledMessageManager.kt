package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

/**
 * After a declined or canceled payment the reader shows a "payment canceled" message for 2 seconds,
 * then the transaction completes.
 */
internal class PaymentCanceledMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(tag, reader, translations, eventsLoop).also { observers[tag] = it }
        }
        observer.register()
    }

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    private class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {
        private val taskTag = "payment_canceled_message_$tag"

        private val readerStateObserver = StateObserver<ReaderState> { value ->
            when (value) {
                is ReaderState.Disconnected, is ReaderState.Sleeping -> eventsLoop.cancel(taskTag)
                is PaymentCanceledMessageState.PaymentCanceledMessageShown ->
                    eventsLoop.schedule(taskTag, 2, TimeUnit.SECONDS) {
                        reader.command(TransactionReaderCommands.Complete(value.transaction.id))
                    }
                is TransactionReaderStates.Declined -> reader.command(
                    PaymentCanceledMessageCommand.ShowPaymentCanceledMessage(
                        value.transaction.id,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_display_payment_canceled)
                    )
                )
            }
        }

        fun register() = reader.state.addObserver(readerStateObserver, eventsLoop)

        fun unregister() = reader.state.removeObserver(readerStateObserver)
    }
}
