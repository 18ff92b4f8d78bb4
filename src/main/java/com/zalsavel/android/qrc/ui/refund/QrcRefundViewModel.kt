/*
 * Drives one refund through a state machine held in SavedStateHandle-backed LiveData, moving
 * Initial, Loading, Ready, Elevating, Refunding and then Success or Failed, with Invalid reached
 * by going back. Public entry points (onStart, onConfirmClick, onBackPressed) and network or
 * authentication callbacks only change the state. A forever observer then passes each change to
 * onMutate, which starts the refund and sends analytics events on state entry. Subclasses supply
 * the refund manager, the in-memory elevation record and the analytics reporter factory.
 */
package com.zalsavel.android.qrc.ui.refund

import android.app.Activity
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.analytics.reportFailureReason
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.toRefundFailureReason
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason
import com.zalsavel.android.sdk.core.auth.AuthenticationManager
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import kotlinx.parcelize.Parcelize
import java.util.UUID

abstract class QrcRefundViewModel(
    handle: SavedStateHandle,
    val uuid: UUID,
    val request: QrcRefundRequest,
    val eventsLoop: EventsLoop = EventsLoop.main
) : ViewModel() {

    /**
     * Saved under a per-uuid key, so a recreated view model resumes from the last state instead of
     * Initial.
     */
    val state: MutableLiveData<State>

    abstract val elevationStorage: ElevationInMemoryStorage

    abstract val refundManager: QrcRefundManager

    private val authManager: AuthenticationManager by lazy {
        ZettleGlobalContext.get(KeyTag(AuthenticationManager::class.java), null)
    }

    /**
     * Including the uuid keeps each refund's state under its own key in the handle.
     */
    private val tag = "QrcRefundViewModel#state#${uuid}"

    private var reporter: RefundAnalyticsReporter? = null

    abstract fun onCreateReporter(type: QrcPaymentType): RefundAnalyticsReporter

    private val mutationObserver: Observer<State>

    init {
        // Returns the saved value when one exists, otherwise State.Initial.
        state = handle.getLiveData(tag, State.Initial)
        var old = state.value ?: State.Initial

        // The closure holds the previous state, so onMutate sees each transition as an (old, new)
        // pair; e.g. Ready then Elevating calls onMutate(Ready, Elevating).
        mutationObserver = Observer {
            onMutate(old, it)
            old = it
        }

        // LiveData delivers the current value on registration, so the first call has old equal to
        // the new state; no entry event fires, but a reporter can be created for a restored
        // payment.
        state.observeForever(mutationObserver)
    }

    /**
     * Runs once on each entry into Refunding; a result is applied only while the state is still
     * Refunding, so a late result after going back (Invalid) is dropped.
     */
    private fun onDoRefund(payment: QrcPayment) {
        refundManager.refundPayment(request.paymentReference,
            request.refundReference,
            request.refundType,
            {
                if (state.value is State.Refunding) {
                    elevationStorage.remove(uuid.toString())
                    // postValue applies the change later on the main thread, and the observer then
                    // sees Refunding to Success.
                    state.postValue(
                        State.Success(
                            it.toQrcRefund(payment.amount, request.refundReference)
                        )
                    )
                }
            },
            { failure ->
                if (state.value is State.Refunding) {
                    elevationStorage.remove(uuid.toString())
                    state.postValue(State.Failed(failure))
                }
            }
        )
    }

    /**
     * Sets Loading synchronously, so the callbacks' Loading checks ignore results that arrive
     * after the state has moved on.
     */
    private fun onInitial() {
        state.value = State.Loading
        refundManager.retrievePayment(
            request.paymentReference,
            {
                if (state.value is State.Loading) {
                    state.postValue(State.Ready(it))
                }
            },
            {
                if (state.value is State.Loading) {
                    state.postValue(State.Failed(it.toRefundFailureReason()))
                }
            },
        )
    }

    /**
     * Matches case-insensitively, so "venmo" or "VENMO" give Venmo; any other string, including
     * "PAYPAL", gives PayPal.
     */
    private fun String.toQrcPaymentType(): QrcPaymentType {
        return if ("VENMO".equals(this, true)) {
            QrcPaymentType.Venmo
        } else {
            QrcPaymentType.PayPal
        }
    }

    /**
     * The receiver is the refund result, so amount is the refunded amount and originalAmount comes
     * from the retrieved payment. A missing type or transaction id becomes an empty string.
     */
    private fun QrcPayment.toQrcRefund(
        originalAmount: Long,
        reference: String
    ): QrcRefund {
        return QrcRefund(
            type = type.orEmpty(),
            amount = amount,
            originalAmount = originalAmount,
            reference = reference,
            transactionId = details?.run { transactionId }.orEmpty()
        )
    }

    fun onBackPressed() {
        state.value = State.Invalid
    }

    override fun onCleared() {
        super.onCleared()
        // The observer was added with observeForever, so it has to be removed by hand here.
        state.removeObserver(mutationObserver)
        reporter = null
    }

    /**
     * Acts only from Ready; otherwise the click is ignored.
     */
    fun onConfirmClick(activity: Activity) {
        val current = state.value
        if (current is State.Ready) {
            // Keeping the payment in Elevating lets onStart return to Ready or go on to Refunding
            // after the elevation flow.
            state.value = State.Elevating(current.payment)
            authManager.elevate(activity, Scope.Refund) {
                if (it is Success) {
                    if (state.value is State.Elevating) {
                        // Recording the grant lets onStart, called on return from the elevation
                        // flow, move to Refunding.
                        elevationStorage.add(uuid.toString())
                        if (state.value is State.Elevating) {
                            state.postValue(State.Refunding(current.payment))
                        }
                    }
                }
                if (it is Failure) {
                    if (state.value is State.Elevating) {
                        elevationStorage.remove(uuid.toString())
                        // A failed elevation clears any grant and ends the flow with
                        // NotAuthorized.
                        state.value = State.Failed(RefundFailureReason.NotAuthorized())
                    }
                }
            }
        }
    }

    /**
     * Each check fires only when a state is entered, not on repeated values of the same kind; e.g.
     * Refunding followed by another Refunding does not start a second refund.
     */
    fun onMutate(old: State, state: State) {
        val type: String? = when (state) {
            is State.Elevating -> state.payment.type
            is State.Ready -> state.payment.type
            is State.Refunding -> state.payment.type
            else -> null
        }

        // The reporter is created once, from the first state that carries a payment, and is kept
        // for later events.
        if (type != null && reporter == null) {
            reporter = onCreateReporter(type.toQrcPaymentType())
        }

        if (old !is State.Ready && state is State.Ready) {
            reporter?.reportViewedRefund()
        }

        if (old !is State.Refunding && state is State.Refunding) {
            onDoRefund(state.payment)
        }

        if (old !is State.Success && state is State.Success) {
            reporter?.reportViewedRefundInfo()
        }

        if (old !is State.Failed && state is State.Failed) {
            reporter?.reportFailureReason(state.reason)
        }

        if (old !is State.Invalid && state is State.Invalid) {
            reporter?.reportCancelledRefund()
        }
    }

    fun onStart() {
        val current = state.value

        if (current is State.Initial) {
            onInitial()
        }

        // Back from the elevation flow: go on to the refund only if it was recorded as granted
        if (current is State.Elevating) {
            // Without a recorded grant, Ready lets the user confirm again.
            if (elevationStorage.get(uuid.toString())) {
                state.value = State.Refunding(current.payment)
            } else {
                state.value = State.Ready(current.payment)
            }
        }
    }

    sealed class State : Parcelable {
        @Parcelize
        object Initial : State(), Parcelable

        @Parcelize
        object Loading : State(), Parcelable

        @Parcelize
        class Ready(val payment: QrcPayment) : State(), Parcelable

        @Parcelize
        class Elevating(val payment: QrcPayment) : State(), Parcelable

        @Parcelize
        class Refunding(val payment: QrcPayment) : State(), Parcelable

        @Parcelize
        class Success(val info: QrcRefund) : State(), Parcelable

        @Parcelize
        class Failed(val reason: RefundFailureReason) : State(), Parcelable

        @Parcelize
        object Invalid : State(), Parcelable
    }
}
