/*
 * Public contract for scheduling Qrc transactions: callers send ScheduleTransaction and observe
 * state moving among NotReady, Ready and Busy, where Busy exposes the transaction it holds.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcCheckout
import java.util.UUID

interface QrcTransactionManager {

    val state: com.zalsavel.android.commons.state.State<State>
    fun action(action: Action)

    sealed class Action(private val description: String) {
        override fun toString() = description

        // reference defaults to null, and only the id appears in the label.
        class ScheduleTransaction(val id: UUID, val checkout: QrcCheckout, val reference: String? = null) : Action("ScheduleTransaction($id)")
    }

    sealed class State(private val description: String) {
        override fun toString() = description

        object NotReady : State("NotReady")
        object Ready : State("Ready")
        /**
         * The label reads transaction.info.id once, when the Busy value is constructed.
         */
        class Busy(val transaction: QrcTransaction) : State("Busy(${transaction.info.id})")
    }

    companion object
}
