/*
 * Dispatches a Gdp analytics event when a registered reader enters online PIN entry for a
 * transaction. The event carries the transaction id, a fixed SDK version string and, when known,
 * the card entry mode. The manager keeps one ReaderStateObserver per tag under its own lock. Each
 * observer turns every reader state into its own MutableState: OnlinePinEntrance reduces to
 * TransactionWithOnlinePinEntrance, and anything else to Initial. mutate, passed to
 * MutableState.create, receives each old and new State and dispatches only on the change from a
 * non-PIN State into the PIN State, so staying in online PIN entry across several updates reports
 * once.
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
private const val PAGE = "Payment"
private const val ACTION_REQUESTED_ONLINE_PIN = "RequestedOnlinePin"
/**
 * Keys of the JSON payload built in mutate; the transaction id goes out under the paymentSessionId
 * key.
 */
private const val KEY_ENTRY_MODE = "entryMode"
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
private const val KEY_SDK_VERSION = "sdkVersion"

internal class ReaderTransactionOnlinePinEntranceAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }
            ?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A duplicate tag throws before an observer is created, so the first registration
            // stays in place.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(
                reader = reader,
                analytics = analytics
            ).also { observers[tag] = it }
        }.register(
            eventsLoop = eventsLoop
        )
    }

    internal sealed class State {
        object Initial : State()
        /**
         * entryMode is null when the card presence state at PIN entry is none of inserted, swiped
         * or contactless-read.
         */
        class TransactionWithOnlinePinEntrance(
            val transaction: TransactionInfo,
            val entryMode: CardEntryMode?
        ) : State()
    }

    internal class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
    ) {
        /**
         * The observer lambda and reduce only compute the next State; the event is sent from
         * mutate.
         */
        private val state = MutableState.create<State>(initial = State.Initial, mutate = ::mutate)

        private val readerStateObserver = StateObserver<ReaderState> { state ->
            this.state.update {
                when (state) {
                    is TransactionReaderStates.OnlinePinEntrance -> reduce(state)
                    else -> State.Initial
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(
                observer = readerStateObserver,
                eventsLoop = eventsLoop
            )
        }

        internal fun mutate(old: State, state: State) {
            // Only the change into TransactionWithOnlinePinEntrance from another State dispatches;
            // two OnlinePinEntrance states in a row, even for different transactions, send nothing
            // for the second.
            if (old !is State.TransactionWithOnlinePinEntrance &&
                state is State.TransactionWithOnlinePinEntrance
            ) {
                JSONObject().apply {
                    put(KEY_PAYMENT_LOCAL_ID, state.transaction.id)
                    put(KEY_SDK_VERSION, "1.30.1")
                    // When the mode is unknown, the entryMode key is left out of the payload.
                    if (state.entryMode != null) {
                        put(KEY_ENTRY_MODE, state.entryMode)
                    }
                }.let {
                    dispatch(
                        payload = it
                    )
                }
            }
        }

        fun reduce(state: TransactionReaderStates.OnlinePinEntrance): State {
            return State.TransactionWithOnlinePinEntrance(
                transaction = state.transaction,
                entryMode = state.stats.cardPresenceState.toCardEntryMode()
            )
        }

        /**
         * Only the three card-read presence states map to an entry mode; every other presence
         * state gives null.
         */
        fun CardPresenceState.toCardEntryMode(): CardEntryMode? = when (this) {
            CardPresenceState.CardInserted -> CardEntryMode.Chip
            CardPresenceState.CardSwiped -> CardEntryMode.Magstripe
            CardPresenceState.CtlsCardRead -> CardEntryMode.Contactless
            else -> null
        }

        private fun dispatch(payload: JSONObject) {
            analytics.dispatch(
                event = Gdp.Event(
                    domain = DOMAIN,
                    subdomain = SUBDOMAIN,
                    page = PAGE,
                    action = ACTION_REQUESTED_ONLINE_PIN,
                    payload = payload
                )
            )
        }

        /**
         * Detaches from the reader's state; the internal State keeps its last value.
         */
        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

}
