package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcCheckout
import java.util.Currency
import java.util.UUID

interface QrcTransactionManagerInternal {

    /**
     * Each action carries a fixed name so that logging prints a readable label instead of an
     * object hash.
     */
    sealed class Action(private val toString: String) {
        override fun toString(): String = toString

        object Start : Action("Start")
        object Stop : Action("Stop")
        /**
         * The id is echoed back in TransactionFinished; the reference is optional and passed
         * through to the transaction info.
         */
        class ScheduleTransaction(
            val id: UUID,
            val checkout: QrcCheckout,
            val reference: String? = null
        ) : Action("ScheduleTransaction")

        class Authenticated(val paymentInfo: PaymentInfo) : Action("Authenticated")
        object NotAuthenticated : Action("NotAuthenticated")
        class TransactionFinished(val id: UUID) : Action("TransactionFinished")
    }

    class PaymentInfo(val currency: Currency, val organization: String)

    /**
     * Busy keeps the payment info alongside the transaction so that finishing can return to Ready
     * without re-authenticating.
     */
    sealed class State(private val toString: String) {
        override fun toString(): String = toString

        object Initial : State("Initial")
        object Starting : State("Starting")
        object NotAuthenticated : State("NotAuthenticated")
        class Ready(val paymentInfo: PaymentInfo) : State("Ready")
        class Busy(val paymentInfo: PaymentInfo, val transaction: QrcTransactionInternal) : State("Busy")

    }

    val publicApi: QrcTransactionManager
    /**
     * Exposed read-only; only action() changes it.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    fun action(action: Action)

    companion object
}
