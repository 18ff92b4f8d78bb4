/*
 * Defines how callers talk to a second-generation reader, which is reached in stages instead of
 * one connect. The states carry what has been set up so far. ConnectingToPw holds only a name and
 * Peripheral. The Pw states add a PwConnection, the Rx states add an RxConnection, and Encrypted,
 * Sent, Received, Timeout and NotSent also hold an optional ChannelEncryption. The three nested
 * interfaces extend one another in that order, so any state with encryption can also be used where
 * only the Pw or Rx handles are needed. The states are plain classes, not data classes, so ==
 * compares identity.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2
import com.zalsavel.android.commons.util.Log
import java.util.UUID

internal interface ReaderV2Transport {
    /**
     * Returns nothing, so the result of each command shows only as a change in state.
     */
    fun command(command: Command)
    /**
     * This name is fully qualified because a bare State inside this interface means the nested
     * sealed class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : Command() {
            override fun toString() = "Connect"
        }

        // Carries raw bytes. WakingUp later holds a ByteArray of its own beside cnValue.
        class WakeUp(val data: ByteArray) : Command() {
            override fun toString() = "WakeUp"
        }

        // The encryption given here is non-null, but Encrypted keeps a nullable one, so an
        // Encrypted state may hold no encryption.
        class Encrypt(val encryption: ChannelEncryption) : Command() {
            override fun toString() = "Encrypt"
        }

        // Unlike the V1 Send, toString includes the command, so logs show what was queued.
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : Command() {
            override fun toString() = "Send [$command]"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }

    sealed class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        class ConnectingToPw(
            val name: String,
            val peripheral: Peripheral) : State() {
            override fun toString() = "ConnectingToPw"
        }

        /**
         * Keeps the name and peripheral from ConnectingToPw, so later states never have to look
         * them up again.
         */
        class ConnectedToPw(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection) : State(), TransportStateWithPwConnection {
            override fun toString() = "ConnectedToPw"
        }

        /**
         * cnValue is a ByteArray, so two states holding equal bytes still compare unequal by
         * reference.
         */
        class AwaitingForPower(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            val cnValue: ByteArray) : State(), TransportStateWithPwConnection {
            override fun toString() = "AwaitingForPower"
        }

        class WakingUp(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            val cnValue: ByteArray,
            val command: ByteArray) : State(), TransportStateWithPwConnection {
            override fun toString() = "WakingUp"
        }

        class ConnectingToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection) : State(), TransportStateWithPwConnection {
            override fun toString() = "ConnectingToRx"
        }

        class ConnectedToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection) : State(), TransportStateWithRxConnection {
            override fun toString() = "ConnectedToRx"
        }

        /**
         * From here through NotSent, every state carries the full set of Pw, Rx and optional
         * encryption handles.
         */
        class Encrypted(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?) : State(), TransportStateWithEncryption {
            override fun toString() = "Encrypted"
        }

        class Sent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : State(), TransportStateWithEncryption {
            override fun toString() = "Sent"
        }

        /**
         * The command is nullable, so a response can be recorded with no command attached.
         */
        class Received(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : State(), TransportStateWithEncryption {
            override fun toString() = "Received"
        }

        class Timeout(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : State(), TransportStateWithEncryption {
            override fun toString() = "Timeout"
        }

        class NotSent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : State(), TransportStateWithEncryption {
            override fun toString() = "NotSent"
        }

        /**
         * The Pw handle is nullable here but the Rx handle is required. These teardown states
         * implement none of the interfaces, so they expose no name or peripheral.
         */
        class DisconnectingFromRx(val pwConnection: PwConnection?, val rxConnection: RxConnection) : State() {
            override fun toString() = "DisconnectingFromRx"
        }

        class DisconnectingFromPw(val pwConnection: PwConnection) : State() {
            override fun toString() = "DisconnectingFromPw"
        }

        /**
         * Carries no handles at all, unlike the other teardown states.
         */
        object CancellingConnectionAttempt : State() {
            override fun toString() = "CancellingConnectionAttempt"
        }
    }

    /**
     * Groups two plain characteristic readers with the only writer of this pair. Frames are
     * decoded only on the Rx side.
     */
    class PwConnection(
        val pwReader: CharacteristicValueReader,
        val cnReader: CharacteristicValueReader,
        val cnWriter: CharacteristicValueWriter)

    /**
     * Its reader is a CroneCommandReaderV2 rather than a plain characteristic reader, so it yields
     * CroneCommand values, and txWriter is the outgoing path.
     */
    class RxConnection(
        val rxReader: CroneCommandReaderV2,
        val txWriter: CharacteristicValueWriter)

    /**
     * Each later interface extends this one, so a check for this type also matches every Rx and
     * encryption state.
     */
    interface TransportStateWithPwConnection {
        val name: String
        val peripheral: Peripheral
        val pwConnection: PwConnection
    }

    interface TransportStateWithRxConnection : TransportStateWithPwConnection {
        val rxConnection: RxConnection
    }

    interface TransportStateWithEncryption : TransportStateWithRxConnection {
        val encryption: ChannelEncryption?
    }
}

private const val COMMAND_TIMEOUT_SEC = 10L

private const val POWER_STATE_OFF = 0x30.toByte()
private const val POWER_STATE_ON = 0x31.toByte()

/**
 * Created on first access and then shared, whatever Log.Companion receiver is used.
 */
val Log.Companion.datecsReaderV2Transport by lazy { Log.DatecsReaderV2.get("Transport") }

/**
 * Built with the UUID(mostSigBits, leastSigBits) constructor from two 64-bit halves instead of
 * being parsed from text.
 */
val DATECS_V2_MAIN_SERVICE_UUID = UUID(5009019170844404319L, 3045458486284692145L)
/**
 * UUID.fromString throws IllegalArgumentException on malformed text, so a typo in any of these
 * fails when this file's class first loads.
 */
internal val DATECS_V2_CHARACTERISTIC_PW = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")
internal val DATECS_V2_CHARACTERISTIC_RX = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")
internal val DATECS_V2_CHARACTERISTIC_TX = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")
internal val DATECS_V2_CHARACTERISTIC_CN = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")
