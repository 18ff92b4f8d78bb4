/*
 * Declares the contract for a state machine that takes Actions and exposes a readable State for
 * scheduling QR-code transactions, plus two factory functions that build it. Actions move it from
 * Initial through Starting to Ready or NotAuthenticated. A ScheduleTransaction received in Ready
 * leads to Busy, which holds one transaction until TransactionFinished. The first factory takes
 * the user config state from ZettleAuth. The test-visible factory accepts a config state and a
 * state factory directly, so tests can supply their own MutableState.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcCheckout
import java.util.Currency
import java.util.UUID
import androidx.annotation.VisibleForTesting
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

interface QrcTransactionManagerInternal {

    /**
     * Each action carries a fixed name that toString returns, so log lines show "Start" rather
     * than object identity; actions that carry data print only their name, not their ids or
     * payloads.
     */
    sealed class Action(private val toString: String) {
        override fun toString(): String = toString

        object Start : Action("Start")
        object Stop : Action("Stop")
        /**
         * The reference is optional and defaults to null; the id is copied into the info of the
         * transaction that gets created.
         */
        class ScheduleTransaction(
            val id: UUID,
            val checkout: QrcCheckout,
            val reference: String? = null
        ) : Action("ScheduleTransaction")

        class Authenticated(val paymentInfo: PaymentInfo) : Action("Authenticated")
        object NotAuthenticated : Action("NotAuthenticated")
        /**
         * The id names the transaction that reached Failed or Completed.
         */
        class TransactionFinished(val id: UUID) : Action("TransactionFinished")
    }

    /**
     * Both a currency and an organization are required before the manager can reach Ready.
     */
    class PaymentInfo(val currency: Currency, val organization: String)

    sealed class State(private val toString: String) {
        override fun toString(): String = toString

        object Initial : State("Initial")
        object Starting : State("Starting")
        object NotAuthenticated : State("NotAuthenticated")
        class Ready(val paymentInfo: PaymentInfo) : State("Ready")
        /**
         * Busy holds exactly one transaction together with the payment info in effect; the
         * implementation ignores further ScheduleTransaction actions while Busy.
         */
        class Busy(val paymentInfo: PaymentInfo, val transaction: QrcTransactionInternal) : State("Busy")

    }

    val publicApi: QrcTransactionManager
    val state: com.zalsavel.android.commons.state.State<State>
    fun action(action: Action)

    /**
     * This empty companion exists so the create extension functions can be called as
     * QrcTransactionManagerInternal.create(...).
     */
    companion object
}

/**
 * This production factory reads the user config state from ZettleAuth and leaves stateFactory at
 * its default, so the store starts in Initial.
 */
internal fun QrcTransactionManagerInternal.Companion.create(
    zettleAuth: ZettleAuth,
    transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionManagerInternal {
    return QrcTransactionManagerInternalImpl(
        transactionFactory = transactionFactory,
        userConfig = zettleAuth.userConfigState,
        eventsLoop = eventsLoop,
        log = log
    )
}

/**
 * stateFactory receives the mutation callback and must return the MutableState that invokes it
 * with the old and new state on every update.
 */
@VisibleForTesting
internal fun QrcTransactionManagerInternal.Companion.create(
    userConfig: State<UserConfig>,
    transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
    stateFactory: (((QrcTransactionManagerInternal.State, QrcTransactionManagerInternal.State) -> Unit) -> MutableState<QrcTransactionManagerInternal.State>),
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionManagerInternal {
    return QrcTransactionManagerInternalImpl(
        transactionFactory = transactionFactory,
        userConfig = userConfig,
        eventsLoop = eventsLoop,
        log = log,
        stateFactory = stateFactory
    )
}
