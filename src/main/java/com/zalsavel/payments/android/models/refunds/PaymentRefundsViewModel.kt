/*
 * A view model takes one refund from start to a final result by turning each intent into a new
 * state through the reduce overloads. The mutate callback, handed to the state holder, compares
 * each old and new state. It attaches or detaches observers on the refunds manager and on a single
 * refund, and it asks the manager to schedule a refund on entering SchedulingRefund. Those
 * observers feed results back as Internal intents. Start goes from Initial to watching the
 * manager; a refund with a matching id leads to watching that refund, and if none matches one is
 * scheduled first. Stop returns to Initial from any state.
 */
package com.zalsavel.payments.android.models.refunds

import android.app.Activity

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.payment.refunds.Refund
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.payment.refunds.RefundPayload
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * The refunds manager defaults to the one held by the SDK instance; observing and scheduling both
 * go through this single instance.
 */
internal class PaymentRefundsViewModel(
    private val refundsManager: RefundsManager = ZalsaVelSDK.Instance.refundsManager
) : ViewModel<PaymentRefundsViewModel.State, PaymentRefundsViewModel.ViewIntent> {

    /**
     * Turns manager states into internal intents. Active refunds are listed before finished ones,
     * so an id lookup with firstOrNull picks an active refund over a finished one with the same
     * id.
     */
    private val refundsManagerObserver = object : StateObserver<RefundsManager.State> {
        override fun onNext(observed: RefundsManager.State) {
            when (observed) {
                is RefundsManager.State.Empty ->
                    intent(ViewIntent.Internal.EmptyRefunds)
                is RefundsManager.State.HasRefunds ->
                    intent(ViewIntent.Internal.HasRefunds(observed.active + observed.finished))
            }
        }
    }

    /**
     * Verifying and Refunding both become the Refunding intent, so the view cannot tell them
     * apart; any other refund state is ignored.
     */
    private val refundsObserver = object : StateObserver<Refund.State> {
        override fun onNext(observed: Refund.State) {
            when (observed) {
                is Refund.State.WaitingConfirmation ->
                    intent(ViewIntent.Internal.WaitingConfirmation(observed.refundInfo))
                is Refund.State.Verifying ->
                    intent(ViewIntent.Internal.Refunding(observed.refundInfo))
                is Refund.State.Refunding ->
                    intent(ViewIntent.Internal.Refunding(observed.refundInfo))
                is Refund.State.Failed ->
                    intent(ViewIntent.Internal.Failed(observed.refundInfo, observed.reason))
                is Refund.State.Completed ->
                    intent(ViewIntent.Internal.Completed(observed.refundInfo, observed.payload))
                else -> Unit
            }
        }
    }

    /**
     * Public intents come from the view, Internal ones from the two observers; every toString
     * feeds the debug line logged in intent.
     */
    sealed class ViewIntent {

        class Start(val refundInfo: RefundInfo) : ViewIntent() {
            override fun toString(): String {
                return "Start[${refundInfo.id}]"
            }
        }

        object Stop : ViewIntent() {
            override fun toString(): String {
                return "Stop"
            }
        }

        object Cancel : ViewIntent() {
            override fun toString(): String {
                return "Cancel"
            }
        }

        /**
         * JvmOverloads lets Java callers leave out toolbarColor; host and toolbarColor are passed
         * unchanged into Refund.Action.Confirm.
         */
        class Confirm @JvmOverloads constructor(
            val host: Activity,
            val toolbarColor: Int? = null
        ) : ViewIntent() {
            override fun toString(): String {
                return "Confirm"
            }
        }

        /**
         * Internal intents are raised only by refundsManagerObserver and refundsObserver, never by
         * the view.
         */
        internal sealed class Internal : ViewIntent() {

            object EmptyRefunds : Internal() {
                override fun toString(): String {
                    return "EmptyRefunds"
                }
            }

            class HasRefunds(
                val refunds: List<Refund>
            ) : Internal() {
                override fun toString(): String {
                    return "HasRefunds"
                }
            }

            class WaitingConfirmation(
                val refundInfo: RefundInfo
            ) : Internal() {
                override fun toString(): String {
                    return "WaitingConfirmation"
                }
            }

            class Refunding(
                val refundInfo: RefundInfo
            ) : Internal() {
                override fun toString(): String {
                    return "Refunding"
                }
            }

            class Completed internal constructor(
                val refundInfo: RefundInfo,
                val payload: RefundPayload
            ) : Internal() {
                override fun toString(): String {
                    return "Completed"
                }
            }

            class Failed internal constructor(
                val refundInfo: RefundInfo,
                val reason: RefundFailureReason
            ) : Internal() {
                override fun toString(): String {
                    return "Failed"
                }
            }
        }
    }

    /**
     * Loading states hold the refund info while the manager or refund is being reached; Failed and
     * Completed are left only by Stop, since every other reduce returns them unchanged.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String {
                return "Initial"
            }
        }

        sealed class Loading : State() {

            internal class ConnectingToRefundsManager(
                val refundInfo: RefundInfo
            ) : Loading() {
                override fun toString(): String {
                    return "ConnectingToRefundsManager"
                }
            }

            internal class SchedulingRefund(
                val refundInfo: RefundInfo
            ) : Loading() {
                override fun toString(): String {
                    return "SchedulingRefund"
                }
            }

            /**
             * Carries the matched Refund so getRefundOrNull is non-null here, which makes mutate
             * attach refundsObserver on entry.
             */
            internal class ConnectingToRefund(
                val refundInfo: RefundInfo,
                internal val refund: Refund
            ) : Loading() {
                override fun toString(): String {
                    return "ConnectingToRefund"
                }
            }
        }

        internal class WaitingConfirmation(
            val refundInfo: RefundInfo,
            internal val refund: Refund
        ) : State() {
            override fun toString(): String {
                return "WaitingConfirmation"
            }
        }

        internal class Refunding(
            val refundInfo: RefundInfo,
            internal val refund: Refund
        ) : State() {
            override fun toString(): String {
                return "Refunding"
            }
        }

        class Failed internal constructor(
            val refundInfo: RefundInfo,
            val reason: RefundFailureReason
        ) : State() {
            override fun toString(): String {
                return "Failed"
            }
        }

        class Completed internal constructor(
            val refundInfo: RefundInfo,
            val payload: RefundPayload
        ) : State() {
            override fun toString(): String {
                return "Completed"
            }
        }
    }

    /**
     * mutate is given to the state holder as its change callback, so observer wiring follows the
     * state rather than the individual intents.
     */
    private val _state: MutableState<State> = MutableState.create(State.Initial, this::mutate)

    override val state: MutableState<State> = _state

    /**
     * Observers are added only when going from a state without the object to one with it, and
     * removed only on the reverse. For example, moving from ConnectingToRefund to
     * WaitingConfirmation keeps the same refund, so no second addObserver happens. Reduce always
     * carries current.refund forward between refund states, so the refund never changes while
     * watched.
     */
    internal fun mutate(old: State, new: State) {
        val oldRefund = getRefundOrNull(old)
        val newRefund = getRefundOrNull(new)

        if (oldRefund == null && newRefund != null) {
            newRefund.state.addObserver(refundsObserver)
        }

        if (oldRefund != null && newRefund == null) {
            oldRefund.state.removeObserver(refundsObserver)
        }

        val oldRefundsManager = getRefundsManagerOrNull(old)
        val newRefundsManager = getRefundsManagerOrNull(new)

        // The manager is watched through ConnectingToRefundsManager and SchedulingRefund; moving
        // from one to the other keeps the single subscription, and entering ConnectingToRefund
        // drops it.
        if (oldRefundsManager == null && newRefundsManager != null) {
            newRefundsManager.state.addObserver(refundsManagerObserver)
        }

        if (oldRefundsManager != null && newRefundsManager == null) {
            oldRefundsManager.state.removeObserver(refundsManagerObserver)
        }

        // Scheduling fires only on entry. If SchedulingRefund is kept after EmptyRefunds, or after
        // a HasRefunds list with no matching id, the refund is not scheduled twice.
        if (old !is State.Loading.SchedulingRefund &&
            new is State.Loading.SchedulingRefund) {
            refundsManager.action(RefundsManager.Action.ScheduleRefund(new.refundInfo))
        }
    }

    /**
     * Names the refund that refundsObserver should follow in each state, or null where none is
     * followed.
     */
    private fun getRefundOrNull(state: State): Refund? {
        return when (state) {
            is State.Loading.ConnectingToRefund -> state.refund
            is State.WaitingConfirmation -> state.refund
            is State.Refunding -> state.refund
            else -> null
        }
    }

    /**
     * Names the states in which refundsManagerObserver should be attached.
     */
    private fun getRefundsManagerOrNull(state: State): RefundsManager? {
        return when (state) {
            is State.Loading.ConnectingToRefundsManager -> refundsManager
            is State.Loading.SchedulingRefund -> refundsManager
            else -> null
        }
    }

    /**
     * Because ViewIntent is sealed and this when is an expression, a new intent subclass does not
     * compile until it gets a branch and an overload here.
     */
    internal fun reduce(current: State, intent: ViewIntent): State {
        return when (intent) {
            is ViewIntent.Start -> reduce(current, intent)
            is ViewIntent.Stop -> reduce(current, intent)
            is ViewIntent.Cancel -> reduce(current, intent)
            is ViewIntent.Confirm -> reduce(current, intent)
            is ViewIntent.Internal.HasRefunds -> reduce(current, intent)
            is ViewIntent.Internal.WaitingConfirmation -> reduce(current, intent)
            is ViewIntent.Internal.Refunding -> reduce(current, intent)
            is ViewIntent.Internal.Completed -> reduce(current, intent)
            is ViewIntent.Internal.Failed -> reduce(current, intent)
            is ViewIntent.Internal.EmptyRefunds -> reduce(current, intent)
        }
    }

    /**
     * The reduce runs inside update, and the log line records the old state, the new state and the
     * triggering intent.
     */
    override fun intent(intent: ViewIntent) {
        _state.update {
            reduce(current = it, intent = intent).also { next ->
                Log.paymentRefundsViewModel.d("State: $it -> $next. Action: $intent")
            }
        }
    }

    /**
     * Start only acts from Initial. A Start during Refunding is ignored, so a new refund needs
     * Stop first.
     */
    private fun reduce(
        current: State,
        start: ViewIntent.Start
    ): State = when (current) {
        is State.Initial -> State.Loading.ConnectingToRefundsManager(start.refundInfo)
        else -> current
    }

    /**
     * Stop always resets to Initial, and mutate then removes whichever observer the previous state
     * held.
     */
    private fun reduce(
        current: State,
        stop: ViewIntent.Stop
    ): State = State.Initial

    /**
     * Cancel leaves the state as it is; any outcome comes back later through refundsObserver.
     * Outside WaitingConfirmation it does nothing.
     */
    private fun reduce(
        current: State,
        cancel: ViewIntent.Cancel
    ): State = current.also {
        if (current is State.WaitingConfirmation) {
            current.refund.action(Refund.Action.Cancel)
        }
    }

    /**
     * Like Cancel, Confirm only forwards an action in WaitingConfirmation and lets the observed
     * refund state drive the next transition.
     */
    private fun reduce(
        current: State,
        confirm: ViewIntent.Confirm
    ): State = current.also {
        if (current is State.WaitingConfirmation) {
            current.refund.action(Refund.Action.Confirm(confirm.host, confirm.toolbarColor))
        }
    }

    /**
     * An empty manager means nothing can match, so the refund goes straight to SchedulingRefund,
     * whose entry makes mutate call ScheduleRefund.
     */
    private fun reduce(
        current: State,
        intent: ViewIntent.Internal.EmptyRefunds
    ): State = when (current) {
        is State.Loading.ConnectingToRefundsManager -> State.Loading.SchedulingRefund(current.refundInfo)
        else -> current
    }

    private fun reduce(
        current: State,
        refunds: ViewIntent.Internal.HasRefunds
    ): State = when (current) {
        is State.Loading.SchedulingRefund -> {
            // After scheduling, a list without the id keeps SchedulingRefund; a later list that
            // contains it moves to ConnectingToRefund with that refund.
            refunds.refunds.firstOrNull { it.id == current.refundInfo.id }
                ?.let { refund ->
                    State.Loading.ConnectingToRefund(current.refundInfo, refund)
                } ?: current
        }
        // No matching refund yet: schedule a new one
        is State.Loading.ConnectingToRefundsManager -> {
            refunds.refunds.firstOrNull { it.id == current.refundInfo.id }
                ?.let { refund ->
                    State.Loading.ConnectingToRefund(current.refundInfo, refund)
                } ?: State.Loading.SchedulingRefund(current.refundInfo)
        }
        else -> current
    }

    /**
     * The refund info is replaced with the freshly observed one while the refund object is kept;
     * this also lets Refunding fall back to WaitingConfirmation. Other states ignore the intent.
     */
    private fun reduce(
        current: State,
        confirmation: ViewIntent.Internal.WaitingConfirmation
    ): State {
        var result = current
        if (current is State.Loading.ConnectingToRefund) {
            result = State.WaitingConfirmation(confirmation.refundInfo, current.refund)
        } else if (current is State.Refunding) {
            result = State.WaitingConfirmation(confirmation.refundInfo, current.refund)
        } else if (current is State.WaitingConfirmation) {
            result = State.WaitingConfirmation(confirmation.refundInfo, current.refund)
        }
        return result
    }

    /**
     * Reached from ConnectingToRefund, WaitingConfirmation or Refunding itself, each time taking
     * the newest refund info and keeping the same refund.
     */
    private fun reduce(
        current: State,
        refunding: ViewIntent.Internal.Refunding
    ): State {
        var result = current
        if (current is State.Loading.ConnectingToRefund) {
            result = State.Refunding(refunding.refundInfo, current.refund)
        } else if (current is State.Refunding) {
            result = State.Refunding(refunding.refundInfo, current.refund)
        } else if (current is State.WaitingConfirmation) {
            result = State.Refunding(refunding.refundInfo, current.refund)
        }
        return result
    }

    /**
     * From Loading the info comes from the intent, while from Refunding or WaitingConfirmation the
     * current info is kept and only the payload is new; Initial, Failed and Completed ignore it.
     */
    private fun reduce(
        current: State,
        completed: ViewIntent.Internal.Completed
    ): State {
        var result = current
        if (current is State.Loading) {
            result = State.Completed(completed.refundInfo, completed.payload)
        } else if (current is State.Refunding) {
            result = State.Completed(current.refundInfo, completed.payload)
        } else if (current is State.WaitingConfirmation) {
            result = State.Completed(current.refundInfo, completed.payload)
        }
        return result
    }

    /**
     * Unlike Completed, every branch takes the refund info from the intent; entering Failed drops
     * the refund, so mutate detaches refundsObserver.
     */
    private fun reduce(
        current: State,
        failed: ViewIntent.Internal.Failed
    ): State {
        var result = current
        if (current is State.Loading) {
            result = State.Failed(failed.refundInfo, failed.reason)
        } else if (current is State.Refunding) {
            result = State.Failed(failed.refundInfo, failed.reason)
        } else if (current is State.WaitingConfirmation) {
            result = State.Failed(failed.refundInfo, failed.reason)
        }
        return result
    }
}

/**
 * The logger is created on first use and then shared by every instance through this extension on
 * Log.Companion.
 */
val Log.Companion.paymentRefundsViewModel: Log by lazy { Log.get("PaymentRefundsViewModel") }
