/*
 * Defines the contract for a Qrc transaction's internal state machine: callers pass Action values
 * to action(), and the implementation publishes State values through the observable state. Each
 * Action and State returns a fixed label from toString, and nested classes add their parent's
 * prefix to it. State subclasses carry the data each stage needs: the socket stages hold a session
 * and socket, FetchingResult holds an ack and session, and the two end states hold the transaction
 * id.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.network.QrcCreateInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcGetInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcSocket
import java.util.UUID

interface QrcTransactionInternal {

    val publicApi: QrcTransaction
    /**
     * The fully qualified name is needed because the nested State class below hides the commons
     * State type inside this interface.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    val info: QrcTransactionInfoInternal

    fun action(action: Action)

    sealed class Action(private val description: String) {
        override fun toString() = description

        object Start : Action("Start")

        // Labels combine: a Result wrapping a QrcCreateInStoreSessionResult whose class is X
        // prints as CreateSessionRequest.Result(X).
        sealed class CreateSessionRequest(name: String) : Action("CreateSessionRequest.$name") {

            class Result(val result: QrcCreateInStoreSessionResult) : CreateSessionRequest("Result(${result.javaClass.simpleName})")
            object Error : CreateSessionRequest("Error")
            object LocationFetchFail : CreateSessionRequest("LocationFetchFail")
        }

        sealed class SocketStateChanged(name: String) : Action("SocketStateChanged.$name") {
            object Ready : SocketStateChanged("Ready")
            /**
             * The label embeds the event's own toString, so it changes whenever
             * QrcSocket.EventIn's string form changes.
             */
            class Event(val event: QrcSocket.EventIn) : SocketStateChanged("Event($event)")
            object Closed : SocketStateChanged("Closed")
        }

        sealed class GetInStoreSessionResultRequest(name: String) : Action("GetInStoreSessionResultRequest.$name") {
            class Result(val result: QrcGetInStoreSessionResult) : GetInStoreSessionResultRequest("Result(${result.javaClass.simpleName})")
            object Error : GetInStoreSessionResultRequest("Error")
        }

        object Cancel : Action("Cancel")

        object NotAuthenticated : Action("NotAuthenticated")
    }

    sealed class State(private val name: String) {
        override fun toString() = name

        object Initial : State("Initial")
        object FetchingUrl : State("FetchingUrl")

        /**
         * Grouping these five states under one parent lets code read session and socket after a
         * single `is HasSocket` check, whatever the stage.
         */
        sealed class HasSocket(val session: QrcSession, val socket: QrcSocket, name: String) : State("HasSocket.$name") {
            class Connecting(session: QrcSession, socket: QrcSocket) : HasSocket(session, socket, "Connecting")
            class Subscribing(session: QrcSession, socket: QrcSocket) : HasSocket(session, socket, "Subscribing")
            class Subscribed(session: QrcSession, socket: QrcSocket) : HasSocket(session, socket, "Subscribed")
            class Scanned(session: QrcSession, socket: QrcSocket) : HasSocket(session, socket, "Scanned")
            class Processed(session: QrcSession, socket: QrcSocket) : HasSocket(session, socket, "Processed")
        }

        class FetchingResult(val ack: String, val session: QrcSession) : State("FetchingResult")
        /**
         * Completed and Failed both carry the transaction id, along with either the payment or the
         * failure reason.
         */
        class Completed(val id: UUID, val payment: QrcPayment) : State("Completed")
        class Failed(val id: UUID, val reason: QrcTransactionFailureReason) : State("Failed")
    }

    /**
     * This empty companion is what the create extension functions in other files attach to, so
     * they can be called as QrcTransactionInternal.create(...).
     */
    companion object
}
