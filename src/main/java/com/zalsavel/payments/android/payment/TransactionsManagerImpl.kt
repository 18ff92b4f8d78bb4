/*
 * Tracks payment transactions in an immutable state that starts Empty and, after the first
 * schedule, holds active and finished lists. Each action goes through reduce to build the next
 * state. ScheduleTransaction starts a new transaction. TransactionFinished moves one from active
 * to a bounded finished list. The mutate callback compares old and new active lists by id to
 * attach or detach the observer, which turns Completed or Failed states back into
 * TransactionFinished actions.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

internal class TransactionsManagerImpl(
        override val stateManagers: List<ReaderStateManager>,
        private val eventsLoop: EventsLoop,
        private val transactionFactory: (UUID, TransactionReference) -> Transaction,
        private val transactionAccessibilityFactory: TransactionAccessibilityFactory,
        private val magnesClientId: () -> String,
        private val maxFinishedTransactions: Int = MAX_FINISHED_TRANSACTIONS
) : TransactionsManager {

    /**
     * mutate is passed in as the callback that receives the old and new state.
     */
    private val _state = MutableState.create<TransactionsManager.State>(TransactionsManager.State.Empty, ::mutate)

    override val state: com.zalsavel.android.commons.state.State<TransactionsManager.State> get() = _state

    /**
     * Keeps at most take items by dropping the oldest before appending: with size 1 and take 1,
     * drop(1) empties the list and only the new transaction remains.
     */
    private fun List<Transaction>.addAndTakeLast(transaction: Transaction, take: Int) =
            drop(maxOf(0, size - take + 1))
                    .plus(transaction)
                    .toList()

    /**
     * Completed and Failed both send the same TransactionFinished action carrying the transaction
     * id. Every other state is ignored.
     */
    private val transactionStateObserver = object : StateObserver<Transaction.State> {

        override fun onNext(state: Transaction.State) {
            when (state) {
                is Transaction.State.Completed -> action(
                        TransactionsManager.Action.TransactionFinished(
                                state.info.id
                        )
                )
                is Transaction.State.Failed -> action(
                        TransactionsManager.Action.TransactionFinished(
                                state.info.id
                        )
                )
                else -> {}
            }
        }
    }

    /**
     * The supplier is called on each use, so the id is never cached here.
     */
    internal fun getReferenceWithMagnesClientId(reference: TransactionReference) =
            reference.prepareMagnesClientId(magnesClientId())

    /**
     * Builds a PurchaseInfo with a fresh random UUID and starts the transaction before returning
     * it. Each flag tests one bit of features. For example, features = 5 gives
     * GratuityInfo.Requested(false), a false 0x100000000L flag, a true 4L flag and a false 8L
     * flag.
     */
    private fun createAndStartTransaction(
            amount: Long,
            transactionReference: TransactionReference,
            features: Long
    ): Transaction {
        // The same enriched reference goes into both the PurchaseInfo and the transaction factory.
        val reference = getReferenceWithMagnesClientId(transactionReference)

        // features is a bit mask of the options requested for the transaction
        val info = PurchaseInfo.create(
                UUID.randomUUID(),
                amount,
                reference,
                if (features and 1L == 1L)
                    GratuityInfo.Requested(features and 0x200000000L == 0x200000000L)
                else GratuityInfo.NotRequested,
                features and 0x100000000L == 0x100000000L,
                features and 4L == 4L,
                features and 8L == 8L,
                transactionAccessibilityFactory.initialAccessibilityConfig()
        )

        val transaction = transactionFactory(info.id, reference)

        // Start is sent inside reduce, before the returned state reaches mutate and the observer
        // is attached.
        transaction.action(Transaction.Action.Start(info))

        return transaction
    }

    /**
     * From Empty only ScheduleTransaction is accepted; any other action throws
     * IllegalTransitionException.
     */
    private fun reduce(current: TransactionsManager.State.Empty, action: TransactionsManager.Action) =
            when (action) {
                is TransactionsManager.Action.ScheduleTransaction ->
                    with(action) {
                        TransactionsManager.State.HasTransaction(
                                active = listOf(createAndStartTransaction(
                                        transactionReference = reference,
                                        amount = amount,
                                        features = features
                                )),
                                finished = emptyList()
                        )
                    }
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * Every branch yields a HasTransaction, so the state never returns to Empty, even when active
     * becomes empty.
     */
    private fun reduce(current: TransactionsManager.State.HasTransaction, action: TransactionsManager.Action) = when (action) {
        is TransactionsManager.Action.ScheduleTransaction -> {
            with(action) {
                TransactionsManager.State.HasTransaction(
                        active = current.active + createAndStartTransaction(
                                transactionReference = reference,
                                amount = amount,
                                features = features
                        ),
                        finished = current.finished
                )
            }
        }
        is TransactionsManager.Action.TransactionFinished -> {
            // An id not in active, such as a second finish report for the same transaction, leaves
            // the state unchanged.
            current.active.firstOrNull { it.id == action.id }?.let { finished ->
                finished.state.removeObserver(transactionStateObserver)
                // The finished list is trimmed by addAndTakeLast to maxFinishedTransactions,
                // dropping the oldest entries.
                TransactionsManager.State.HasTransaction(
                        active = current.active - finished,
                        finished = current.finished.addAndTakeLast(finished, maxFinishedTransactions)
                )
            } ?: current
        }
    }

    internal fun reduce(current: TransactionsManager.State, action: TransactionsManager.Action) = when (current) {
        is TransactionsManager.State.Empty -> reduce(current, action)
        is TransactionsManager.State.HasTransaction -> reduce(current, action)
    }

    internal fun mutate(old: TransactionsManager.State, state: TransactionsManager.State) {
        // Old active transactions missing by id from the new state; a new Empty state counts every
        // old one as removed.
        val removed: Sequence<Transaction> = with(old) {
            when (this) {
                is TransactionsManager.State.Empty -> emptyList()
                is TransactionsManager.State.HasTransaction -> active
            }
        }.asSequence().filterNot { before ->
            with(state) {
                when (this) {
                    is TransactionsManager.State.Empty -> false
                    is TransactionsManager.State.HasTransaction -> active.any { it.id == before.id }
                }
            }
        }

        removed.forEach { it.state.removeObserver(transactionStateObserver) }

        // Transactions whose id was not active before; these get the observer on eventsLoop.
        val added: Sequence<Transaction> = with(state) {
            when (this) {
                is TransactionsManager.State.Empty -> emptyList()
                is TransactionsManager.State.HasTransaction -> active
            }
        }.asSequence().filterNot { after ->
            with(old) {
                when (this) {
                    is TransactionsManager.State.Empty -> false
                    is TransactionsManager.State.HasTransaction -> active.any { it.id == after.id }
                }
            }
        }

        added.forEach { it.state.addObserver(transactionStateObserver, eventsLoop) }
    }

    /**
     * reduce may throw IllegalTransitionException when the action does not fit the Empty state.
     */
    override fun action(action: TransactionsManager.Action) {
        _state.update { current -> reduce(current, action).also {
            Log.TransactionsManager.d("State $current -> $it. Action: $action") } }
    }

    /**
     * The message shows only the state's simple class name, but the full action.
     */
    class IllegalTransitionException(state: TransactionsManager.State, action: TransactionsManager.Action) : AssertionError(
        "Invalid action $action in state ${with(state) { this::class.java.simpleName }}")
}
