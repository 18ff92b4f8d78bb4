/*
 * Drives retries of reader configuration after a reader reports a failure. Each reader tag gets
 * one observer that watches both the reader's state and the network. Reader and network events
 * become Actions, and reduce maps the current State and the Action to a new State. mutate then
 * reacts to the change by starting or cancelling a 30-second retry timer, or by sending
 * SetNotConfigured to the reader. Observer callbacks and timers all run on the same EventsLoop,
 * and the timer is keyed by a per-reader tag so it can be cancelled.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Command
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.concurrent.TimeUnit

internal class ReaderConfiguratorStarter(
    private val network: Network,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Observers keyed by reader tag; they are read and changed only under the lock on this
     * instance.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // Only the map removal is locked, and unregister runs after the lock is released; an
        // unknown tag yields null, so nothing is unregistered.
        synchronized(this) {  observers.remove(tag) }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            if (observers.containsKey(tag)) {
                // A duplicate tag throws and leaves the already registered observer untouched.
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            // The observer is stored under the lock, but its listeners are attached by register()
            // only after the lock is released.
            ReaderStateObserver(tag, reader, network, eventsLoop).also {
                observers[tag] = it
            }
        }.register()
    }

    class ReaderStateObserver(
        readerTag: String,
        private val reader: Reader,
        private val network: Network,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * Also the EventsLoop key for this reader's retry timer, used by mutate, processAction and
         * unregister to schedule and cancel it.
         */
        private val tag = "ReaderConfiguratorStarter$readerTag"

        /**
         * The failures that a regained connection may cure, so they are retried when it comes back.
         */
        private val networkErrors = listOf(Error.NetworkError)

        /**
         * Starts with zero attempts and no failure; mutate is handed the old and new state when
         * the state is updated.
         */
        private val state: MutableState<State> =
            MutableState.create(State.NotAvailableForRetry(0), ::mutate)
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                // A regained connection retries only when the current failure is a NetworkError;
                // other failures wait for the 30-second timer.
                when (state) {
                    is Network.State.Connected -> action(Action.Start(networkErrors))
                    else -> {}
                }
            }
        }
        private val readerObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Failed opens retrying with its error; Disconnected and Configured clear the
                // attempt count; any other reader state closes retrying but keeps the count.
                when (state) {
                    is ReaderConfigurator.State.Failed -> action(Action.AvailableForRetry(state.error))
                    is ReaderState.Disconnected,
                    is ReaderState.Configured -> action(Action.ResetState)
                    else -> action(Action.NotAvailableForRetry)
                }
            }
        }

        /**
         * WaitingReboot is reached at the retry limit, and only ResetState leaves it.
         */
        sealed class State {
            object WaitingReboot : State()
            class NotAvailableForRetry(val attempts: Int) : State()
            class AvailableForRetry(val attempts: Int, val error: Error) : State()
            class Retrying(val attempts: Int) : State()
        }

        sealed class Action {
            object ResetState : Action()
            object NotAvailableForRetry : Action()
            class AvailableForRetry(val error: Error) : Action()
            class Start(val errors: List<Error>) : Action()
        }

        internal fun mutate(old: State, new: State) {
            // Entering AvailableForRetry starts a timer that fires Start with every Error after 30
            // seconds, and again every 30 seconds while the state stays there.
            if (old !is State.AvailableForRetry && new is State.AvailableForRetry) {
                schedule(tag, Action.Start(Error.values().toList()), 30, 30, TimeUnit.SECONDS)
            }

            // Leaving it by any route cancels that timer, including the move into Retrying that
            // the timer itself caused.
            if (old is State.AvailableForRetry && new !is State.AvailableForRetry) {
                eventsLoop.cancel(tag)
            }

            // The command is sent once per move into Retrying, not again while the state is
            // already Retrying.
            if (old !is State.Retrying && new is State.Retrying) {
                reader.command(Command.SetNotConfigured)
            }
        }

        /**
         * Each branch smart-casts action, so the call resolves to the matching private overload
         * below.
         */
        internal fun reduce(current: State, action: Action): State {
            return when (action) {
                is Action.ResetState -> reduce(current, action)
                is Action.NotAvailableForRetry -> reduce(current, action)
                is Action.AvailableForRetry -> reduce(current, action)
                is Action.Start -> reduce(current, action)
            }
        }

        fun register() {
            reader.state.addObserver(readerObserver, eventsLoop)
            network.state.addObserver(networkObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerObserver)
            network.state.removeObserver(networkObserver)
            // Drops any pending retry timer for this reader.
            eventsLoop.cancel(tag)
        }

        /**
         * Clears the attempt count from any state, WaitingReboot included.
         */
        private fun reduce(current: State, retry: Action.ResetState): State = State.NotAvailableForRetry(0)

        private fun reduce(current: State, retry: Action.NotAvailableForRetry): State = when (current) {
            is State.AvailableForRetry -> State.NotAvailableForRetry(current.attempts)
            is State.Retrying -> State.NotAvailableForRetry(current.attempts)
            else -> current
        }

        /**
         * An existing AvailableForRetry keeps its first error, and WaitingReboot ignores new
         * failures.
         */
        private fun reduce(current: State, retry: Action.AvailableForRetry): State = when (current) {
            is State.NotAvailableForRetry -> State.AvailableForRetry(current.attempts, retry.error)
            is State.Retrying -> State.AvailableForRetry(current.attempts, retry.error)
            else -> current
        }

        // After 10 attempts stop retrying and wait for the reader to reboot
        private fun reduce(current: State, start: Action.Start): State {
            // Example: AvailableForRetry(9, NetworkError) with a Start listing network errors
            // becomes Retrying(10). After the next failure, AvailableForRetry(10, ...) becomes
            // WaitingReboot on any Start, whatever errors it lists. A Start whose list lacks the
            // current error changes nothing.
            return when {
                current !is State.AvailableForRetry -> current
                current.attempts >= 10 -> State.WaitingReboot
                current.attempts < 10 && start.errors.contains(current.error) -> State.Retrying(current.attempts + 1)
                else -> current
            }
        }

        private fun schedule(tag: String, action: Action, delay: Long, repeat: Long, timeUnit: TimeUnit) {
            // Callers pass the field tag, so the cancels in mutate and unregister reach this
            // timer.
            eventsLoop.schedule(tag, delay, timeUnit) {
                processAction(tag, action, repeat, timeUnit)
            }
        }

        private fun processAction(tag: String, action: Action, repeat: Long, timeUnit: TimeUnit) {
            action(action)

            // The next run is scheduled under the same tag, so cancelling the tag also stops the
            // repeats; none is scheduled once the action has left AvailableForRetry, as that
            // cancel has already run. A repeat of zero runs the action once.
            if (repeat > 0 && state.currentValue is State.AvailableForRetry) {
                eventsLoop.schedule(tag, repeat, timeUnit) {
                    processAction(tag, action, repeat, timeUnit)
                }
            }
        }

        /**
         * Every event, whether it comes from an observer or from the timer, changes the state only
         * through reduce inside MutableState.update.
         */
        private fun action(action: Action) = state.update { reduce(it, action) }
    }
}
