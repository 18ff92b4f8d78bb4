/*
 * Declares a socket that callers drive by sending actions and watch through a state holder. Start,
 * Stop and Send are the public actions, and the state moves among Initial, Opening, Ready, Event
 * and Closed. The states that hold an okhttp WebSocket implement HasSocket, so code can reach the
 * socket without matching each case. Internal actions can only be created inside the module, and
 * they carry open, close and message notices through the same action entry point.
 */
package com.zalsavel.android.qrc.network

import okhttp3.WebSocket

interface QrcSocket {

    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    /**
     * Each sealed hierarchy returns its fixed name from toString, so logs show readable names such
     * as "Opening" instead of object identities.
     */
    sealed class State(private val name: String) {
        override fun toString() = name

        interface HasSocket {
            val socket: WebSocket
        }

        object Initial : State("Initial")
        class Opening(override val socket: WebSocket) : State("Opening"), HasSocket
        class Ready(override val socket: WebSocket) : State("Ready"), HasSocket
        // Event keeps the socket next to the incoming event, so the socket is still reachable
        // while an event is being reported.
        class Event(val event: EventIn, override val socket: WebSocket) : State("Event"), HasSocket
        object Closed : State("Closed")
    }

    sealed class ErrorType(private val name: String) {
        override fun toString() = name

        /**
         * Unknown puts the raw code in its name, so code 404 prints as "Unknown(404)".
         */
        class Unknown(code: Int) : ErrorType("Unknown($code)")
        object CaptureIssue : ErrorType("CaptureIssue")
        object IllegalState : ErrorType("IllegalState")
        object FailedToHandle : ErrorType("FailedToHandle")
        object Timeout : ErrorType("Timeout")
        object Cancelled : ErrorType("Cancelled")
        object Failed : ErrorType("Failed")
    }

    sealed class EventIn(private val name: String) {
        override fun toString() = name

        class Subscribed(val qrcSessionUuid: String) : EventIn("Subscribed")
        object Scanned : EventIn("Scanned")
        object Processed : EventIn("Processed")
        class Completed(val ack: String) : EventIn("Completed")
        /**
         * The name includes the error type, so a timeout error prints as "Error Timeout".
         */
        class Error(val type: ErrorType, val message: String? = null) : EventIn("Error $type")
    }

    sealed class EventOut(private val name: String) {
        override fun toString() = name

        class Subscribe(val qrcSessionUuid: String) : EventOut("Subscribe")
    }

    sealed class Action(private val name: String) {
        override fun toString() = name

        class Start(val url: String) : Action("Start")
        object Stop : Action("Stop")
        class Send(val event: EventOut) : Action("Send")

        /**
         * Internal names get a prefix, so OnMessage holding Completed prints as
         * "Internal.OnMessage(Completed)".
         */
        sealed class Internal(name: String) : Action("Internal.$name") {
            internal object OnOpened : Internal("OnOpened")
            internal object OnClosed : Internal("OnClosed")
            internal class OnMessage(val event: EventIn) : Internal("OnMessage($event)")
            internal class OnMessageDone(val event: EventIn) : Internal("OnMessageDone($event)")
        }
    }

    /**
     * An empty companion object gives extension functions a target, so they can be called as
     * QrcSocket.something.
     */
    companion object
}
