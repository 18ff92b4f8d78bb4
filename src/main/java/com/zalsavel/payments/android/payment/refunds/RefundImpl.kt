/*
 * Drives a single refund through a state machine. Callers and internal callbacks submit actions,
 * and each one is posted to the events loop and folded into the shared state by the reduce
 * overloads. Start checks that the payment is refundable. Confirm starts auth verification. The
 * verification result comes back as an internal action that moves the refund to Refunding or
 * Failed. Entering Refunding makes mutate send the backend request, whose outcome returns through
 * the callback as Completed or Failed. The reducers start side effects (verification, the request)
 * themselves, so state changes must go through action.
 */
package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import androidx.core.content.res.use
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.RefundRequest
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import java.util.UUID

class RefundImpl internal constructor(
    private val auth: ZettleAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundInfo: RefundInfo,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop
) : Refund {

    /**
     * Created in Initial with ::mutate attached, which is how this class reacts to transitions
     * between an old and a new state.
     */
    override val state = MutableState.create<Refund.State>(Refund.State.Initial, ::mutate)
    override val reference: TransactionReference = refundInfo.reference
    override val id: UUID = refundInfo.id

    /**
     * Network results are turned back into actions rather than written to state, so they pass
     * through the same events loop and reducer as user actions.
     */
    private val callback = object : RefundsManager.Callback<RefundPayload, RefundFailureReason> {
        override fun onSuccess(payload: RefundPayload) {
            action(Refund.Action.Internal.Completed(payload))
        }
        override fun onFailure(reason: RefundFailureReason) {
            action(Refund.Action.Internal.Failed(reason))
        }
    }

    /**
     * Reads the theme's colorBackground; use() recycles the TypedArray afterwards. For example, a
     * null toolbarColor and a theme without that attribute give -1.
     */
    private fun doVerify(refundInfo: RefundInfo, activity: Activity, toolbarColor: Int?) {
        val typedArray = activity.theme?.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        // Without an explicit color, fall back to the theme background, then to -1
        val color = toolbarColor ?: typedArray?.use { it.getColor(0, -1) } ?: -1
        val verifySpec = VerifySpec.builder()
            .setActivity(activity)
            .setToolbarColor(color)
            .addScopes(*Scope.Refund.toAuthScopes())
            .build()
        auth.verify(verifySpec, ::onResult)
    }

    /**
     * The old-state check matters: if an ignored action keeps the state at Refunding (Refunding to
     * Refunding), the request is not sent a second time.
     */
    private fun mutate(old: Refund.State, state: Refund.State) {
        // Send the refund request once, when entering the Refunding state
        if (old !is Refund.State.Refunding && state is Refund.State.Refunding) {
            doRefund(refundInfo, callback)
        }
    }

    /**
     * Only whether verification succeeded is used; the AuthData itself is discarded.
     */
    private fun onResult(result: Result<AuthData, Throwable>) {
        if (result is Failure) {
            action(Refund.Action.Internal.VerificationFailed)
        }
        if (result is Success) {
            action(Refund.Action.Internal.VerificationComplete)
        }
    }

    /**
     * Start leads to WaitingConfirmation only for a refundable card payment; otherwise it fails
     * with NotRefundable. Any other action except Cancel leaves Initial unchanged.
     */
    private fun reduce(current: Refund.State.Initial, action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Start -> if (refundInfo.cardPayment.isRefundable) Refund.State.WaitingConfirmation(refundInfo)
            else Refund.State.Failed(refundInfo, RefundFailureReason.NotRefundable(translations))
            is Refund.Action.Cancel -> Refund.State.Failed(refundInfo, RefundFailureReason.Failed(translations))
            else -> current
        }
    }

    /**
     * Verification is started here as a side effect of reducing Confirm, using the host activity
     * carried by the action. Cancel is ignored in this state.
     */
    private fun reduce(current: Refund.State.WaitingConfirmation, action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Confirm -> {
                doVerify(refundInfo, action.host, action.toolbarColor)
                Refund.State.Verifying(current.refundInfo, auth)
            }
            else -> current
        }
    }

    /**
     * Cancel fails the refund without stopping verification. A later VerificationComplete then
     * reaches the Failed state and is ignored there.
     */
    private fun reduce(current: Refund.State.Verifying, action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Cancel -> Refund.State.Failed(refundInfo, RefundFailureReason.Failed(translations))
            is Refund.Action.Internal.VerificationComplete -> Refund.State.Refunding(refundInfo)
            is Refund.Action.Internal.VerificationFailed -> Refund.State.Failed(current.refundInfo, RefundFailureReason.NotAuthorized(translations))
            else -> current
        }
    }

    /**
     * Once the request is out, only its outcome moves the state, and Cancel has no effect.
     */
    private fun reduce(current: Refund.State.Refunding, action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Internal.Completed -> Refund.State.Completed(refundInfo, action.payload)
            is Refund.Action.Internal.Failed -> Refund.State.Failed(refundInfo, action.reason)
            else -> current
        }
    }

    /**
     * Completed is terminal, so every action is ignored.
     */
    private fun reduce(current: Refund.State.Completed, action: Refund.Action) = current

    /**
     * Failed is terminal as well.
     */
    private fun reduce(current: Refund.State.Failed, action: Refund.Action) = current

    /**
     * Safe to call from any thread: reduction and logging run later on the events loop, against
     * whatever state is current at that point.
     */
    override fun action(action: Refund.Action) {
        eventsLoop.post { state.update { current ->
            val newState = reduce(current, action)
            Log.Refund.d("State $current -> $newState. Action: $action")
            newState
        } }
    }

    /**
     * The amount may be smaller than the card payment, because the builder allows partial amounts.
     * RefundResponseCallback turns the backend reply into a success or failure on the given
     * callback.
     */
    internal fun doRefund(
        refundInfo: RefundInfo,
        callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>
    ) {
        val request = RefundRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
            .amount(refundInfo.amount)
            .cardPaymentUuid(refundInfo.cardPayment.cardPaymentUUID)
            .reference(refundInfo.reference)
            .build()
        Log.refundsManager.d("App -> Backend [Refund] $request")
        network
            .planet(Scope.Refund)
            .request("refund", request, RefundResponseCallback(refundInfo, translations, callback))
    }

    /**
     * The when is exhaustive over every State subtype. Each branch smart-casts current, so
     * overload resolution picks the matching private reducer.
     */
    internal fun reduce(current: Refund.State, action: Refund.Action): Refund.State {
        return when (current) {
            is Refund.State.Initial -> reduce(current, action)
            is Refund.State.WaitingConfirmation -> reduce(current, action)
            is Refund.State.Verifying -> reduce(current, action)
            is Refund.State.Refunding -> reduce(current, action)
            is Refund.State.Failed -> reduce(current, action)
            is Refund.State.Completed -> reduce(current, action)
        }
    }
}
