/*
 * Drives pairing of a Datecs card reader through a state machine: a Start request bonds the
 * Bluetooth peripheral on a worker thread, then creates a DatecsReaderV1, connects it, asks for
 * its info and saves it to the readers manager. Public requests and bond results are posted onto
 * the events loop, where reduce picks the next internal state and mutate runs the side effects of
 * entering or leaving each state. The reader's own state changes come back through an observer and
 * feed the same reducer. Done and Failed are terminal, and the public state exposes only a coarse
 * view of the internal one.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import java.util.concurrent.TimeUnit

/**
 * Takes the events loop and thread factory as parameters, and initialState lets the machine start
 * from any internal state.
 */
internal class ReaderBonderV1(
    private val bluetooth: Bluetooth,
    private val manager: ReadersManager,
    private val eventsLoop: EventsLoop,
    initialState: State,
    private val monitoredThreads: MonitoredThreads,
) : ReaderBonder {

    /**
     * Public state starts at Initial whatever initialState is, and changes only when mutate maps a
     * new internal state onto it.
     */
    override val state: MutableState<ReaderBonder.State> = MutableState.create(ReaderBonder.State.Initial)

    /**
     * Turns the reader's state stream into internal actions: Unknown becomes Connected,
     * NotConfigured carries the reader info, and Disconnected or Invalid ends the attempt, while
     * other states raise nothing. It calls action directly rather than post, since it is
     * registered with eventsLoop.
     */
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.Unknown -> action(Action.Connected)
                is DatecsReader.State.NotConfigured -> action(Action.ReaderInfo(state.info))
                is DatecsReader.State.Disconnected, is DatecsReader.State.Invalid -> action(Action.ConnectionFailed)
            }
        }
    }

    /**
     * Internal state, with mutate passed as its hook, so every update runs the transition side
     * effects.
     */
    private val _state: MutableState<State> = MutableState.create(
        initial = initialState,
        mutate = ::mutate
    )

    /**
     * Convenience constructor using the shared readers events loop and MonitoredThreads, starting
     * from Initial for the given peripheral and name.
     */
    constructor(
        bluetooth: Bluetooth,
        peripheral: Peripheral,
        name: String,
        manager: ReadersManager,
    ) : this(
        bluetooth = bluetooth,
        manager = manager,
        eventsLoop = EventsLoop.readers,
        initialState = State.Initial(peripheral, name),
        monitoredThreads = MonitoredThreads
    )


    /**
     * Internal states in pairing order: Initial, Bonding, Connecting, FetchingInfo, then Done or
     * Failed. The tag carried from Connecting onward is the peripheral address.
     */
    sealed class State {
        internal class Initial(val peripheral: Peripheral, val name: String) : State() {
            override fun toString(): String {
                return "Initial(${peripheral.address})"
            }
        }

        internal class Bonding(val peripheral: Peripheral, val name: String) : State() {
            override fun toString(): String {
                return "Bonding(${peripheral.address})"
            }
        }

        internal class Connecting(val tag: String, override val reader: DatecsReader) : State(), StateWithReader {
            override fun toString(): String {
                return "Connecting($tag)"
            }
        }

        internal class FetchingInfo(val tag: String, override val reader: DatecsReader) : State(), StateWithReader {
            override fun toString(): String {
                return "FetchingInfo($tag)"
            }
        }

        internal class Done(val tag: String, val reader: Reader, val info: CardReaderInfo) : State() {
            override fun toString(): String {
                return "Done($tag)"
            }
        }

        internal class Failed(val error: ReaderBonder.Error) : State() {
            override fun toString(): String {
                return "Failed($error)"
            }
        }
    }

    /**
     * Inputs to the reducer: public requests wrapped in ReaderBonderAction, the bond result from
     * the worker thread, and three events derived from the reader's state.
     */
    sealed class Action {
        internal class ReaderBonderAction(val action: ReaderBonder.Action) : Action() {
            override fun toString(): String {
                return "ReaderAction[$action]"
            }
        }

        internal class BondingResult(val result: BondResult) : Action() {
            override fun toString(): String {
                return "BondingResult[$result]"
            }
        }

        internal object Connected : Action() {
            override fun toString(): String {
                return "Connected"
            }
        }

        internal object ConnectionFailed : Action() {
            override fun toString(): String {
                return "ConnectionFailed"
            }
        }

        internal class ReaderInfo(val info: CardReaderInfo) : Action() {
            override fun toString(): String {
                return "ReaderInfo[${info.name}]"
            }
        }
    }

    /**
     * Marks states whose reader is being observed; mutate removes the observer when leaving such a
     * state for one without this marker.
     */
    internal interface StateWithReader {
        val reader: DatecsReader
    }

    /**
     * Runs on its own thread because bondWith blocks for up to 15 seconds; the result is posted
     * back so the transition happens on the events loop rather than the bonding thread.
     */
    private fun doBond(peripheral: Peripheral) {
        val result = bluetooth.bondWith(peripheral = peripheral, timeout = 15, timeUnit = TimeUnit.SECONDS)
        post(Action.BondingResult(result))
    }

    private fun post(event: Action) {
        eventsLoop.post { action(event) }
    }

    /**
     * From Initial only public requests are accepted: Start begins bonding, Stop fails with
     * Cancelled, and anything else throws.
     */
    private fun reduce(current: State.Initial, event: Action): State {
        if (event !is Action.ReaderBonderAction)
            throw UnexpectedActionForState(current, event)

        return when (event.action) {
            is ReaderBonder.Action.Start -> State.Bonding(current.peripheral, current.name)
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, event)
        }
    }

    /**
     * Any bond result except Failed counts as success; Stop still cancels while the bonding thread
     * is running.
     */
    private fun reduce(current: State.Bonding, event: Action): State {
        return when (event) {
            is Action.ReaderBonderAction -> when (event.action) {
                is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnexpectedActionForState(current, event)
            }
            is Action.BondingResult -> when (event.result) {
                BondResult.Failed -> State.Failed(ReaderBonder.Error.Failed)
                else -> {
                    // The peripheral address becomes the tag carried through to Done and to the
                    // manager's Save.
                    val reader = DatecsReaderV1(current.peripheral, current.name)
                    State.Connecting(current.peripheral.address, reader)
                }
            }
            else -> throw UnexpectedActionForState(current, event)
        }
    }

    /**
     * Connected is raised by the observer when the reader reports Unknown, and ConnectionFailed
     * gives TransportError.
     */
    private fun reduce(current: State.Connecting, event: Action): State {
        return when (event) {
            is Action.ReaderBonderAction -> when (event.action) {
                is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnexpectedActionForState(current, event)
            }
            is Action.Connected -> State.FetchingInfo(current.tag, current.reader)
            is Action.ConnectionFailed -> State.Failed(ReaderBonder.Error.TransportError)
            else -> throw UnexpectedActionForState(current, event)
        }
    }

    /**
     * ReaderInfo, raised when the reader reports NotConfigured, completes pairing and keeps the
     * reader with its info for Done.
     */
    private fun reduce(current: State.FetchingInfo, event: Action): State {
        return when (event) {
            is Action.ReaderBonderAction -> when (event.action) {
                is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnexpectedActionForState(current, event)
            }
            is Action.ReaderInfo -> State.Done(current.tag, current.reader, event.info)
            is Action.ConnectionFailed -> State.Failed(ReaderBonder.Error.TransportError)
            else -> throw UnexpectedActionForState(current, event)
        }
    }

    /**
     * Done and Failed are terminal: every later event, Stop included, leaves the state unchanged
     * instead of throwing.
     */
    private fun reduce(current: State.Done, event: Action): State {
        return current
    }

    private fun reduce(current: State.Failed, event: Action): State {
        return current
    }

    /**
     * Dispatches on the current state's type to the matching overload; the when covers every
     * subclass of the sealed State.
     */
    internal fun reduce(current: State, event: Action): State {
        return when (current) {
            is State.Initial -> reduce(current, event)
            is State.Bonding -> reduce(current, event)
            is State.Connecting -> reduce(current, event)
            is State.FetchingInfo -> reduce(current, event)
            is State.Failed -> reduce(current, event)
            is State.Done -> reduce(current, event)
        }
    }

    /**
     * Collapses the internal states: Bonding, Connecting and FetchingInfo all show as Connecting,
     * so callers see only Initial, Connecting, Done or Failed.
     */
    private fun toReaderBonderState(state: State): ReaderBonder.State {
        return when (state) {
            is State.Initial -> ReaderBonder.State.Initial
            is State.Bonding -> ReaderBonder.State.Connecting
            is State.Connecting -> ReaderBonder.State.Connecting
            is State.FetchingInfo -> ReaderBonder.State.Connecting
            is State.Done -> ReaderBonder.State.Done(state.tag, state.info)
            is State.Failed -> ReaderBonder.State.Failed(state.error)
        }
    }

    // Runs the side effects of entering or leaving a state, then publishes the public state
    internal fun mutate(current: State, state: State) {
        // Each block fires only on a change of state type, so a state returned unchanged, as in
        // Done or Failed, starts nothing again.
        if (current !is State.Bonding && state is State.Bonding) {
            // The thread is named after the peripheral address.
            monitoredThreads.thread("reader-bonder-${state.peripheral.address}") {
                doBond(state.peripheral)
            }.start()
        }

        if (current !is State.Connecting && state is State.Connecting) {
            // The observer is added before Connect is sent, so no reader state change after the
            // command is missed.
            state.reader.state.addObserver(readerStateObserver, eventsLoop)
            state.reader.command(ManagerReaderCommand.Connect)
        }

        // Moving from Connecting to FetchingInfo keeps the same reader and observer; only GetInfo
        // is sent.
        if (current !is State.FetchingInfo && state is State.FetchingInfo) {
            state.reader.command(ManagerReaderCommand.GetInfo)
        }

        // Save hands the tag, info and reader to the manager.
        if (current !is State.Done && state is State.Done) {
            manager.action(ReadersManager.Action.Save(state.tag, state.info, state.reader))
        }

        // Runs on a move into Done or Failed; Done holds the reader but is not a StateWithReader,
        // so the observer is dropped there too.
        if (current is StateWithReader && state !is StateWithReader) {
            current.reader.state.removeObserver(readerStateObserver)
        }

        // The public state is published last, after all side effects of the transition.
        this@ReaderBonderV1.state.update { toReaderBonderState(state) }
    }

    /**
     * Public entry point: requests are queued on the events loop, not applied on the caller's
     * thread.
     */
    override fun action(event: ReaderBonder.Action) {
        post(Action.ReaderBonderAction(event))
    }

    /**
     * Applies one event synchronously, and a rejected event throws UnexpectedActionForState out of
     * update. Example: Start in Initial gives Bonding, and mutate then starts the bonding thread.
     */
    private fun action(event: Action) {
        _state.update { current ->
            val next = reduce(current, event)
            // Logs every transition, including the unchanged ones in terminal states.
            Log.datecsV1Bonder.d("State: $current -> $next. Action: $event")
            next
        }
    }


    /**
     * Extends AssertionError, marking an event that the state machine treats as impossible in that
     * state.
     */
    class UnexpectedActionForState(current: State, action: Action) : AssertionError("Action $action is not supported in state $current")
}
