/*
 * Tracks running and recently finished refunds as a reducer over RefundsManager actions, and
 * serves lookups of earlier card and PayPal QRC payments. action() passes each action and the
 * current state through reduce inside state.update. Scheduling creates a Refund, subscribes
 * refundObserver to it and starts it. When that refund reports Completed or Failed, the observer
 * sends an internal RefundFinished action that moves it from active to finished. A card lookup
 * resolves the user's currency, queries the backend, and hands over checkRefundable as a hook that
 * can issue a second request.
 */
package com.zalsavel.payments.android.payment.refunds

import androidx.annotation.VisibleForTesting
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.readers.core.Translations

import java.net.URLEncoder
import java.util.Currency
import java.util.UUID

/**
 * eventsLoop defaults to the one held by TransactionsManager but can be passed in.
 */
class RefundsManagerImpl internal constructor(
    private val auth: ZettleAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundFactory: (RefundInfo) -> Refund,
    private val qrcRefundManagerFactory: () -> PayPalQrcRefundManager,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop
) : RefundsManager {

    override val state = MutableState.create<RefundsManager.State>(RefundsManager.State.Empty)

    /**
     * Dispatches on the current state's type to one of the two private overloads; each returns a
     * new state object rather than changing lists in place.
     */
    internal fun reduce(current: RefundsManager.State, action: RefundsManager.Action): RefundsManager.State {
        return when (current) {
            is RefundsManager.State.Empty -> reduce(current, action)
            is RefundsManager.State.HasRefunds -> reduce(current, action)
        }
    }

    /**
     * From Empty there is nothing to deduplicate, so scheduling always creates and starts a
     * refund, and a RefundFinished has nothing to remove and is ignored.
     */
    private fun reduce(current: RefundsManager.State.Empty, action: RefundsManager.Action): RefundsManager.State {
        return when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                RefundsManager.State.HasRefunds(
                    active = listOf(
                        createAndStartRefund(
                            action
                        )
                    ),
                    finished = emptyList()
                )
            }
            is RefundsManager.Action.Internal.RefundFinished -> current
        }
    }

    private fun reduce(current: RefundsManager.State.HasRefunds, action: RefundsManager.Action): RefundsManager.State {
        return when (action) {

            is RefundsManager.Action.ScheduleRefund -> {
                val id = action.refundInfo.id
                // An id already in active or finished leaves the state unchanged and starts
                // nothing. Because finished holds one entry, only the latest finished id is
                // blocked. With finished = [A], once B finishes it becomes [B], and scheduling A
                // again starts a new refund.
                if (current.active.none { it.id == id } && current.finished.none { it.id == id }) {
                    RefundsManager.State.HasRefunds(
                        active = current.active + createAndStartRefund(
                            action
                        ),
                        finished = current.finished
                    )
                } else {
                    current
                }
            }

            is RefundsManager.Action.Internal.RefundFinished -> {
                onRefundFinished(
                    current = current,
                    id = action.id
                )
            }
        }
    }

    /**
     * Attaching the observer before Start means any state change that Start causes reaches
     * refundObserver. This runs inside the reducer, so the refund starts during state.update.
     */
    private fun createAndStartRefund(action: RefundsManager.Action.ScheduleRefund): Refund {
        val refund = refundFactory(action.refundInfo)
        refund.state.addObserver(refundObserver)

        refund.action(Refund.Action.Start)

        return refund
    }

    /**
     * An id not in active, such as a second RefundFinished for the same refund, returns the state
     * unchanged. Otherwise the observer is removed so the ended refund sends no more actions.
     */
    private fun onRefundFinished(current: RefundsManager.State.HasRefunds, id: UUID): RefundsManager.State {
        val finishedRefund = current.active.firstOrNull { it.id == id }

        return if (finishedRefund != null) {
            finishedRefund.state.removeObserver(refundObserver)

            // Only the most recently finished refund is kept
            RefundsManager.State.HasRefunds(
                active = current.active - finishedRefund,
                finished = (current.finished + finishedRefund).takeLast(1)
            )
        } else {
            current
        }
    }

    /**
     * Returns null when the currency name is not a code java.util.Currency recognises;
     * retrieveCardPayment reports that as NotAuthorized.
     */
    private fun UserConfig.toCurrency(): Currency? {

        return try {
            Currency.getInstance(userInfo.currency.name)
        } catch (e: IllegalArgumentException) {
            Log.refundsManager.e("Can't get currency from name \'${userInfo.currency}\'", e)
            null
        }
    }

    override fun action(action: RefundsManager.Action) {
        // Because the reducer runs here, any refund it schedules is created and started at this
        // point.
        state.update { current ->
            reduce(
                current = current,
                action = action
            ).also {
                Log.refundsManager.d("State $current -> $it. Action: $action")
            }
        }
    }

    override fun retrieveCardPayment(
        referenceId: String,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // Wrapping first means the early NotFound and auth failures below reach the caller through
        // the same eventsLoop-backed wrapper as backend results.
        val eventLoopedCallback = CallbackWrapper<CardPaymentPayload, RetrieveCardPaymentFailureReason>(
            eventsLoop = eventsLoop,
            callback = callback
        )

        // An empty reference fails as NotFound at once, with no auth or network call.
        if (referenceId.isEmpty()) {
            eventLoopedCallback.onFailure(
                reason = RetrieveCardPaymentFailureReason.NotFound(
                    translations = translations
                )
            )
            return
        }

        // A failed user-config fetch and an unresolvable currency both end as NotAuthorized; only
        // a resolved currency goes on to the backend.
        auth.getUserConfigAsync { result ->
            when (result) {
                is Success -> {
                    val currency = result.value.toCurrency()

                    if (currency != null) {
                        doRetrieve(
                            referenceId = referenceId,
                            currency = currency,
                            callback = eventLoopedCallback
                        )
                    } else {
                        eventLoopedCallback.onFailure(
                            reason = RetrieveCardPaymentFailureReason.NotAuthorized(
                                translations = translations
                            )
                        )
                    }
                }
                is Failure -> eventLoopedCallback.onFailure(
                    reason = RetrieveCardPaymentFailureReason.NotAuthorized(
                        translations = translations
                    )
                )
            }
        }
    }

    override fun retrievePayPalQrcPayment(
        referenceId: String,
        callback: RefundsManager.Callback<PayPalQrcPayment, PayPalQrcRetrieveFailureReason>
    ) {
        // A new QRC refund manager is made on every call, and its results go straight to the
        // caller's callback without the wrapper used for card lookups.
        qrcRefundManagerFactory().retrievePayment(
            paymentReference = referenceId,
            onSuccess = {
                callback.onSuccess(it)
            },
            onFailure = {
                callback.onFailure(it)
            }
        )
    }

    private fun doRetrieve (
        referenceId: String,
        currency: Currency,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        val queryParameters = mapOf<String, String?>(
            Pair("apiReference", referenceId)
        )
        val cardPaymentParser = CardPaymentPayloadParser(
            currency = currency,
            referenceId = referenceId
        )
        Log.refundsManager.d("App -> Backend [RetrieveCardPayment:$referenceId]")

        // checkRefundable is passed as onNoRefundFound, so a second request to the refundable
        // endpoint can follow this one with the same callback.
        network.sun(scope = Scope.Refund).request(
            path = "resources/payment/card",
            queryParameters = queryParameters,
            callback = RetrieveCardPaymentResponseCallback(
                apiReference = referenceId,
                translations = translations,
                callback = callback,
                cardPaymentParser = cardPaymentParser,
                onNoRefundFound = ::checkRefundable
            )
        )
    }

    /**
     * Visible for tests; in this class it is reached through the onNoRefundFound hook set in
     * doRetrieve.
     */
    @VisibleForTesting
    internal fun checkRefundable(
        cardPaymentPayload: CardPaymentPayload,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The card payment UUID becomes a path segment, so it is URL-encoded as UTF-8 first.
        val encodedPaymentUuid = URLEncoder.encode(
            cardPaymentPayload.cardPaymentUUID,
            Charsets.UTF_8.name()
        )

        Log.refundsManager.d("App -> Backend [CheckRefundable:${cardPaymentPayload.cardPaymentUUID}]")
        network.sun(scope = Scope.Refund).request(
            path = "resources/payment/card/refundable/$encodedPaymentUuid",
            queryParameters = emptyMap(),
            callback = CheckRefundableResponseCallback(
                cardPaymentPayload = cardPaymentPayload,
                translations = translations,
                callback = callback
            )
        )
    }

    /**
     * Although declared last, this observer is only read when a refund is scheduled after
     * construction, so it is set by then. Completed and Failed both end a refund; other states are
     * ignored.
     */
    private val refundObserver = object : StateObserver<Refund.State> {
        override fun onNext(state: Refund.State) {
            when (state) {
                is Refund.State.Completed -> {
                    action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
                }
                is Refund.State.Failed -> {
                    action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
                }
                else -> {}
            }
        }
    }
}
