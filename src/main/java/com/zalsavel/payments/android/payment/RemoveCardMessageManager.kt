/*
 * Drives the remove-card step after a payment is approved on a reader by answering reader states
 * with RemoveCardCommands. Each registered tag gets its own observer. An approval message leads,
 * for chip payments, to a card status request and otherwise straight to SetCardIsRemoved. A status
 * showing the card still inserted leads to a translated message on the reader. Once that message
 * is shown, SetCardIsRemoved is sent as soon as a state reports the card is no longer inserted.
 * The tag map is guarded by synchronized(this), and each tag can be registered once until it is
 * forgotten.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations

internal class RemoveCardMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // The check and the insert both happen under the lock, so two registrations of one tag
        // cannot both pass; attaching to the reader happens after the lock is released.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(reader, translations).also { observers[tag] = it }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    private class ReaderStateObserver(
        private val reader: Reader,
        private val translations: Translations
    ) {
        private fun onApprovedMessageShown(state: TransactionApprovedMessageState.ApprovedMessageShown) {
            if (state is RemoveCardState.WaitingCardStatus) {
                return
            }

            // Only chip payments check card presence; every other method is treated as if the card
            // were already removed.
            if (state.transactionConfig.method == PaymentMethod.Chip) {
                reader.command(RemoveCardCommand.GetCardStatus(state.transaction.id))
            } else {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }

        private fun onCardStatus(state: RemoveCardState.CardStatus) {
            if (state.stats.cardPresenceState == CardPresenceState.CardInserted) {
                val message = translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.reader_display_purchase_approved
                )
                reader.command(
                    RemoveCardCommand.ShowRemoveCardMessage(
                        transactionId = state.transaction.id,
                        message = message
                    )
                )
            } else {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }

        private fun onRemoveCardMessageShown(state: RemoveCardState.RemoveCardMessageShown) {
            // While the card is still inserted nothing is sent, so SetCardIsRemoved waits for a
            // state whose stats no longer show CardInserted.
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) {
                reader.command(RemoveCardCommand.SetCardIsRemoved(state.transaction.id))
            }
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                // Any other reader state is ignored.
                when (value) {
                    is TransactionApprovedMessageState.ApprovedMessageShown -> onApprovedMessageShown(value)
                    is RemoveCardState.CardStatus -> onCardStatus(value)
                    is RemoveCardState.RemoveCardMessageShown -> onRemoveCardMessageShown(value)
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
