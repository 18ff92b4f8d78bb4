/*
 * Defines the touch reader's transport contract: callers push Command values through command and
 * watch the State held in state. States that carry a PinpadSocket implement
 * TouchTransportStateWithConnection, so callers can reach the socket without matching each case.
 * Each case's toString gives its name for logging.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

interface ReaderTouchV1Transport {
    sealed class Command {
        object Connect : Command() { override fun toString(): String { return "Connect" } }
        /**
         * hasResponse defaults to true, and the text form includes both the command and the flag.
         */
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : Command() { override fun toString(): String { return "Send ($command, $hasResponse)" } }
        object Disconnect : Command() { override fun toString(): String { return "Disconnect" } }
    }

    sealed class State {
        object Disconnected : State() { override fun toString(): String { return "Disconnected" } }
        object Connecting : State() { override fun toString(): String { return "Connecting" } }
        class Ready(override val socket: PinpadSocket) : State(), TouchTransportStateWithConnection { override fun toString(): String { return "Ready" } }
        /**
         * waitForResponse records whether a reply is expected for this command.
         */
        class Sent(override val socket: PinpadSocket, val command: CroneCommand, val waitForResponse: Boolean) : State(), TouchTransportStateWithConnection { override fun toString(): String { return "Sent" } }
        class NotSent(override val socket: PinpadSocket, val command: CroneCommand) : State(), TouchTransportStateWithConnection { override fun toString(): String { return "NotSent" } }
        /**
         * command is nullable, so a response can be held with no matching sent command.
         */
        class Received(override val socket: PinpadSocket, val command: CroneCommand?, val response: CroneCommand) : State(), TouchTransportStateWithConnection { override fun toString(): String { return "Received" } }
        class Timeout(override val socket: PinpadSocket, val command: CroneCommand) : State(), TouchTransportStateWithConnection { override fun toString(): String { return "Timeout" } }
        object Invalid : State() { override fun toString(): String { return "Invalid" } }
        object Disconnecting : State() { override fun toString(): String { return "Disconnecting" } }
    }

    /**
     * The name is fully qualified because the nested State hides the commons State type.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    fun command(command: Command)
}
