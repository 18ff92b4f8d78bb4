/*
 * Runs a card reader's message exchange over a socket as a state machine. Commands from callers,
 * frames read from the socket and timer events all become Action values, and reduce turns the
 * current state plus an action into the next state. mutate receives each old and new state from
 * MutableState and does the side effects: it starts the worker thread, closes the socket, writes
 * commands, arms or cancels the reply timeout, and posts follow-up actions. The worker thread
 * opens the pinpad, reports Connected, then turns every frame it reads into a Response. Replies
 * are matched to the pending command by sequence number.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.fixReaderResponse
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Connect
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Connected
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Disconnect
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Disconnected
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.ListenFor
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.NotPaired
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Ready
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Request
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.RequestFail
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Response
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1TransportImpl.Action.Timeout
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The label "TouchReaderV1TransportConnectionTimeout" is shared by the schedule and cancel calls
 * in mutate, so only one reply timeout can be tracked at a time.
 */
internal class ReaderTouchV1TransportImpl(
    private val loop: EventsLoop = EventsLoop.transport, private val manager: PinpadManagerWrapper
) : ReaderTouchV1Transport {
    private val logger = Log.datecsReaderTouchV1Transport

    /**
     * Several reducers compare the CroneCommand carried by an action against the state using ===.
     * A Ready, Timeout or ListenFor left over from an earlier command therefore leaves a newer
     * state unchanged.
     */
    internal sealed class Action {
        object Connect : Action() {
            override fun toString(): String = "Connect"
        }

        class Connected(val socket: PinpadSocket) : Action() {
            override fun toString(): String = "Connected"
        }

        /**
         * When waitForResponse is false, mutate posts Ready right after the write instead of
         * arming the 3 second timeout.
         */
        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString(): String = "Request($command, $waitForResponse)"
        }

        class Response(val command: CroneCommand) : Action() {
            override fun toString(): String = "Response($command)"
        }

        class Timeout(val command: CroneCommand) : Action() {
            override fun toString(): String = "Timeout($command)"
        }

        object RequestFail : Action() {
            override fun toString(): String = "RequestFail"
        }

        /**
         * Posted when a frame arrives whose sequence differs from the pending command's. Reducing
         * it returns to Sent for the same command without writing it again.
         */
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String = "ListenFor($command, $response)"
        }

        /**
         * A null command comes from the Timeout and NotSent paths, where reduce does not check it.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString(): String = "Ready($command)"
        }

        object Disconnect : Action() {
            override fun toString(): String = "Disconnect"
        }

        object Disconnected : Action() {
            override fun toString(): String = "Disconnected"
        }

        object NotPaired : Action() {
            override fun toString(): String = "NotPaired"
        }
    }

    /**
     * The initial state is Disconnected, so the first accepted Connect is what starts the worker
     * thread.
     */
    private val _state =
        MutableState.create<ReaderTouchV1Transport.State>(ReaderTouchV1Transport.State.Disconnected, this::mutate)

    /**
     * doReadData uses the Boolean from update to decide whether the state machine took ownership
     * of the new socket.
     */
    private fun action(action: Action): Boolean {
        // reduce may throw UnexpectedActionForState or AssertionError for unsupported state and
        // action pairs. Such an error propagates out of this call.
        return _state.update { current ->
            reduce(current, action).also {
                logger.d("State: $current -> $it Action: $action")
            }
        }
    }

    /**
     * Runs on the thread started by mutate on entering Connecting. It calls action directly rather
     * than post, so its reductions run on this thread.
     */
    private fun doReadData() {
        logger.d("Starting reader thread")

        // Blocks for up to 30 seconds. A null socket skips straight to Disconnected.
        val socket = manager.openPinpad(30, TimeUnit.SECONDS)

        if (socket == null) {
            logger.d("Could not open pinpad")
        } else {
            // If the state is no longer Connecting, for example because Disconnect was reduced
            // first, Connected leaves the state unchanged. The socket is then closed here, since
            // nothing else holds it.
            if (action(Connected(socket))) {
                try {
                    // The sequence ends when read returns null, and each frame is normalised by
                    // fixReaderResponse before it is reduced.
                    generateSequence { socket.read() }.map { it.fixReaderResponse() }.map { Response(it) }
                        .forEach { this.action(it) }
                } catch (e: IOException) {
                    logger.e("Error reading data", e)
                }
            } else {
                try {
                    socket.close()
                } catch (ignore: IOException) {
                }
            }
        }

        // Every path ends here. If the previous state held a connection, mutate closes its socket.
        action(Disconnected)

        logger.d("Reader thread stopped")
    }

    private fun mutate(old: ReaderTouchV1Transport.State, state: ReaderTouchV1Transport.State) {
        when (state) {
            is ReaderTouchV1Transport.State.Connecting -> {
                // A second Connecting would start a second worker thread on the same transport.
                if (old is ReaderTouchV1Transport.State.Connecting) {
                    throw AssertionError("The state transition is not allowed")
                }

                MonitoredThreads.thread("touchV1-${hashCode()}-worker") {
                    doReadData()
                }.start()
            }
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected -> {
                // Leaving any state that holds a connection for Disconnecting or Disconnected
                // closes that state's socket. The error is logged because the state has already
                // changed.
                if (old is TouchTransportStateWithConnection) {
                    try {
                        old.socket.close()
                    } catch (e: IOException) {
                        logger.e("Can't close connection", e)
                    }
                }
            }
            is ReaderTouchV1Transport.State.Sent -> {
                // Only Ready, or a Received with no pending command, triggers a write. A Sent
                // reached through ListenFor comes from Received with a command, so the command is
                // not written twice.
                if (old is ReaderTouchV1Transport.State.Ready || (old is ReaderTouchV1Transport.State.Received && old.command == null)) {
                    logger.d("App -> Reader ${state.command}")
                    try {
                        state.command.write(state.socket)
                        if (state.waitForResponse) {
                            // After 3 seconds Timeout is posted. If the matching reply arrives
                            // first, the Received branch cancels it.
                            loop.schedule(
                                "TouchReaderV1TransportConnectionTimeout", 3L, TimeUnit.SECONDS
                            ) {
                                post(Timeout(state.command))
                            }
                        } else {
                            post(Ready(state.command))
                        }
                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // The write failed. RequestFail moves Sent to NotSent, and that in turn
                        // posts Ready(null) back to Ready.
                        post(RequestFail)
                    }
                }
            }
            is ReaderTouchV1Transport.State.Received -> {
                if (state.command == null) {
                    // An unsolicited event with nothing pending. The posted Ready carries the same
                    // response object, so it returns to Ready.
                    post(Ready(state.response))
                } else {
                    // Example: pending command sequence 5, reply sequence 5, so the timeout is
                    // cancelled and Ready follows. If an event with sequence 7 arrives instead,
                    // ListenFor puts the state back to Sent(command 5) while the timeout keeps
                    // running.
                    if (state.command.sequence == state.response.sequence) {
                        loop.cancel("TouchReaderV1TransportConnectionTimeout")
                        post(Ready(state.response))
                    } else {
                        post(ListenFor(state.command, state.response))
                    }
                }
            }
            is ReaderTouchV1Transport.State.Timeout, is ReaderTouchV1Transport.State.NotSent -> {
                // The command in Ready is not checked for these states, so null is enough.
                post(Ready(null))
            }
            else -> {
                // Any other move away from a state holding a connection must keep a connection.
                // Otherwise the socket would be dropped without being closed.
                if (old is TouchTransportStateWithConnection) {
                    if (state !is TouchTransportStateWithConnection) {
                        throw AssertionError("Leaked connection. $old -> $state")
                    }
                }
            }
        }
    }

    /**
     * Queues the reduction on the event loop. Actions raised from mutate therefore run after the
     * current update finishes instead of nesting inside it.
     */
    private fun post(action: Action) {
        loop.post {
            action(action)
        }
    }

    /**
     * Connect is honoured only from Disconnected; in every other state it leaves the state
     * unchanged.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, connect: Connect): ReaderTouchV1Transport.State {
        return if (current is ReaderTouchV1Transport.State.Disconnected) {
            ReaderTouchV1Transport.State.Connecting
        } else current
    }

    /**
     * Returns before any state change, because the action is only posted. Callers observe the
     * result through state.
     */
    override fun command(command: ReaderTouchV1Transport.Command) {
        logger.d("Command: $command")

        val action = when (command) {
            is ReaderTouchV1Transport.Command.Connect -> Action.Connect
            is ReaderTouchV1Transport.Command.Send -> Action.Request(command.command, command.hasResponse)
            is ReaderTouchV1Transport.Command.Disconnect -> Action.Disconnect
        }

        post(action)
    }

    override val state: com.zalsavel.android.commons.state.State<ReaderTouchV1Transport.State>
        get() = _state

    /**
     * Picks the typed reducer for each Action subclass. The when is exhaustive over the sealed
     * class.
     */
    internal fun reduce(current: ReaderTouchV1Transport.State, action: Action): ReaderTouchV1Transport.State {
        return when (action) {
            is Connect -> reduce(current, action)
            is Connected -> reduce(current, action)
            is Response -> reduce(current, action)
            is Request -> reduce(current, action)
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
     * The socket is adopted only while Connecting; otherwise it is refused and doReadData closes
     * it.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, connected: Connected): ReaderTouchV1Transport.State {
        return if (current is ReaderTouchV1Transport.State.Connecting) {
            ReaderTouchV1Transport.State.Ready(connected.socket)
        } else current
    }

    private fun reduce(current: ReaderTouchV1Transport.State, request: Request): ReaderTouchV1Transport.State {
        return when (current) {
            is ReaderTouchV1Transport.State.Ready -> {
                ReaderTouchV1Transport.State.Sent(current.socket, request.command, request.waitForResponse)
            }
            is ReaderTouchV1Transport.State.Received -> {
                // From Received, a new request is allowed only when the last frame was an event
                // and no command is pending.
                if (current.command != null || !current.response.isEvent()) {
                    throw UnexpectedActionForState(current, request)
                }
                ReaderTouchV1Transport.State.Sent(current.socket, request.command, request.waitForResponse)
            }
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected -> {
                // Requests made after disconnecting are dropped without error.
                current
            }
            else -> {
                throw UnexpectedActionForState(current, request)
            }
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, response: Response): ReaderTouchV1Transport.State {
        // Frames are only legal while a socket is held. The worker thread reads only after
        // Connected was accepted.
        if (current !is TouchTransportStateWithConnection) {
            throw AssertionError("Received command in unappropriated state")
        }
        logger.d("App <- Reader ${response.command}")

        return when (current) {
            is ReaderTouchV1Transport.State.Sent -> {
                // In Sent, events and the matching reply move to Received. Non-event frames with
                // another sequence are discarded.
                if (response.command.isEvent() || current.command.sequence == response.command.sequence) {
                    ReaderTouchV1Transport.State.Received(current.socket, current.command, response.command)
                } else current
            }
            is ReaderTouchV1Transport.State.Received -> {
                if (response.command.isEvent()) {
                    // If the pending command already got its reply, a later event clears the
                    // command. Otherwise the command is kept so its reply can still be matched.
                    if (current.command != null && current.command.sequence == current.response.sequence) {
                        ReaderTouchV1Transport.State.Received(current.socket, null, response.command)
                    } else {
                        ReaderTouchV1Transport.State.Received(current.socket, current.command, response.command)
                    }
                } else {
                    // A non-event frame replaces the response only when it answers the pending
                    // command.
                    if (current.command != null && current.command.sequence == response.command.sequence) {
                        ReaderTouchV1Transport.State.Received(current.socket, current.command, response.command)
                    } else {
                        current
                    }
                }
            }
            is ReaderTouchV1Transport.State.NotSent -> {
                // After a failed write, an event still becomes Received. A reply carrying the
                // failed command's sequence leads to Disconnecting.
                if (response.command.isEvent()) {
                    ReaderTouchV1Transport.State.Received(current.socket, null, response.command)
                } else if (current.command.sequence == response.command.sequence) {
                    ReaderTouchV1Transport.State.Disconnecting
                } else current
            }
            else -> {
                // Among the remaining connected states, only Ready accepts an event. Non-event
                // frames leave the state unchanged.
                if (response.command.isEvent()) {
                    when (current) {
                        is ReaderTouchV1Transport.State.Ready -> {
                            ReaderTouchV1Transport.State.Received(current.socket, null, response.command)
                        }
                        else -> {
                            throw UnexpectedActionForState(current, response)
                        }
                    }
                } else {
                    current
                }
            }
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, ready: Ready): ReaderTouchV1Transport.State {
        return when (current) {
            is ReaderTouchV1Transport.State.Timeout -> {
                ReaderTouchV1Transport.State.Ready(current.socket)
            }
            is ReaderTouchV1Transport.State.NotSent -> {
                ReaderTouchV1Transport.State.Ready(current.socket)
            }
            is ReaderTouchV1Transport.State.Received -> {
                // The identity check stops a Ready posted for an earlier response from ending a
                // newer Received.
                if (ready.command === current.response) {
                    ReaderTouchV1Transport.State.Ready(current.socket)
                } else current
            }
            is ReaderTouchV1Transport.State.Sent -> {
                if (ready.command === current.command) {
                    // mutate posts Ready for a Sent command only when no response is expected, so
                    // this combination is treated as a violation.
                    if (current.waitForResponse) {
                        throw UnexpectedActionForState(current, ready)
                    }
                    ReaderTouchV1Transport.State.Ready(current.socket)
                } else current
            }
            is ReaderTouchV1Transport.State.Ready, is ReaderTouchV1Transport.State.Disconnecting,
            is ReaderTouchV1Transport.State.Disconnected, is ReaderTouchV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, ready)
            }
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, listenFor: ListenFor): ReaderTouchV1Transport.State {
        return when (current) {
            is ReaderTouchV1Transport.State.Received -> {
                // ListenFor applies only if the Received it was posted from is still current.
                if (current.response === listenFor.response) {
                    ReaderTouchV1Transport.State.Sent(current.socket, listenFor.command, true)
                } else current
            }
            is ReaderTouchV1Transport.State.Disconnecting,
            is ReaderTouchV1Transport.State.Disconnected,
            is ReaderTouchV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, listenFor)
            }
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, fail: RequestFail): ReaderTouchV1Transport.State {
        return when (current) {
            is ReaderTouchV1Transport.State.Sent -> {
                // The socket is kept so that NotSent can still receive frames before returning to
                // Ready.
                ReaderTouchV1Transport.State.NotSent(current.socket, current.command)
            }
            is ReaderTouchV1Transport.State.Disconnected, is ReaderTouchV1Transport.State.Disconnecting,
            is ReaderTouchV1Transport.State.Invalid -> {
                current
            }
            else -> {
                throw UnexpectedActionForState(current, fail)
            }
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, timeout: Timeout): ReaderTouchV1Transport.State {
        return when (current) {
            is ReaderTouchV1Transport.State.Sent -> {
                // A timeout for another command, or one that fires after the state has moved on,
                // is ignored.
                if (current.command === timeout.command) {
                    ReaderTouchV1Transport.State.Timeout(current.socket, current.command)
                } else current
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, disconnected: Disconnected): ReaderTouchV1Transport.State {
        // Accepted from every state, since the worker thread has stopped reading.
        return ReaderTouchV1Transport.State.Disconnected
    }

    private fun reduce(current: ReaderTouchV1Transport.State, disconnect: Disconnect): ReaderTouchV1Transport.State {
        // Disconnect is idempotent: repeated calls leave Disconnecting or Disconnected as they
        // are.
        return if (current !is ReaderTouchV1Transport.State.Disconnecting && current != ReaderTouchV1Transport.State.Disconnected) {
            ReaderTouchV1Transport.State.Disconnecting
        } else {
            current
        }
    }

    private fun reduce(current: ReaderTouchV1Transport.State, paired: NotPaired): ReaderTouchV1Transport.State {
        // NotPaired is legal only while connecting and leaves the transport Invalid.
        return if (current is ReaderTouchV1Transport.State.Connecting) {
            ReaderTouchV1Transport.State.Invalid
        } else {
            throw UnexpectedActionForState(current, paired)
        }
    }

    /**
     * Thrown from inside the state update by reducers that receive a pair they do not support.
     */
    internal class UnexpectedActionForState(current: ReaderTouchV1Transport.State, action: Action) :
        AssertionError("Action $action is not supported in state $current")
}
