/*
 * Implements the transaction manager as a reducer-driven state machine that runs on an EventsLoop.
 * action posts each Action to the loop, where reduce picks the per-state reduce extension to
 * compute the next State and state.update stores it. Every update calls onMutation, which posts
 * the side effects for the old and new pair: subscribing to or unsubscribing from user config, and
 * attaching to, starting or detaching from the active transaction. Two observers turn user config
 * changes and transaction results back into Actions, so all transitions pass through action.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.util.Currency

class QrcTransactionManagerInternalImpl constructor(
    private val transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
    private val eventsLoop: EventsLoop,
    log: Log,
    stateFactory: ((QrcTransactionManagerInternal.State, QrcTransactionManagerInternal.State) -> Unit) -> MutableState<QrcTransactionManagerInternal.State> =
        { MutableState.create(QrcTransactionManagerInternal.State.Initial, it) }
) : QrcTransactionManagerInternal {
    internal val logger = log.get("QrcTransactionManager")

    // Maps each config emission to an action. A null config, an empty organization UUID or a
    // currency name that Currency rejects gives NotAuthenticated; otherwise the currency and UUID
    // are sent as Authenticated.
    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            val currency = state?.let {
                state.toCurrency()
            }

            val organizationId = state?.userInfo?.organizationUUID
                ?: ""

            if (organizationId.isNotEmpty() && null != currency) {
                action(
                    QrcTransactionManagerInternal.Action.Authenticated(
                        QrcTransactionManagerInternal.PaymentInfo(currency, organizationId)
                    )
                )
            } else {
                action(QrcTransactionManagerInternal.Action.NotAuthenticated)
            }
        }
    }

    // Only Failed and Completed end a transaction; both report the transaction's id as
    // TransactionFinished, and every other transaction state is ignored.
    private val transactionStateObserver = object : StateObserver<QrcTransactionInternal.State> {
        override fun onNext(state: QrcTransactionInternal.State) {
            when (state) {
                is QrcTransactionInternal.State.Failed -> action(
                    QrcTransactionManagerInternal.Action.TransactionFinished(state.id)
                )
                is QrcTransactionInternal.State.Completed -> action(
                    QrcTransactionManagerInternal.Action.TransactionFinished(state.id)
                )
                else -> {}
            }
        }
    }

    // The store is built through stateFactory with onMutation as its callback; the default store
    // starts in Initial.
    override val state: MutableState<QrcTransactionManagerInternal.State> =
        stateFactory(::onMutation)

    override val publicApi: QrcTransactionManager =
        QrcTransactionManager.create(this, eventsLoop)

    private fun onMutateTransactions(
        old: QrcTransactionManagerInternal.State,
        new: QrcTransactionManagerInternal.State
    ) {
        // Side effects depend only on entering or leaving Busy. A Busy-to-Busy change, such as
        // Authenticated while Busy, keeps the same transaction and observer, so nothing runs.
        val write = old is QrcTransactionManagerInternal.State.Busy
        val read = new is QrcTransactionManagerInternal.State.Busy


        // On entering Busy, the observer is attached before Start is sent, so the state changes
        // that starting causes are seen by transactionStateObserver.
        if (write == false && read) {
            check(new is QrcTransactionManagerInternal.State.Busy)
            new.transaction.state.addObserver(
                transactionStateObserver,
                eventsLoop
            )

            new.transaction.action(QrcTransactionInternal.Action.Start)
        }

        // On leaving Busy, observing stops, so later states of the old transaction no longer
        // produce TransactionFinished.
        if (write && read == false) {
            check(old is QrcTransactionManagerInternal.State.Busy)
            old.transaction.state.removeObserver(transactionStateObserver)

            // Reaching Ready means the transaction finished; any other target, such as Initial
            // after Stop or NotAuthenticated, tells the abandoned transaction NotAuthenticated.
            if (new !is QrcTransactionManagerInternal.State.Ready) {
                old.transaction.action(QrcTransactionInternal.Action.NotAuthenticated)
            }
        }
    }

    private fun onMutateUserConfig(
        old: QrcTransactionManagerInternal.State,
        new: QrcTransactionManagerInternal.State
    ) {
        // The config subscription lasts while the state is outside Initial: it is added when
        // leaving Initial (old Initial, new Starting) and removed on returning to Initial (for
        // example, old Ready, new Initial).
        val noConfig = old is QrcTransactionManagerInternal.State.Initial
        val hasConfig = new !is QrcTransactionManagerInternal.State.Initial

        if (noConfig && hasConfig) {
            userConfig.addObserver(userConfigObserver, eventsLoop)
        }

        if (noConfig == false && hasConfig == false) {
            userConfig.removeObserver(userConfigObserver)
        }
    }

    private fun onMutation(
        old: QrcTransactionManagerInternal.State,
        new: QrcTransactionManagerInternal.State
    ) {
        // Side effects are posted rather than run inside update, so they happen after the new
        // state is stored; config handling runs before transaction handling for the same change.
        eventsLoop.post {
            onMutateUserConfig(old, new)
            onMutateTransactions(old, new)
        }
    }

    // The exhaustive when over the sealed State smart-casts each case to call the matching reduce
    // extension; adding a State needs a new branch here.
    private fun reduce(
        current: QrcTransactionManagerInternal.State,
        action: QrcTransactionManagerInternal.Action
    ) = when (current) {
        is QrcTransactionManagerInternal.State.Initial -> current.reduce(action)
        is QrcTransactionManagerInternal.State.Starting -> current.reduce(action)
        is QrcTransactionManagerInternal.State.NotAuthenticated -> current.reduce(action)
        is QrcTransactionManagerInternal.State.Ready -> current.reduce(action)
        is QrcTransactionManagerInternal.State.Busy -> current.reduce(action)
    }


    // Returns null after logging when Currency.getInstance rejects the name; the config observer
    // then reports NotAuthenticated.
    private fun UserConfig.toCurrency(): Currency? {
        return try {
            Currency.getInstance(userInfo.currency.name)
        } catch (ex: IllegalArgumentException) {
            logger.e("Can't get currency from name '${userInfo.currency}'", ex)
            null
        }
    }

    // Combines the scheduled id, checkout and reference with the current currency and organization
    // into the info given to transactionFactory. The transaction is created inside reduce and only
    // started later in onMutateTransactions.
    private fun toQrcTransaction(
        scheduleTransaction: QrcTransactionManagerInternal.Action.ScheduleTransaction,
        paymentInfo: QrcTransactionManagerInternal.PaymentInfo
    ): QrcTransactionInternal =
        transactionFactory(
            QrcTransactionInfoInternalImpl(
                scheduleTransaction.id,
                paymentInfo.currency,
                paymentInfo.organization,
                scheduleTransaction.checkout,
                scheduleTransaction.reference
            )
        )


    // Callers only post here; the reduction, the state write and the log of previous state, new
    // state and action all happen inside a task on the events loop.
    override fun action(action: QrcTransactionManagerInternal.Action) {
        eventsLoop.post {
            state.update {
                reduce(it, action).apply {
                    logger.d("State: $it -> $this Action: $action")
                }
            }
        }
    }

    // Only Start leaves Initial; every other action, including ScheduleTransaction, leaves the
    // state unchanged.
    private fun QrcTransactionManagerInternal.State.Initial.reduce(
        action: QrcTransactionManagerInternal.Action
    ) = when (action) {
        is QrcTransactionManagerInternal.Action.Start -> QrcTransactionManagerInternal.State.Starting
        else -> this
    }

    // Starting waits for the first config result: Authenticated goes to Ready, NotAuthenticated
    // goes to NotAuthenticated, and Stop goes back to Initial.
    private fun QrcTransactionManagerInternal.State.Starting.reduce(
        action: QrcTransactionManagerInternal.Action
    ) = when (action) {
        is QrcTransactionManagerInternal.Action.Stop -> QrcTransactionManagerInternal.State.Initial
        is QrcTransactionManagerInternal.Action.Authenticated -> QrcTransactionManagerInternal.State.Ready(action.paymentInfo)
        is QrcTransactionManagerInternal.Action.NotAuthenticated -> QrcTransactionManagerInternal.State.NotAuthenticated
        else -> this
    }

    // Only a valid config or Stop leaves NotAuthenticated; scheduled transactions are dropped
    // here.
    private fun QrcTransactionManagerInternal.State.NotAuthenticated.reduce(
        action: QrcTransactionManagerInternal.Action
    ) = when (action) {
        is QrcTransactionManagerInternal.Action.Stop -> QrcTransactionManagerInternal.State.Initial
        is QrcTransactionManagerInternal.Action.Authenticated -> QrcTransactionManagerInternal.State.Ready(
            action.paymentInfo
        )
        else -> this
    }

    // Ready is the only state that accepts ScheduleTransaction; a repeated Authenticated replaces
    // the payment info without a change of state type.
    private fun QrcTransactionManagerInternal.State.Ready.reduce(
        action: QrcTransactionManagerInternal.Action
    ) = when (action) {
        is QrcTransactionManagerInternal.Action.Stop -> QrcTransactionManagerInternal.State.Initial
        is QrcTransactionManagerInternal.Action.NotAuthenticated -> QrcTransactionManagerInternal.State.NotAuthenticated
        is QrcTransactionManagerInternal.Action.Authenticated -> QrcTransactionManagerInternal.State.Ready(
            action.paymentInfo
        )
        is QrcTransactionManagerInternal.Action.ScheduleTransaction ->
            QrcTransactionManagerInternal.State.Busy(
                paymentInfo,
                toQrcTransaction(action, paymentInfo)
            )
        else -> this
    }

    // Authenticated replaces the payment info but keeps the running transaction;
    // TransactionFinished returns to Ready with the current payment info, and Start or
    // ScheduleTransaction leaves Busy unchanged.
    private fun QrcTransactionManagerInternal.State.Busy.reduce(
        action: QrcTransactionManagerInternal.Action
    ) = when (action) {
        is QrcTransactionManagerInternal.Action.Stop -> QrcTransactionManagerInternal.State.Initial
        is QrcTransactionManagerInternal.Action.NotAuthenticated -> QrcTransactionManagerInternal.State.NotAuthenticated
        is QrcTransactionManagerInternal.Action.Authenticated -> QrcTransactionManagerInternal.State.Busy(
            action.paymentInfo,
            transaction
        )
        is QrcTransactionManagerInternal.Action.TransactionFinished ->
            QrcTransactionManagerInternal.State.Ready(
                paymentInfo
            )
        else -> this
    }
}
