/*
 * Logs a HealthMonitorException when a reader of one of three Datecs models goes to a
 * disconnect-like state while a transaction is at the Authorizing, PinEntrance or Validating step.
 * The manager keeps one ReaderStateObserver per tag under its own lock. Each observer holds a
 * two-value State: Running, with the last step name, or Initial. Reader state changes move that
 * State, and a Sleeping, Disconnected, Disconnecting, Invalid or FallingInSleep state seen while
 * Running produces one error log naming the model, the step and the new state.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

internal class ReaderTransactionMonitor(
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }
            ?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of any other model are never tracked, and forget on their tag finds nothing to
        // remove.
        if (!(model == ReaderModel.DatecsV1 || model == ReaderModel.DatecsV2 || model == ReaderModel.DatecsTouchV1)) {
            return
        }
        synchronized(this) {
            // A duplicate tag throws before an observer is created, so the earlier observer stays
            // registered.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(
                model = model,
                reader = reader
            ).also { observers[tag] = it }
        }.register(
            eventsLoop = eventsLoop
        )
    }

    internal sealed class State {
        object Initial : State()
        class Running(
            val step: String
        ) : State()
    }

    internal class ReaderStateObserver(
        private val model: ReaderModel,
        private val reader: Reader,
        private val logger: Log = Log.get("ReaderTransactionMonitor"),
    ) {
        private val exceptionTag = "DisconnectOnTx"
        /**
         * Last recorded step; only Running makes a later disconnect reportable.
         */
        private var state: State = State.Initial

        /**
         * when takes the first matching branch, so the three named steps are handled before the
         * generic InTransaction branch, which keeps the current State unchanged; any state not
         * listed resets to Initial without logging.
         */
        private val readerStateObserver = StateObserver<ReaderState> { state ->
            when (state) {
                is TransactionReaderStates.Authorizing -> onAuthorizing()
                is TransactionReaderStates.PinEntrance -> onPinEntrance()
                is TransactionReaderStates.Validating -> onValidating()
                is ReaderState.Sleeping -> onDisconnected("Sleeping")
                is ReaderState.Disconnected -> onDisconnected("Disconnected")
                is ReaderState.Disconnecting -> onDisconnected("Disconnecting")
                is ReaderState.Invalid -> onDisconnected("Invalid")
                is ReaderState.FallingInSleep -> onDisconnected("FallingInSleep")
                is ReaderState.InTransaction -> Unit
                else -> onNotInTransaction()
            }
        }

        private fun onAuthorizing() {
            state = State.Running("Authorizing")
        }

        private fun onDisconnected(stateName: String) {
            state.let { lState ->
                if (lState is State.Running) {
                    // For a model M in PinEntrance that goes to Sleeping, the message is
                    // "[M]PinEntrance -> Sleeping", where M is the model's string form.
                    logger.e(
                        "Reader disconnected during tx",
                        HealthMonitorException(
                            tag = exceptionTag,
                            message = "[$model]${lState.step} -> $stateName"
                        )
                    )
                }
            }
            // Resetting after the log means a run of such states, such as Disconnecting followed
            // by Disconnected, logs only once.
            state = State.Initial
        }

        private fun onNotInTransaction() {
            state = State.Initial
        }

        private fun onPinEntrance() {
            state = State.Running(step = "PinEntrance")
        }

        private fun onValidating() {
            state = State.Running(step = "Validating")
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(
                observer = readerStateObserver,
                eventsLoop = eventsLoop
            )
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
