/*
 * Defines how callers talk to a first-generation card reader: they push a Command through
 * command() and watch the outcome in state, since command() returns nothing. Connect carries a
 * name and Peripheral, and Connecting keeps both. Ready, Sent, NotSent, Received and Timeout all
 * carry the same reader and writer through TransportStateWithConnection, so one type check reaches
 * them in any connected state. Disconnected, Connecting, Invalid and Disconnecting carry no reader
 * or writer. The toString overrides print only the variant name, plus the command or response for
 * Sent and Received, so logging a state never dumps peripheral or reader objects.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1

internal interface ReaderV1Transport {
    /**
     * Returns nothing, so success, timeout or failure can only be read from state.
     */
    fun command(command: Command)
    /**
     * This name is fully qualified because inside this interface a bare State means the nested
     * sealed class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : Command() {
            override fun toString() = "Connect"
        }

        // hasResponse defaults to true, so a command that gets no reply must pass false
        // explicitly.
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : Command() {
            override fun toString() = "Send"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }

    sealed class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        class Connecting(
            val name: String,
            val peripheral: Peripheral
        ) : State() {
            override fun toString() = "Connecting"
        }

        class Ready(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Ready"
        }

        class Sent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Sent ($command)"
        }

        class NotSent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "NotSent"
        }

        /**
         * The command is nullable, so a Received value can hold a response with no command
         * attached.
         */
        class Received(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Received ($command, $response)"
        }

        class Timeout(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Timeout"
        }

        /**
         * Holds no reader or writer, so code that needs them must match a connected state first.
         */
        object Invalid : State() {
            override fun toString() = "Invalid"
        }

        object Disconnecting : State() {
            override fun toString() = "Disconnecting"
        }
    }
}
