/*
 * Sends an "aborted payment" analytics event when a reader's PIN-entrance state reports the card
 * as not presented. For each registered tag, a ReaderStateObserver subscribes to that reader's
 * state on the events loop and folds each PinEntrance state into its own State. The change
 * callback mutate then builds and dispatches the event payload. The observer map is guarded by a
 * lock on the reporter, while subscribing and unsubscribing happen after the lock is released.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

private const val DOMAIN = "Payments"
private const val SUBDOMAIN = "Card"
private const val PAGE = "Background"
private const val ACTION_REQUESTED_ABORTED_PAYMENT = "AbortedPayment"
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
private const val KEY_PAYMENT_REFERENCE = "reference"
private const val KEY_FAILURE_REASON = "reason"
private const val FAILURE_CARD_NOT_PRESENT = "CardNotPresent"
private const val KEY_PAYMENT_AMOUNT = "amount"
private const val KEY_SDK_VERSION = "sdkVersion"

internal class ReaderTransactionPinEntranceAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    sealed class State {
        object Initial : State()
        class CardNotPresented(val transaction: TransactionInfo) : State()
    }

    class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics
    ) {
        /**
         * mutate is passed as the change callback and receives the previous and new State, so
         * event dispatch is driven only by updates to this state.
         */
        val state = MutableState.create<State>(State.Initial, this::mutate)

        private val readerStateObserver = object : StateObserver<ReaderState?> {
            override fun onNext(s: ReaderState?) {
                // Any other reader state, including null, leaves the state unchanged, so a
                // CardNotPresented value is kept until a later PinEntrance reports another
                // transaction whose card is not presented.
                state.update { current ->
                    when (s) {
                        is TransactionReaderStates.PinEntrance -> s.reduce(current)
                        else -> current
                    }
                }
            }
        }

        private fun dispatch(payload: JSONObject) {
            analytics.dispatch(Gdp.Event(DOMAIN, SUBDOMAIN, PAGE, ACTION_REQUESTED_ABORTED_PAYMENT, payload))
        }

        internal fun mutate(old: State, current: State) {
            // Fires only on the edge into CardNotPresented for a transaction, so repeated PinEntrance
            // updates that still report the card as not presented send one event per transaction.
            if ((old !is State.CardNotPresented || old.transaction.id != (current as? State.CardNotPresented)?.transaction?.id) &&
                (current is State.CardNotPresented)) {
                val json = JSONObject()
                json.put(KEY_PAYMENT_LOCAL_ID, current.transaction.id)
                // putOpt leaves the key out when the reference id is null, while the other fields
                // are always written.
                json.putOpt(KEY_PAYMENT_REFERENCE, current.transaction.reference.id)
                json.put(KEY_PAYMENT_AMOUNT, current.transaction.amount)
                json.put(KEY_FAILURE_REASON, FAILURE_CARD_NOT_PRESENT)
                json.put(KEY_SDK_VERSION, "1.30.1")
                dispatch(json)
            }
        }

        /**
         * For example, NotPresented for transaction A gives CardNotPresented(A), but a present
         * card returns current unchanged rather than going back to Initial.
         */
        fun TransactionReaderStates.PinEntrance.reduce(current: State): State =
            if (stats.cardPresenceState == CardPresenceState.NotPresented)
                State.CardNotPresented(transaction)
            else
                current

        /**
         * Reader state callbacks are delivered on the given loop, so state updates and dispatches
         * happen there.
         */
        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

    /**
     * Keyed by tag, and only accessed inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override
    fun forget(tag: String) {
        // An unknown tag is a no-op because remove returns null, so unregister is skipped.
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override
    fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A duplicate tag throws before any new observer is created, which leaves the existing
            // entry and its subscription untouched.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader, analytics)
                .also {
                    observers[tag] = it
                }
        }.register(eventsLoop)
    }
}
