/*
 * Runs the Bluetooth link to a Datecs V2 card reader as a state machine. Every event becomes an
 * Action, reduce computes the next ReaderV2Transport.State from it, and mutate performs the side
 * effects of entering that state. Callers drive it through command(), which posts actions onto the
 * events loop. Two worker threads started by mutate feed actions back directly: one watches the PW
 * power characteristic and one reads responses from the RX characteristic. A session goes
 * ConnectingToPw, ConnectedToPw, then on a '1' power byte ConnectingToRx and ConnectedToRx, after
 * which requests cycle through Sent, Received, Timeout or NotSent and back. Open readers and
 * writers belong to the state that holds them, and the Disconnecting states close them so the
 * worker threads end and report back.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.AwaitingForPower
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.CancellingConnectionAttempt
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.ConnectedToPw
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.ConnectedToRx
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.ConnectingToPw
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.ConnectingToRx
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.Disconnected
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.DisconnectingFromPw
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.DisconnectingFromRx
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.Encrypted
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.NotSent
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.Received
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.Sent
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.Timeout
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State.WakingUp
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DecryptedResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.EncryptedResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PlainResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.io.use

/**
 * tag selects the per-instance logger and is the key under which the request timeout is scheduled
 * and cancelled on loop. platformClock supplies the wall time that names each worker thread and
 * identifies it in its start and stop logs.
 */
internal class ReaderV2TransportImpl(
    private val tag: String,
    private val loop: EventsLoop = EventsLoop.transport,
    private val platformClock: PlatformClock = Platform.clock
) :
    ReaderV2Transport {

    private val logger = Log.datecsReaderV2Transport[tag]

    /**
     * Starts in Disconnected and is handed mutate, which receives the old and new state, so a
     * transition made through action() can start threads, write data or close resources.
     */
    private val _state: MutableState<ReaderV2Transport.State> =
        MutableState.create(Disconnected, ::mutate)

    /**
     * Applies one action through reduce inside _state.update and logs the transition. Callers
     * treat the returned Boolean as whether the action was taken up: doReadData and
     * doReadPowerState close the handles they just opened when it is false. Reader threads call
     * this directly, while command() and mutate go through post().
     */
    private fun action(action: Action): Boolean = _state.update { state ->
        val newState = state.reduce(action)
        logger.d("State: $state -> $newState Action: $action")
        newState
    }

    /**
     * Body of the RX reader thread that mutate starts on ConnectingToRx. It opens a writer on the
     * TX characteristic and a reader on the RX characteristic of the main service, then hands both
     * to the state with ConnectedToRx. After that it turns each container it reads into a Response
     * action until read returns null or throws IOException. Each path that reaches the end reports
     * DisconnectFromRx, so the state machine learns the thread is gone.
     */
    private fun doReadData(peripheral: Peripheral, id: Long) {
        logger.d("Starting RX reader thread ($id)")

        // Declared outside the try so the catch block can close a writer that was opened before
        // the RX lookup failed.
        var tx: CharacteristicValueWriter? = null
        var rx: CroneCommandReaderV2?

        try {
            val service =
                peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }
            // A missing service, a missing characteristic or a characteristic of the wrong type
            // leaves tx or rx null rather than throwing; the check below then treats the open as
            // failed.
            tx = service?.characteristics
                ?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_TX }
                ?.let { it as? WritableCharacteristic }
                ?.newWriter()
            rx = service?.characteristics
                ?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_RX }
                ?.let { it as? StreamableCharacteristic }
                ?.let { CroneCommandReaderV2(it.newReader()) }
        } catch (e: Exception) {
            // Only I/O and permission failures count as a failed open. Any other exception is
            // rethrown and ends the thread without sending DisconnectFromRx.
            when (e) {
                is IOException, is SecurityException -> {
                    logger.e("Can't open RX or TX characteristic", e)
                    tx?.close()
                    tx = null
                    rx = null
                }
                else -> throw e
            }
        }

        // ConnectedToRx needs both the reader and the writer. With either one missing, the writer
        // is closed in the else branch and the thread only reports DisconnectFromRx, which reduce
        // turns from ConnectingToRx back into ConnectedToPw.
        if (tx != null && rx != null) {
            logger.d("Connections to RX and TX are established")
            // When the action is accepted, the state owns rx and tx, and mutate closes them on
            // entering AwaitingForPower or DisconnectingFromRx. When it is refused, for example
            // because a Disconnect moved the state away from ConnectingToRx, nothing else holds
            // them, so they are closed here.
            if (action(Action.ConnectedToRx(rx, tx))) {
                try {
                    // generateSequence stops at the first null read, which ends the loop normally.
                    // Each non-null container is reduced on this thread, one at a time, in the
                    // order it was read.
                    generateSequence { rx.read() }
                        .map { Action.Response(it) }
                        .forEach(::action)
                } catch (e: IOException) {
                    logger.e("Error while reading from RX", e)
                }
            } else {
                logger.d("Reader is in wrong state. Closing RX and TX characteristics")
                rx.close()
                tx.close()
            }
        } else {
            tx?.close()
        }

        logger.d("Stopping RX reader thread ($id)")
        // Sent on every path that reaches here, including after a refused ConnectedToRx. This lets
        // reduce move DisconnectingFromRx on to DisconnectingFromPw or Disconnected, or fall back
        // from ConnectingToRx.
        action(Action.DisconnectFromRx)
    }

    /**
     * Body of the PW monitor thread that mutate starts on ConnectingToPw. It reads the CN
     * characteristic once to capture its current value, opens a CN writer for wake-up data and a
     * reader on PW, and hands all three to the state with ConnectedToPw. It then maps each
     * one-byte PW notification to a PowerInfo action that carries that CN value. Like doReadData,
     * it ends by reporting DisconnectFromPw, which is how CancellingConnectionAttempt and
     * DisconnectingFromPw reach Disconnected.
     */
    private fun doReadPowerState(peripheral: Peripheral, id: Long) {
        logger.d("Starting power state reader thread ($id)")
        // Held outside the try so the catch can close the CN reader if a later step throws.
        var cnReader: CharacteristicValueReader? = null
        try {
            val service = peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }
            val cn = service?.characteristics
                ?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_CN }

            // With no CN characteristic nothing is opened, and the thread goes straight to
            // DisconnectFromPw, which returns ConnectingToPw to Disconnected.
            if (cn != null) {
                cnReader = (cn as? StreamableCharacteristic)?.newReader()
                // Only the first CN value is read. It is copied into a ByteArray, reused for every
                // PowerInfo, and ends up as cnValue in AwaitingForPower and WakingUp.
                val data: ByteArray? = cnReader?.read()?.copyOfRange()
                val cnWriter = (cn as? WritableCharacteristic)?.newWriter()

                // If any of the three is missing the open has failed: both CN ends that were
                // opened are closed and no ConnectedToPw is sent.
                if (data == null || cnReader == null || cnWriter == null) {
                    cnReader?.close()
                    cnWriter?.close()
                    logger.e("Can't get CN characteristic value")
                } else {
                    // The PW reader is opened inside use, so it is closed when this block ends,
                    // whether the read loop finishes or throws.
                    service.characteristics
                        .firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_PW }
                        ?.let { it as? StreamableCharacteristic }
                        ?.newReader()
                        ?.use { reader ->
                            logger.d("Connection to PW is established")
                            // On success the PW connection now owns pwReader, cnReader and
                            // cnWriter, and DisconnectingFromPw closes them; on refusal, all three
                            // are closed here.
                            if (action(Action.ConnectedToPw(reader, cnReader, cnWriter))) {
                                // Chunks that are not exactly one byte are logged but dropped.
                                // Each single byte, such as the character '1' or '0', becomes a
                                // PowerInfo that is reduced on this thread.
                                generateSequence { reader.read() }
                                    .onEach { logger.d("New power info: $it") }
                                    .filter { it.size == 1 }
                                    .map { chunk -> Action.PowerInfo(chunk[0], data) }
                                    .forEach(::action)
                            } else {
                                reader.close()
                                cnReader.close()
                                cnWriter.close()
                            }
                        }
                }
            }
        } catch (e: Exception) {
            // An I/O or permission failure ends monitoring. This includes an IOException from the
            // PW read loop, which use rethrows after closing the reader. Any other exception is
            // rethrown.
            when (e) {
                is IOException, is SecurityException -> {
                    logger.e("PW characteristic closed", e)
                    cnReader?.close()
                }
                else -> throw e
            }
        }
        logger.d("Finishing power state reader thread ($id)")
        // In a state that holds an RX connection this also tears RX down, because reduce turns
        // that state into DisconnectingFromRx with no PW connection left.
        action(Action.DisconnectFromPw)
    }

    /**
     * Queues the action as a separate task on the events loop instead of reducing it now. mutate
     * uses this so its follow-up actions run after it returns.
     */
    private fun post(action: Action) {
        loop.post { action(action) }
    }

    /**
     * Every input to the state machine: commands from callers, events from the two reader threads,
     * and follow-ups posted by mutate. Each toString returns only the action name (Request also
     * shows the command and the wait flag), so the transition log prints no peripherals, payloads
     * or encryption.
     */
    sealed class Action {
        /**
         * Produced by command() for Connect; only Disconnected reacts to it.
         */
        class ConnectToPw(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString(): String {
                return "ConnectToPw"
            }
        }

        /**
         * Carries the three PW-side handles opened by doReadPowerState. ConnectingToPw stores them
         * in a PwConnection; every other state ignores the action, which leaves the thread to
         * close them.
         */
        class ConnectedToPw(
            val pwReader: CharacteristicValueReader,
            val cnReader: CharacteristicValueReader,
            val cnWriter: CharacteristicValueWriter
        ) : Action() {

            override fun toString(): String {
                return "ConnectedToPw"
            }
        }

        /**
         * Posted by the PW thread as it ends.
         */
        object DisconnectFromPw : Action() {
            override fun toString(): String {
                return "DisconnectFromPw"
            }
        }

        /**
         * Carries the reader and writer opened by doReadData; only ConnectingToRx takes them.
         */
        class ConnectedToRx(
            val reader: CroneCommandReaderV2,
            val writer: CharacteristicValueWriter
        ) : Action() {

            override fun toString(): String {
                return "ConnectedToRx"
            }
        }

        object DisconnectFromRx : Action() {
            override fun toString(): String {
                return "DisconnectFromRx"
            }
        }

        /**
         * Only ConnectedToRx switches to Encrypted. In any other state, including Sent or
         * Received, the encryption is dropped, not queued.
         */
        class SetEncryption(val encryption: ChannelEncryption) : Action() {

            override fun toString(): String {
                return "SetEncryption"
            }
        }

        /**
         * info is the single byte read from PW; cnValue is the CN value captured once when
         * monitoring started.
         */
        class PowerInfo(val info: Byte, val cnValue: ByteArray) : Action() {
            override fun toString(): String {
                return "PowerInfo"
            }
        }

        /**
         * waitForResponse decides whether mutate arms the 10 second timeout or posts Ready
         * straight after the write.
         */
        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString(): String {
                return "Request(${command.command}, $waitForResponse)"
            }
        }

        /**
         * One container from the RX reader. reduce checks its CRC, status and encryption before
         * turning it into a command.
         */
        class Response(val response: ResponseContainer) : Action() {

            override fun toString(): String {
                return "Response"
            }
        }

        /**
         * Posted by the timer that mutate schedules, and matched against Sent by the identity of
         * the command object.
         */
        class Timeout(val command: CroneCommand) : Action() {
            override fun toString(): String {
                return "Timeout"
            }
        }

        /**
         * Posted when writing the request fails; it turns Sent into NotSent.
         */
        object RequestFail : Action() {
            override fun toString(): String {
                return "RequestFail"
            }
        }

        /**
         * Ends a request cycle. The command is compared by identity: with the response in Received
         * or the request in Sent. Timeout and NotSent send null, and reduce accepts it from them
         * unconditionally.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString(): String {
                return "Ready"
            }
        }

        /**
         * Posted when an unrelated container arrived while command is still awaited. response is
         * that container, and it is used to find the matching Received state.
         */
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String {
                return "ListenFor"
            }
        }

        /**
         * data is written to the CN characteristic while the state is AwaitingForPower.
         */
        class WakeUp(val data: ByteArray) : Action() {
            override fun toString(): String {
                return "WakeUp"
            }
        }

        /**
         * Posted after the wake-up write succeeds; it returns WakingUp to AwaitingForPower.
         */
        object ListenForPw : Action() {
            override fun toString(): String {
                return "ListenForPw"
            }
        }

        object Disconnect : Action() {
            override fun toString(): String {
                return "Disconnect"
            }
        }
    }

    /**
     * Runs the side effects of entering state, given the state being left. Threads are started
     * only on ConnectingToRx and ConnectingToPw. Bytes are written only on Sent and WakingUp.
     * Handles are closed only on AwaitingForPower and the two Disconnecting states. Follow-up
     * actions are always posted, never reduced here. The checks on old keep a repeated transition
     * from starting a second thread, resending a request or closing a connection twice.
     */
    internal fun mutate(old: ReaderV2Transport.State, state: ReaderV2Transport.State) {
        when (state) {
            is ConnectingToRx -> {
                // A second ConnectingToRx would start another RX reader thread on the same
                // peripheral, so it is treated as a broken invariant.
                if (old is ConnectingToRx) {
                    throw AssertionError("The state transition is not allowed")
                }
                // The wall time goes into the thread name and serves as the id in that thread's
                // start and stop logs.
                val time = platformClock.currentWallTime
                MonitoredThreads.thread("${state.name}-$time-rx-reader") {
                    doReadData(
                        state.peripheral,
                        time
                    )
                }.start()
            }
            is ConnectingToPw -> {
                // Same guard as for ConnectingToRx: one PW monitor thread per connection attempt.
                if (old is ConnectingToPw) {
                    throw AssertionError("The state transition is not allowed")
                }
                val time = platformClock.currentWallTime
                MonitoredThreads.thread("${state.name}-$time-pw-monitor") { doReadPowerState(state.peripheral, time) }
                    .start()
            }
            is Received -> state.command.let {
                // Received holds the pending request in command (null if there is none) and the
                // newest container in response. With a null command the container was unsolicited,
                // and Ready returns to idle. With a matching sequence the answer has arrived, so
                // the timeout is cancelled first and then Ready is posted. Otherwise, for example
                // command sequence 5 and an event with sequence 9, ListenFor puts the state back
                // into Sent for command 5 so its answer is still awaited.
                if (it == null) {
                    post(Action.Ready(state.response))
                } else {
                    if (it.sequence == state.response.sequence) {
                        // Cancels the timeout scheduled under tag for this request.
                        loop.cancel(tag)
                        post(Action.Ready(state.response))
                    } else {
                        post(Action.ListenFor(it, state.response))
                    }
                }
            }
            is Sent -> {
                // The write happens only when coming from an idle state: ConnectedToRx, Encrypted,
                // or Received with no pending command. If Sent is re-entered from Received through
                // ListenFor, the request was already written and its timer is still running, so it
                // is not written again.
                if (
                    old is ConnectedToRx ||
                    old is Encrypted ||
                    (old is Received && old.command == null)
                ) {
                    logger.d("App -> Reader ${state.command}")
                    try {
                        // encryption is null when the request started from ConnectedToRx. The
                        // result is written to the TX writer owned by the RX connection.
                        val command = state.command.encrypt(state.encryption, 0)
                        command.write(state.rxConnection.txWriter)

                        if (state.waitForResponse) {
                            // If no matching answer cancels it within 10 seconds, the timer posts
                            // Timeout for this exact command object. reduce ignores it if the
                            // state has moved on.
                            loop.schedule(
                                tag,
                                10,
                                TimeUnit.SECONDS
                            ) { post(Action.Timeout(state.command)) }
                        } else {
                            // Requests that do not wait complete right after the write; reduce
                            // throws if Ready arrives for a request that waits.
                            post(Action.Ready(state.command))
                        }
                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // Sent becomes NotSent, and NotSent's mutate then posts Ready(null) to
                        // return to idle.
                        post(Action.RequestFail)
                    }
                }
            }
            is WakingUp -> {
                try {
                    // Writes the wake-up data to CN, then returns to AwaitingForPower through
                    // ListenForPw. A failed write disconnects instead.
                    state.pwConnection.cnWriter.write(DataChunk.wrap(state.command))
                    post(Action.ListenForPw)
                } catch (e: IOException) {
                    logger.e("Error sending waking up sequence", e)
                    post(Action.Disconnect)
                }
            }
            is Timeout, is NotSent -> {
                // Both end the request. Ready(null) brings the state back to ConnectedToRx or
                // Encrypted.
                post(Action.Ready(null))
            }
            is AwaitingForPower -> {
                // Power dropped while RX was open, so the RX reader and TX writer are closed here.
                // The PW connection stays open to watch for power returning.
                if (old is ReaderV2Transport.TransportStateWithRxConnection) {
                    old.rxConnection.rxReader.close()
                    old.rxConnection.txWriter.close()
                }
            }
            is DisconnectingFromRx -> {
                // DisconnectingFromRx is re-entered when the PW thread ends first, and then
                // pwConnection is cleared. RX was already closed on the first entry, so only that
                // form of repeat is allowed.
                if (old is DisconnectingFromRx) {
                    if (state.pwConnection != null) {
                        throw AssertionError()
                    }
                } else {
                    // Once the RX thread's read stops and it reports DisconnectFromRx, reduce
                    // moves on to DisconnectingFromPw or Disconnected.
                    state.rxConnection.rxReader.close()
                    state.rxConnection.txWriter.close()
                }
            }
            is DisconnectingFromPw -> {
                if (old is DisconnectingFromPw) {
                    throw AssertionError()
                }
                // Closes all three PW-side handles. When the PW thread's loop ends it reports
                // DisconnectFromPw, which takes the state to Disconnected.
                state.pwConnection.pwReader.close()
                state.pwConnection.cnReader.close()
                state.pwConnection.cnWriter.close()
            }
            else -> {
            }
        }
    }

    /**
     * Dispatches to the overload for each action type. The when is an exhaustive expression over
     * the sealed Action class, so a new action needs a case here and its own reduce before it
     * compiles.
     */
    internal fun ReaderV2Transport.State.reduce(action: Action): ReaderV2Transport.State = when (action) {
        is Action.ConnectToPw -> reduce(
            action
        )
        is Action.ConnectedToPw -> reduce(
            action
        )
        is Action.PowerInfo -> reduce(
            action
        )
        is Action.DisconnectFromPw -> reduce(
            action
        )
        is Action.ConnectedToRx -> reduce(
            action
        )
        is Action.DisconnectFromRx -> reduce(
            action
        )
        is Action.Request -> reduce(
            action
        )
        is Action.Response -> reduce(
            action
        )
        is Action.Ready -> reduce(
            action
        )
        is Action.ListenFor -> reduce(
            action
        )
        is Action.Timeout -> reduce(
            action
        )
        is Action.RequestFail -> reduce(
            action
        )
        is Action.SetEncryption -> reduce(
            action
        )
        is Action.Disconnect -> reduce(
            action
        )
        is Action.WakeUp -> reduce(
            action
        )
        is Action.ListenForPw -> reduce(
            action
        )
    }

    /**
     * A connect request is taken only from Disconnected; while a connection exists or is closing,
     * it is ignored.
     */
    private fun ReaderV2Transport.State.reduce(pw: Action.ConnectToPw): ReaderV2Transport.State = when (this) {
        is Disconnected -> ConnectingToPw(pw.name, pw.peripheral)
        else -> this
    }

    /**
     * Only a pending ConnectingToPw accepts the handles. In any other state the unchanged result
     * tells doReadPowerState to close them.
     */
    private fun ReaderV2Transport.State.reduce(pw: Action.ConnectedToPw): ReaderV2Transport.State = when (this) {
        is ConnectingToPw -> ConnectedToPw(
            name = name,
            peripheral = peripheral,
            pwConnection = ReaderV2Transport.PwConnection(
                pwReader = pw.pwReader,
                cnWriter = pw.cnWriter,
                cnReader = pw.cnReader
            )
        )
        else -> this
    }

    /**
     * The PW thread has ended. States still opening or closing PW finish at Disconnected. A state
     * with an RX connection must still close RX, so it becomes DisconnectingFromRx with no PW
     * connection left to close. A PW-only state is done. Any other state, such as Disconnected,
     * throws UnsupportedAction.
     */
    private fun ReaderV2Transport.State.reduce(pw: Action.DisconnectFromPw): ReaderV2Transport.State = when (this) {
        is CancellingConnectionAttempt,
        is ConnectingToPw,
        is DisconnectingFromPw -> Disconnected
        is DisconnectingFromRx -> DisconnectingFromRx(
            pwConnection = null,
            rxConnection = rxConnection
        )
        is ReaderV2Transport.TransportStateWithRxConnection -> DisconnectingFromRx(
            pwConnection = null,
            rxConnection = rxConnection
        )
        is ReaderV2Transport.TransportStateWithPwConnection -> Disconnected
        else -> throw UnsupportedAction(this, pw)
    }

    /**
     * Only ConnectingToRx takes the RX handles, keeping its PW connection; otherwise doReadData
     * closes them.
     */
    private fun ReaderV2Transport.State.reduce(rx: Action.ConnectedToRx): ReaderV2Transport.State = when (this) {
        is ConnectingToRx -> ConnectedToRx(
            name = name,
            peripheral = peripheral,
            pwConnection = pwConnection,
            rxConnection = ReaderV2Transport.RxConnection(rxReader = rx.reader, txWriter = rx.writer)
        )
        else -> this
    }

    /**
     * The RX thread has ended. From DisconnectingFromRx the teardown continues with PW if a PW
     * connection is still held. Losing RX in an active state tears down PW as well. A failed open
     * in ConnectingToRx falls back to ConnectedToPw to wait for the next power byte. ConnectedToPw
     * and all other states stay unchanged.
     */
    private fun ReaderV2Transport.State.reduce(rx: Action.DisconnectFromRx): ReaderV2Transport.State = when (this) {
        is ConnectedToPw -> this
        is DisconnectingFromRx -> when (this.pwConnection) {
            null -> Disconnected
            else -> DisconnectingFromPw(this.pwConnection)
        }
        is ReaderV2Transport.TransportStateWithRxConnection -> DisconnectingFromPw(this.pwConnection)
        is ConnectingToRx -> ConnectedToPw(
            name,
            peripheral,
            this.pwConnection
        )
        else -> this
    }

    /**
     * Requests are accepted only when idle: ConnectedToRx, Encrypted, or Received with no pending
     * request and an event as its last container, which keeps its encryption. In AwaitingForPower
     * a request tears the link down through DisconnectingFromPw. Closing states, Disconnected and
     * ConnectedToPw drop it. A request while another is in flight throws UnsupportedAction.
     */
    private fun ReaderV2Transport.State.reduce(request: Action.Request): ReaderV2Transport.State = when (this) {
        is Encrypted -> Sent(
            name,
            peripheral,
            pwConnection,
            rxConnection,
            encryption,
            request.command,
            request.waitForResponse
        )
        is ConnectedToRx -> Sent(
            name,
            peripheral,
            pwConnection,
            rxConnection,
            null,
            request.command,
            request.waitForResponse
        )
        is Received ->
            if (this.command == null && this.response.isEvent()) {
                Sent(
                    name,
                    peripheral,
                    pwConnection,
                    rxConnection,
                    encryption,
                    request.command,
                    request.waitForResponse
                )
            } else {
                throw UnsupportedAction(this, request)
            }
        is AwaitingForPower -> {
            DisconnectingFromPw(this.pwConnection)
        }
        is DisconnectingFromRx,
        is DisconnectingFromPw,
        is Disconnected,
        is ConnectedToPw -> this
        else -> throw UnsupportedAction(this, request)
    }

    /**
     * Turns one received container into a state. A container that fails a check drops RX via
     * DisconnectingFromRx: bad CRC, nonzero status, an encrypted payload with no encryption set,
     * or a decoding failure. A valid command is then matched against the pending request by
     * sequence. An event becomes Received in Sent, Received, NotSent, ConnectedToRx and Encrypted.
     * A non-event that matches no pending request leaves the state as it is.
     */
    private fun ReaderV2Transport.State.reduce(response: Action.Response): ReaderV2Transport.State {
        // These states are already dropping RX or waiting for power, so late containers are
        // discarded.
        if (this is AwaitingForPower || this is DisconnectingFromRx || this is DisconnectingFromPw) {
            return this
        }
        // No other state without an RX connection should get responses from an RX thread.
        if (this !is ReaderV2Transport.TransportStateWithRxConnection) {
            throw AssertionError("Received command in unappropriated state")
        }

        val res = when {
            !response.response.isValid -> {
                logger.e("Invalid CRC in received container")
                return DisconnectingFromRx(
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection
                )
            }

            response.response.status != 0 -> {
                logger.e("Unmanageable error received from peripheral ${response.response.status}")
                return DisconnectingFromRx(
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection
                )
            }

            // A state that does not carry encryption, or carries it still unset, cannot decrypt,
            // so the container drops RX.
            response.response is EncryptedResponseContainer -> when (this) {
                is ReaderV2Transport.TransportStateWithEncryption -> {
                    val encryption =
                        this.encryption
                            ?: run {
                                logger.e("Encrypted command received while encryption is not set to current state [${this::class.java.simpleName}]")
                                return DisconnectingFromRx(
                                    pwConnection = this.pwConnection,
                                    rxConnection = this.rxConnection
                                )
                            }
                    // Kept outside the try so the crash report gets the decrypted container when
                    // toCommand threw, or null when decrypt itself threw.
                    var decryptedResponse: DecryptedResponseContainer? = null
                    try {
                        decryptedResponse = response.response.decrypt(encryption)
                        decryptedResponse.toCommand()
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        DatecsV2CrashHub.onArrayIndexOutOfBoundsException(tag, decryptedResponse)
                        return DisconnectingFromRx(
                            pwConnection = this.pwConnection,
                            rxConnection = this.rxConnection
                        )
                    }
                }
                else -> {
                    logger.e("Encrypted command received while we don't have encrypted connection [${this::class.java.simpleName}]")
                    return DisconnectingFromRx(
                        pwConnection = this.pwConnection,
                        rxConnection = this.rxConnection
                    )
                }
            }

            response.response is PlainResponseContainer -> {
                response.response.toCommand()
            }

            else -> throw AssertionError("Unsupported container type ${response.response.javaClass}")
        }
        logger.d("App <- Reader $res")

        return when (this) {
            is Sent -> if (res.isEvent() || this.command.sequence == res.sequence) {
                // In Sent, an event or the answer to the request becomes Received with the request
                // kept in command, and mutate then tells the two apart by sequence. A non-event
                // for another sequence is ignored.
                Received(
                    name,
                    peripheral,
                    pwConnection,
                    rxConnection,
                    this.encryption,
                    this.command,
                    res
                )
            } else {
                this
            }
            is Received -> if (res.isEvent()) {
                // For a new event in Received: if the previous container already answered the
                // request, the request is done and command becomes null; otherwise the request
                // stays pending in the new Received.
                if (this.command != null && this.command.sequence == this.response.sequence) {
                    Received(
                        name,
                        peripheral,
                        pwConnection,
                        rxConnection,
                        this.encryption,
                        null,
                        res
                    )
                } else {
                    Received(
                        name,
                        peripheral,
                        pwConnection,
                        rxConnection,
                        this.encryption,
                        this.command,
                        res
                    )
                }
            } else {
                // A non-event in Received replaces the state only when it answers the pending
                // request; otherwise it is dropped.
                if (this.command != null && this.command.sequence == res.sequence) {
                    Received(
                        name,
                        peripheral,
                        pwConnection,
                        rxConnection,
                        this.encryption,
                        this.command,
                        res
                    )
                } else {
                    this
                }
            }
            is NotSent -> if (res.isEvent()) {
                // In NotSent the request was never written. Events still pass through as Received
                // with no pending request.
                Received(
                    name,
                    peripheral,
                    pwConnection,
                    rxConnection,
                    this.encryption,
                    null,
                    res
                )
            } else {
                // A reply carrying the unsent request's sequence drops RX via DisconnectingFromRx;
                // replies with other sequences are ignored.
                if (this.command.sequence == res.sequence) {
                    DisconnectingFromRx(pwConnection = this.pwConnection, rxConnection = rxConnection)
                } else {
                    this
                }
            }
            else -> if (res.isEvent()) {
                // In ConnectedToRx or Encrypted an event becomes Received with no pending request,
                // carrying over Encrypted's encryption. Other states that reach here throw on an
                // event, and non-events are ignored.
                when (this) {
                    is ConnectedToRx -> Received(
                        name,
                        peripheral,
                        pwConnection,
                        rxConnection,
                        null,
                        null,
                        res
                    )
                    is Encrypted -> Received(
                        name,
                        peripheral,
                        pwConnection,
                        rxConnection,
                        encryption,
                        null,
                        res
                    )
                    else -> throw UnsupportedAction(this, response)
                }
            } else {
                this
            }
        }
    }

    /**
     * Ready returns a finished cycle to idle: ConnectedToRx when there is no encryption, Encrypted
     * when there is. The identity checks make a stale Ready, one for an earlier response or
     * command object, leave the current state alone.
     */
    private fun ReaderV2Transport.State.reduce(ready: Action.Ready): ReaderV2Transport.State = when (this) {
        is Received -> if (ready.command === this.response) {
            if (this.encryption == null) {
                ConnectedToRx(
                    name = this.name,
                    peripheral = this.peripheral,
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection
                )
            } else {
                Encrypted(
                    name = this.name,
                    peripheral = this.peripheral,
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection,
                    encryption = this.encryption
                )
            }
        } else {
            this
        }

        is Timeout -> if (this.encryption == null) {
            // Timeout and NotSent end on any Ready, including the Ready(null) that their mutate
            // posts.
            ConnectedToRx(
                name = this.name,
                peripheral = this.peripheral,
                pwConnection = this.pwConnection,
                rxConnection = this.rxConnection
            )
        } else {
            Encrypted(
                name = this.name,
                peripheral = this.peripheral,
                pwConnection = this.pwConnection,
                rxConnection = this.rxConnection,
                encryption = this.encryption
            )
        }
        is NotSent -> if (this.encryption == null) {
            ConnectedToRx(
                name = this.name,
                peripheral = this.peripheral,
                pwConnection = this.pwConnection,
                rxConnection = this.rxConnection
            )
        } else {
            Encrypted(
                name = this.name,
                peripheral = this.peripheral,
                pwConnection = this.pwConnection,
                rxConnection = this.rxConnection,
                encryption = this.encryption
            )
        }

        is Sent -> if (ready.command === this.command) {
            // mutate posts Ready from Sent only for requests that do not wait, so this case is
            // treated as a broken invariant.
            if (this.waitForResponse) {
                throw UnsupportedAction(this, ready)
            }
            if (this.encryption == null) {
                ConnectedToRx(
                    name = this.name,
                    peripheral = this.peripheral,
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection
                )
            } else {
                Encrypted(
                    name = this.name,
                    peripheral = this.peripheral,
                    pwConnection = this.pwConnection,
                    rxConnection = this.rxConnection,
                    encryption = this.encryption
                )
            }
        } else {
            this
        }

        is Encrypted,
        is ConnectedToRx,
        is AwaitingForPower,
        is DisconnectingFromRx,
        is DisconnectingFromPw,
        is Disconnected -> this

        else -> throw UnsupportedAction(this, ready)
    }

    /**
     * Returns from Received to Sent for the still-pending request, with waitForResponse set, but
     * only if this is the Received the ListenFor was posted for. mutate does not rewrite the
     * request, because the old state is a Received that holds a command.
     */
    private fun ReaderV2Transport.State.reduce(lf: Action.ListenFor): ReaderV2Transport.State = when (this) {
        is AwaitingForPower,
        is DisconnectingFromRx,
        is DisconnectingFromPw,
        is Disconnected -> this
        is Received -> if (this.response === lf.response) {
            Sent(
                name,
                peripheral,
                pwConnection,
                rxConnection,
                this.encryption,
                lf.command,
                true
            )
        } else {
            this
        }
        else -> throw UnsupportedAction(this, lf)
    }

    /**
     * Only the Sent holding the same command object times out. A later timer for an earlier
     * request is ignored here, as in every other state.
     */
    private fun ReaderV2Transport.State.reduce(timeout: Action.Timeout): ReaderV2Transport.State = when (this) {
        is Sent -> if (this.command === timeout.command) {
            Timeout(
                name,
                peripheral,
                pwConnection,
                rxConnection,
                encryption,
                this.command
            )
        } else {
            this
        }
        else -> this
    }

    /**
     * A failed write turns Sent into NotSent and keeps the request, so a late reply with its
     * sequence can be recognised. States that are closing or waiting for power ignore it; anything
     * else throws.
     */
    private fun ReaderV2Transport.State.reduce(fail: Action.RequestFail): ReaderV2Transport.State = when (this) {
        is Sent -> NotSent(
            name,
            peripheral,
            pwConnection,
            rxConnection,
            encryption,
            command
        )
        is AwaitingForPower,
        is Disconnected,
        is DisconnectingFromRx,
        is DisconnectingFromPw -> this
        else -> throw UnsupportedAction(this, fail)
    }

    /**
     * Keeps the PW and RX connections and only adds the channel encryption.
     */
    private fun ReaderV2Transport.State.reduce(encryption: Action.SetEncryption): ReaderV2Transport.State = when (this) {
        is ConnectedToRx -> Encrypted(
            name,
            peripheral,
            pwConnection,
            rxConnection,
            encryption.encryption
        )
        else -> this
    }

    /**
     * Handles one power byte from PW. The character '1' opens RX from ConnectedToPw or
     * AwaitingForPower, and '0' drops RX. Any other byte leaves the state unchanged, as does '1'
     * while RX is already open or opening.
     */
    private fun ReaderV2Transport.State.reduce(power: Action.PowerInfo): ReaderV2Transport.State {
        var state = this
        when (power.info) {
            '1'.code.toByte() -> {
                state = when (state) {
                    is ConnectedToPw -> ConnectingToRx(
                        state.name,
                        state.peripheral,
                        state.pwConnection
                    )
                    is AwaitingForPower -> ConnectingToRx(
                        state.name,
                        state.peripheral,
                        state.pwConnection
                    )
                    else -> state
                }
            }
            '0'.code.toByte() -> {
                // On '0', Sent is checked first, so a request in flight ends in a teardown of both
                // connections. ConnectedToPw and other RX states instead move to AwaitingForPower,
                // which keeps PW open and stores the CN value for wake-up; mutate closes RX on the
                // way.
                state = when (state) {
                    is Sent -> DisconnectingFromRx(
                        pwConnection = state.pwConnection,
                        rxConnection = state.rxConnection
                    )
                    is ConnectedToPw -> AwaitingForPower(
                        state.name,
                        state.peripheral,
                        state.pwConnection,
                        power.cnValue
                    )
                    is ReaderV2Transport.TransportStateWithRxConnection -> AwaitingForPower(
                        state.name,
                        state.peripheral,
                        state.pwConnection,
                        power.cnValue
                    )
                    else -> state
                }
            }
        }
        return state
    }

    /**
     * Wake-up data is written only in AwaitingForPower. With RX open it is ignored, and in any
     * other state it throws.
     */
    private fun ReaderV2Transport.State.reduce(up: Action.WakeUp): ReaderV2Transport.State = when (this) {
        is AwaitingForPower -> WakingUp(
            name = name,
            peripheral = peripheral,
            pwConnection = pwConnection,
            cnValue = cnValue,
            command = up.data
        )
        is ReaderV2Transport.TransportStateWithRxConnection -> this
        else -> throw UnsupportedAction(this, up)
    }

    /**
     * Also ignored once teardown has begun, since a Disconnect can be reduced between the wake-up
     * write and this posted action.
     */
    private fun ReaderV2Transport.State.reduce(pw: Action.ListenForPw): ReaderV2Transport.State = when (this) {
        is WakingUp -> AwaitingForPower(
            name = name,
            peripheral = peripheral,
            pwConnection = pwConnection,
            cnValue = cnValue
        )
        is DisconnectingFromRx,
        is DisconnectingFromPw,
        is Disconnected -> this
        else -> throw UnsupportedAction(this, pw)
    }

    /**
     * RX is checked before PW, so a state with RX open goes through DisconnectingFromRx, which
     * closes PW after the RX thread stops. A pending ConnectingToPw becomes
     * CancellingConnectionAttempt and waits for its thread's DisconnectFromPw. Remaining states go
     * straight to Disconnected.
     */
    private fun ReaderV2Transport.State.reduce(disconnect: Action.Disconnect): ReaderV2Transport.State = when (this) {
        is Disconnected,
        is DisconnectingFromRx,
        is DisconnectingFromPw -> this
        is ReaderV2Transport.TransportStateWithRxConnection -> DisconnectingFromRx(
            pwConnection = this.pwConnection,
            rxConnection = this.rxConnection
        )
        is ReaderV2Transport.TransportStateWithPwConnection -> DisconnectingFromPw(pwConnection = this.pwConnection)
        is ConnectingToPw -> CancellingConnectionAttempt
        else -> Disconnected
    }

    /**
     * Public entry point. It maps each transport command to an action and posts it, so it returns
     * before the command is acted on.
     */
    override fun command(command: ReaderV2Transport.Command) {
        logger.d("Scheduling command $command")
        post(
            when (command) {
                is ReaderV2Transport.Command.Connect -> Action.ConnectToPw(command.name, command.peripheral)
                is ReaderV2Transport.Command.Disconnect -> Action.Disconnect
                is ReaderV2Transport.Command.Send -> Action.Request(command.command, command.hasResponse)
                is ReaderV2Transport.Command.Encrypt -> Action.SetEncryption(command.encryption)
                is ReaderV2Transport.Command.WakeUp -> Action.WakeUp(command.data)
            }
        )
    }

    /**
     * AssertionError raised by reduce when an action arrives in a state that cannot take it; the
     * message names both through their toString.
     */
    class UnsupportedAction(state: ReaderV2Transport.State, action: Action) :
        AssertionError("Action $action is not supported in state $state")

    /**
     * Read-only view of the current state. It changes only through command() and the reader
     * threads' actions.
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderV2Transport.State>
        get() = _state
}
