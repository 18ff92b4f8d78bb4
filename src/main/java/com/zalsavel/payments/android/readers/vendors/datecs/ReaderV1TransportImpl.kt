/*
 * Drives a serial-port (SPP) link to a card reader as a state machine. Public commands and I/O
 * results become Action objects, reduce maps the current ReaderV1Transport.State plus an action to
 * the next state, and mutate runs the side effects of each transition. Most actions are posted to
 * the EventsLoop, while the worker thread started on Connecting applies Connected, Response,
 * NotPaired and Disconnected directly through action. A request moves Ready to Sent, where mutate
 * writes it and, when a reply is expected, schedules a three-second Timeout under the tag; a
 * matching Response moves to Received, which cancels that timer and posts Ready.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.classic.ClassicCharacteristic
import com.zalsavel.payments.android.bluetooth.classic.DeviceIsNotBondedException
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Connect
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Connected
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Disconnect
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Disconnected
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.ListenFor
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.NotPaired
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Ready
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Request
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.RequestFail
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Response
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Timeout
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1
import com.zalsavel.payments.android.readers.vendors.datecs.crone.fixReaderResponse
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The tag names the logger and is also the key of the timeout timer on the loop, which defaults to
 * EventsLoop.transport.
 */
internal class ReaderV1TransportImpl(private val tag: String, private val loop: EventsLoop = EventsLoop.transport) : ReaderV1Transport {

    private val logger = Log.datecsReaderV1Transport.get(tag)

    /**
     * The callback receives the old and new state of each update and performs the I/O, timers and
     * follow-up posts that the pure reduce functions leave out.
     */
    private val _state = MutableState.create<ReaderV1Transport.State>(ReaderV1Transport.State.Disconnected)
    { old, new -> mutate(old, new) }

    /**
     * Runs reduce inside _state.update and logs the transition; doReadData uses the returned
     * Boolean to tell whether its Connected action was taken.
     */
    private fun action(act: Action): Boolean {
        return _state.update { state ->
            reduce(state, act).also {
                logger.d("State: $state -> $it Action: $act")
            }
        }
    }

    /**
     * Runs on the worker thread that mutate starts on entering Connecting: it opens the streams,
     * hands them to the state machine and then blocks reading frames until the stream ends or
     * fails.
     */
    private fun doReadData(peripheral: Peripheral) {
        logger.d("Starting reader thread")

        var writer: CharacteristicValueWriter? = null
        var reader: CroneCommandReaderV1? = null

        try {
            val service = peripheral.services.find { it.uuid == SPP_UUID }
            if (service != null) {
                val sppCharacteristic = service.characteristics.find { it.uuid == SPP_UUID }

                // If either lookup finds nothing or the characteristic is not a
                // ClassicCharacteristic, writer stays null and the thread goes straight to
                // Disconnected below.
                if (sppCharacteristic != null && sppCharacteristic is ClassicCharacteristic) {
                    writer = sppCharacteristic.newWriter()
                    reader = CroneCommandReaderV1(sppCharacteristic.newReader())
                }
            }
        } catch (ex: DeviceIsNotBondedException) {
            // Connecting becomes Invalid, but writer is still null here, so control falls through
            // to Disconnected at the end and Invalid is only transient.
            action(NotPaired)
        } catch (ex: SecurityException) {
            logger.e("BLUETOOTH_CONNECT permission is denied", ex)
            // The writer may already be open if newReader threw; it is closed and both are nulled
            // so the block below is skipped.
            writer?.close()
            writer = null
            reader = null
        } catch (ex: IOException) {
            logger.e("Can't open SPP characteristic", ex)
            writer?.close()
            writer = null
            reader = null
        }

        if (writer != null) {
            logger.d("Connection to SPP is established")
            if (reader != null) {
                // Connected is accepted only in Connecting; if a Disconnect arrived first, the
                // streams opened here are closed and Disconnected is posted.
                if (action(Connected(reader, writer))) {
                    // this call blocks until connection is closed
                    // connection can be closed by the other side or
                    // by closing communication channels if close(socket)
                    // called
                    try {
                        // generateSequence stops at the first null from read, so a closed stream
                        // leaves the loop normally; each frame is applied on this thread, not
                        // posted.
                        generateSequence { reader.read() }
                            .map { it.fixReaderResponse() }
                            .map { Response(it) }
                            .forEach { action(it) }
                    } catch (ex: IOException) {
                        logger.e("Error reading data", ex)
                    }
                } else {
                    // Connected was not taken, typically because Disconnect moved Connecting to
                    // Disconnecting first, so nothing else owns these streams.
                    logger.d("Reader is in wrong state. Closing SPP")
                    reader.close()
                    writer.close()
                    action(Disconnected)
                    return
                }
            }
        }

        // Reached after the read loop ends or when the streams could not be opened; if the old
        // state still held streams, mutate closes them on this transition.
        action(Disconnected)
        logger.d("Reader thread stopped")
    }

    private fun mutate(old: ReaderV1Transport.State, new: ReaderV1Transport.State) {
        when (new) {
            is ReaderV1Transport.State.Sent -> {
                when {
                    // Writes only a fresh request, from Ready or from a Received that holds just
                    // an event. A Sent re-entered through ListenFor has a Received with a pending
                    // command as old, so nothing is rewritten and the first timer keeps running.
                    old is ReaderV1Transport.State.Ready || (old is ReaderV1Transport.State.Received && old.command == null) -> {
                        logger.d("App -> Reader ${new.command}")
                        try {
                            new.command.write(new.writer)
                            // Without an expected reply, posting Ready with the same command
                            // returns Sent straight to Ready.
                            if (new.waitForResponse)
                                // Timeout carries the command object, which reduce compares by
                                // identity, and the tag key lets a matching Received stop it with
                                // loop.cancel.
                                loop.schedule(tag, 3, TimeUnit.SECONDS) { post(Timeout(new.command)) }
                            else
                                post(Ready(new.command))
                        } catch (ex: IOException) {
                            logger.e("Error sending data", ex)
                            // RequestFail turns Sent into NotSent, which in turn posts
                            // Ready(null).
                            post(RequestFail)
                        }
                    }
                    else -> {
                    }
                }
            }
            is ReaderV1Transport.State.Received -> {
                val command = new.command
                // A null command means the frame is an event with nothing pending; Ready(response)
                // returns to Ready unless a newer Received has replaced this one, since reduce
                // checks identity.
                if (command == null) {
                    post(Ready(new.response))
                } else {
                    // Example: command with sequence 5 pending, event with sequence 9 arrives;
                    // sequences differ, so ListenFor restores Sent for 5 while its timer still
                    // runs, and a later reply with sequence 5 cancels the timer and posts Ready.
                    if (command.sequence == new.response.sequence) {
                        loop.cancel(tag)
                        post(Ready(new.response))
                    } else {
                        post(ListenFor(command, new.response))
                    }
                }
            }
            is ReaderV1Transport.State.Timeout, is ReaderV1Transport.State.NotSent -> {
                // Ready(null) is enough here, because reduce accepts any Ready in Timeout and
                // NotSent.
                post(Ready(null))
            }
            is ReaderV1Transport.State.Connecting -> {
                when (old) {
                    is ReaderV1Transport.State.Connecting -> {
                        // Reaching Connecting from Connecting would start a second worker on the
                        // same peripheral.
                        throw AssertionError("The state transition is not allowed")
                    }
                    else -> {
                        // The hash code of this instance is added to the name so workers of
                        // different transports can be told apart.
                        MonitoredThreads.thread(name = "${new.name}-${hashCode()}-worker") {
                            doReadData(new.peripheral)
                        }.start()
                    }
                }
            }
            is ReaderV1Transport.State.Disconnecting, is ReaderV1Transport.State.Disconnected -> {
                // Closing the streams is what makes reader.read in the worker return or throw,
                // ending its read loop.
                if (old is TransportStateWithConnection) {
                    old.reader.close()
                    old.writer.close()
                }
            }
            else -> {
                // Any other change that drops a state holding streams, without passing through
                // Disconnecting or Disconnected, would leave them open.
                if (old is TransportStateWithConnection && new !is TransportStateWithConnection)
                    throw AssertionError("Leaked connection. $old -> $new")
            }
        }
    }

    /**
     * Queues the action on the loop, so the follow-up transitions that mutate asks for run after
     * the current update rather than inside it.
     */
    private fun post(act: Action) {
        loop.post { action(act) }
    }

    /**
     * Only Disconnected starts a connection; Connect in any other state, including Invalid and
     * Connecting, changes nothing.
     */
    private fun reduce(current: ReaderV1Transport.State, connect: Connect): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Disconnected -> {
                ReaderV1Transport.State.Connecting(connect.name, connect.peripheral)
            }
            else -> {
                current
            }
        }
    }

    /**
     * Every public command is queued on the loop rather than reduced on the caller's thread.
     */
    override fun command(command: ReaderV1Transport.Command) {
        logger.d("Command: ${command.javaClass.simpleName}")
        post(when (command) {
            is ReaderV1Transport.Command.Connect -> Connect(command.name, command.peripheral)
            is ReaderV1Transport.Command.Send -> Request(command.command, command.hasResponse)
            is ReaderV1Transport.Command.Disconnect -> Disconnect
        })
    }

    override val state: State<ReaderV1Transport.State> get() = _state

    /**
     * The when is an expression over the sealed Action, so a new action type without a branch here
     * fails to compile.
     */
    internal fun reduce(current: ReaderV1Transport.State, action: Action): ReaderV1Transport.State {
        return when (action) {
            is Connect -> reduce(current, action)
            is Connected -> reduce(current, action)
            is Request -> reduce(current, action)
            is Response -> reduce(current, action)
            is ListenFor -> reduce(current, action)
            is Ready -> reduce(current, action)
            is RequestFail -> reduce(current, action)
            is Timeout -> reduce(current, action)
            is Disconnect -> reduce(current, action)
            is Disconnected -> reduce(current, action)
            is NotPaired -> reduce(current, action)
        }
    }

    /**
     * Outside Connecting the state is returned unchanged, and doReadData then closes the streams
     * it just opened.
     */
    private fun reduce(current: ReaderV1Transport.State, connected: Connected): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Connecting -> {
                ReaderV1Transport.State.Ready(connected.reader, connected.writer)
            }
            else -> {
                current
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, request: Request): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Ready -> {
                ReaderV1Transport.State.Sent(current.reader, current.writer, request.command, request.waitForResponse)
            }
            is ReaderV1Transport.State.Received -> {
                // The Ready(event) posted for this state may not have run yet, so a new request is
                // let through; a Received still resolving a command throws instead, so callers
                // must wait for Ready.
                if (current.command == null && current.response.isEvent()) {
                    ReaderV1Transport.State.Sent(current.reader, current.writer, request.command, request.waitForResponse)
                } else {
                    throw UnexpectedActionForState(current, request)
                }
            }
            is ReaderV1Transport.State.Disconnecting, is ReaderV1Transport.State.Disconnected -> {
                // Requests after a disconnect are dropped without error.
                current
            }
            else -> {
                // For example a Request while Sent, Timeout or NotSent throws, so at most one
                // command is in flight.
                throw UnexpectedActionForState(current, request)
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, response: Response): ReaderV1Transport.State {
        // Frames come only from the worker's read loop, which runs while a connection-bearing
        // state holds its streams.
        return when (current) {
            is TransportStateWithConnection -> {
                logger.d("App <- Reader ${response.command}")

                when (current) {
                    is ReaderV1Transport.State.Sent -> {
                        // Events are always taken; a non-event with another sequence is a stale
                        // reply and is dropped.
                        return if (response.command.isEvent() || response.command.sequence == current.command.sequence)
                            ReaderV1Transport.State.Received(current.reader, current.writer, current.command, response.command)
                        else current
                    }
                    is ReaderV1Transport.State.Received -> {
                        return when {
                            response.command.isEvent() -> {
                                // If the held response already answers the command, the command is
                                // finished: the new event is stored with a null command, mutate
                                // posts Ready for it, and the earlier Ready(answer) becomes stale
                                // by identity.
                                val cmd = current.command
                                if (cmd == null || cmd.sequence != current.response.sequence)
                                    ReaderV1Transport.State.Received(current.reader, current.writer, cmd, response.command)
                                else
                                    ReaderV1Transport.State.Received(current.reader, current.writer, null, response.command)
                            }
                            // Replies for other sequences are ignored; a repeated reply with the
                            // matching sequence replaces the stored one and mutate cancels and
                            // posts Ready again.
                            current.command == null || current.command.sequence != response.command.sequence -> {
                                current
                            }
                            else -> {
                                ReaderV1Transport.State.Received(current.reader, current.writer, current.command, response.command)
                            }
                        }
                    }
                    is ReaderV1Transport.State.NotSent -> {
                        return when {
                            response.command.isEvent() -> ReaderV1Transport.State.Received(current.reader, current.writer, null, response.command)
                            // A reply to a command whose write failed moves to Disconnecting,
                            // whose mutate branch closes the streams.
                            current.command.sequence == response.command.sequence -> ReaderV1Transport.State.Disconnecting
                            else -> current
                        }
                    }
                    else -> {
                        // In Ready an event starts a Received with no command; an event in any
                        // other such state throws, and non-events are ignored.
                        if (response.command.isEvent()) {
                            when (current) {
                                is ReaderV1Transport.State.Ready -> ReaderV1Transport.State.Received(current.reader, current.writer, null, response.command)
                                else -> throw UnexpectedActionForState(current, response)
                            }
                        } else {
                            current
                        }
                    }
                }
            }
            else -> {
                @Suppress("UNREACHABLE_CODE")
                throw AssertionError("Received command in unappropriated state")
            }
        }
    }

    /**
     * Received and Sent return to Ready only when the payload is the same object the state still
     * holds, so a Ready superseded by a newer transition is ignored.
     */
    private fun reduce(current: ReaderV1Transport.State, ready: Ready): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Received -> {
                if (ready.command === current.response) ReaderV1Transport.State.Ready(current.reader, current.writer) else current
            }
            is ReaderV1Transport.State.Sent -> {
                if (ready.command === current.command) {
                    // mutate posts Ready for a Sent command only when waitForResponse is false, so
                    // this combination would break the reply wait.
                    if (current.waitForResponse) throw UnexpectedActionForState(current, ready)
                    ReaderV1Transport.State.Ready(current.reader, current.writer)
                } else {
                    current
                }
            }
            is ReaderV1Transport.State.Timeout -> {
                // Timeout and NotSent accept any Ready, including the null one that mutate posts
                // for them.
                ReaderV1Transport.State.Ready(current.reader, current.writer)
            }
            is ReaderV1Transport.State.NotSent -> {
                ReaderV1Transport.State.Ready(current.reader, current.writer)
            }
            is ReaderV1Transport.State.Ready, is ReaderV1Transport.State.Disconnected, is ReaderV1Transport.State.Disconnecting, is ReaderV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, ready)
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, listenFor: ListenFor): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Received -> {
                // The identity check drops a ListenFor when a newer Response has already replaced
                // this Received.
                return if (current.response === listenFor.response) {
                    // Re-enters Sent for the still-unanswered command with waitForResponse true;
                    // mutate does not rewrite it, because old is Received with a pending command.
                    ReaderV1Transport.State.Sent(current.reader, current.writer, listenFor.command, true)
                } else {
                    current
                }
            }
            is ReaderV1Transport.State.Disconnected, is ReaderV1Transport.State.Disconnecting, is ReaderV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, listenFor)
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, fail: RequestFail): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Sent -> {
                // The failed command is kept so a later reply with its sequence can be recognised.
                ReaderV1Transport.State.NotSent(current.reader, current.writer, current.command)
            }
            is ReaderV1Transport.State.Disconnected, is ReaderV1Transport.State.Disconnecting, is ReaderV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, fail)
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, timeout: Timeout): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Sent -> {
                // Identity matching keeps an old timer from expiring a later command; a Sent
                // restored by ListenFor holds the same object, so the first deadline still
                // applies.
                if (current.command === timeout.command) {
                    ReaderV1Transport.State.Timeout(current.reader, current.writer, current.command)
                } else {
                    current
                }
            }
            else -> {
                current
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, disconnected: Disconnected): ReaderV1Transport.State {
        // Accepted from every state; mutate closes the streams of the old state if it held any.
        return ReaderV1Transport.State.Disconnected
    }

    private fun reduce(current: ReaderV1Transport.State, disconnect: Disconnect): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Disconnecting, ReaderV1Transport.State.Disconnected -> {
                current
            }
            else -> {
                ReaderV1Transport.State.Disconnecting
            }
        }
    }

    private fun reduce(current: ReaderV1Transport.State, paired: NotPaired): ReaderV1Transport.State {
        return when (current) {
            is ReaderV1Transport.State.Connecting -> {
                // The worker applies Disconnected right after this, so Invalid does not persist
                // once the thread ends.
                ReaderV1Transport.State.Invalid
            }
            is ReaderV1Transport.State.Disconnecting -> {
                current
            }
            else -> {
                // NotPaired in any state other than Connecting or Disconnecting throws.
                throw UnexpectedActionForState(current, paired)
            }
        }
    }

    /**
     * Commands come from command(), results from the worker thread, and the internal actions from
     * mutate through post.
     */
    internal sealed class Action {
        // cmd
        class Connect(val name: String, val peripheral: Peripheral) : Action() {
            /**
             * Only the peripheral address is printed, not the name.
             */
            override fun toString(): String {
                return "Connect(" + peripheral.address + ")"
            }
        }

        object Disconnect : Action() {
            override fun toString(): String {
                return "Disconnect"
            }
        }

        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString(): String {
                return "Request($command)"
            }
        }

        // result
        class Connected(val reader: CroneCommandReaderV1, val writer: CharacteristicValueWriter) : Action() {
            override fun toString(): String {
                return "Connected"
            }
        }

        object Disconnected : Action() {
            override fun toString(): String {
                return "Disconnected"
            }
        }

        object RequestFail : Action() {
            override fun toString(): String {
                return "RequestFail"
            }
        }

        class Response(val command: CroneCommand) : Action() {
            override fun toString(): String {
                return "Response($command)"
            }
        }

        // internal
        class Timeout(val command: CroneCommand) : Action() {
            override fun toString(): String {
                return "Timeout($command)"
            }
        }

        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String {
                return "ListenFor($command, $response)"
            }
        }

        /**
         * The payload is null when mutate leaves Timeout or NotSent, and otherwise the command or
         * response the state must still hold.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString(): String {
                return "Ready($command)"
            }
        }

        object NotPaired : Action() {
            override fun toString(): String {
                return "NotPaired"
            }
        }
    }

    /**
     * As an AssertionError it is an Error, so handlers that catch only Exception let it through.
     */
    internal class UnexpectedActionForState(current: ReaderV1Transport.State, action: ReaderV1TransportImpl.Action) :
        AssertionError("Action ${action.javaClass} is not supported in state $current")
}
