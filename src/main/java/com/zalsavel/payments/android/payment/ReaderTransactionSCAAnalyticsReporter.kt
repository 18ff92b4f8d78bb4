package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

private const val DOMAIN = "Payments"
private const val SUBDOMAIN = "SCA"
private const val PAGE = "Background"
private const val ACTION_TRANSACTION_INITIATED = "InitiatedSCATransaction"
private const val ACTION_TRANSACTION_DECLINED = "FailedSCATransaction"
private const val ACTION_TRANSACTION_COMPLETED = "CompletedSCATransaction"
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
private const val KEY_FAILURE_REASON = "reason"
private const val KEY_SDK_VERSION = "sdkVersion"

internal class ReaderTransactionSCAAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics
    ) {
        val state = MutableState.create<State>(State.Initial, this::mutate)

        private val readerStateObserver = object : StateObserver<ReaderState?> {
            override fun onNext(s: ReaderState?) {
                state.update { current ->
                    when {
                        s is TransactionsInitializer.State.Initialized -> current.reduce(s)
                        s is TransactionReaderStates.Approved -> current.reduce(s)
                        s is TransactionReaderStates.Declined -> current.reduce(s)
                        // Leaving the transaction resets to Initial, so the next transaction on
                        // this reader starts a fresh sequence; InTransaction states not matched
                        // above keep the current state.
                        s !is ReaderState.InTransaction -> State.Initial
                        else -> current
                    }
                }
            }
        }

        private fun dispatch(action: String, payload: JSONObject) {
            // Every event gets the sdk version added here, so callers build only the
            // action-specific fields.
            payload.put(KEY_SDK_VERSION, "1.30.1")
            analytics.dispatch(Gdp.Event(DOMAIN, SUBDOMAIN, PAGE, action, payload))
        }

        /**
         * Each transition is checked on its own, so one state change can match at most one of
         * these blocks and send at most one event.
         */
        internal fun mutate(old: State, current: State) {
            when {
                (old is State.TransactionInitiated)
                    && (current is State.TransactionWithExtraVerificationInitiated)
                    && (old.transaction.id == current.transaction.id) -> {
                    val json = JSONObject()
                    json.put(KEY_PAYMENT_LOCAL_ID, current.transaction.id)
                    dispatch(ACTION_TRANSACTION_INITIATED, json)
                }
            }
            when {
                (old is State.TransactionWithExtraVerificationInitiated)
                    && (current is State.TransactionWithExtraVerificationDeclined) -> {
                    val json = JSONObject().apply {
                        put(KEY_PAYMENT_LOCAL_ID, current.transaction.id)
                        put(KEY_FAILURE_REASON, current.reason.toReasonDescription())
                    }
                    dispatch(ACTION_TRANSACTION_DECLINED, json)
                }
            }
            when {
                (old is State.TransactionWithExtraVerificationInitiated)
                    && (current is State.TransactionWithExtraVerificationApproved) -> {
                    val json = JSONObject()
                    json.put(KEY_PAYMENT_LOCAL_ID, current.transaction.id)
                    dispatch(ACTION_TRANSACTION_COMPLETED, json)
                }
            }
        }

        fun State.reduce(s: TransactionsInitializer.State.Initialized): State {
            // Once in an SCA-terminal state, a new Initialized resets to Initial instead of
            // starting the next transaction directly.
            return when (this) {
                State.Initial -> when {
                    s.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge ->
                        State.TransactionWithExtraVerificationInitiated(s.transaction)
                    else -> State.TransactionInitiated(s.transaction)
                }
                is State.TransactionInitiated -> when {
                    s.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge ->
                        State.TransactionWithExtraVerificationInitiated(s.transaction)
                    else -> this
                }
                is State.TransactionWithExtraVerificationInitiated -> this
                else -> State.Initial
            }
        }

        fun State.reduce(s: TransactionReaderStates.Approved): State {
            // Approval ignores the current state; a plain approval keeps it, so Initial stays
            // Initial and no completed event follows.
            return when {
                s.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge ->
                    State.TransactionWithExtraVerificationApproved(s.transaction)
                else -> this
            }
        }

        fun State.reduce(s: TransactionReaderStates.Declined): State {
            return when (this) {
                is State.Initial -> when {
                    s.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge ->
                        State.TransactionWithExtraVerificationDeclined(s.transaction, s.reason)
                    else -> this
                }
                is State.TransactionWithExtraVerificationInitiated ->
                    State.TransactionWithExtraVerificationDeclined(s.transaction, s.reason)
                is State.TransactionInitiated ->
                    State.TransactionWithExtraVerificationDeclined(s.transaction, s.reason)
                else -> this
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

    sealed class State {
        object Initial : State()
        class TransactionInitiated(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationInitiated(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationApproved(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationDeclined(val transaction: TransactionInfo, val reason: TransactionFailureReason) : State()
    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override
    fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override
    fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader, analytics)
                .also {
                    observers[tag] = it
                }
        }.register(eventsLoop)
    }
}
