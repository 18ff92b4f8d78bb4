/*
 * Restarts a failed software update on Datecs readers, retrying at once when the network is up and
 * after 15 seconds otherwise. The outer class keeps one ReaderStateObserver per reader tag. Each
 * observer watches both the network state and the reader state on the events loop and caches a
 * simplified copy of each. Whenever either changes, onStateChanged receives both current values
 * together, so the restart decision always uses the latest of each.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsTouchV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV2
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterStarter.ReaderStateObserver.NetworkState.HasInternetConnection
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterStarter.ReaderStateObserver.NetworkState.HasNoInternetConnection
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterStarter.ReaderStateObserver.ReaderFailedState.Failed
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterStarter.ReaderStateObserver.ReaderFailedState.NotFailed
import java.util.concurrent.TimeUnit

internal class DatecsSoftwareUpdaterStarter(private val network: Network, private val eventsLoop: EventsLoop) : ReaderStateManager {

    /**
     * Guarded by synchronized(this), because register and forget may be called from different
     * threads.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        when (model) {
            DatecsV1, DatecsV2, DatecsTouchV1 -> {
                synchronized(this) {
                    // A tag can be registered only once until it is forgotten; other reader models
                    // fall through to the empty else branch and are ignored.
                    if (observers.containsKey(tag))
                        throw AssertionError("Reader with tag '$tag' already registered")

                    // The observer is stored while the lock is held, but register() runs on the
                    // value returned by synchronized, after the lock is released.
                    ReaderStateObserver(tag, reader, network, eventsLoop).also {
                        observers[tag] = it
                    }
                }.register()
            }
            else -> Unit
        }
    }

    override fun forget(tag: String) {
        // An unknown tag makes remove return null, so nothing is unregistered and no error is
        // raised.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    internal class ReaderStateObserver(tag: String, private val reader: Reader, private val network: Network,
                                       private val eventsLoop: EventsLoop) {

        /**
         * Naming the task after the reader tag means cancel and schedule only touch this reader's
         * pending restart.
         */
        private val restartTask: String = "RESTART_UPDATE_TASK_$tag"

        /**
         * The connection is assumed to be up until the network observer reports otherwise.
         */
        val networkState: MutableState<NetworkState> = MutableState.create(HasInternetConnection)

        /**
         * Reads the current reader state and writes it back unchanged, so onStateChanged sees both
         * values together.
         */
        private val networkObserver: StateObserver<Network.State> = StateObserver { state ->
            readerState.update { _readerState ->
                networkState.update {
                    // Unknown counts as no connection, which delays the restart rather than
                    // issuing it at once.
                    val _networkState = when (state) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> HasNoInternetConnection
                        is Network.State.Connected -> HasInternetConnection
                    }

                    onStateChanged(_readerState, _networkState)
                    _networkState
                }
                _readerState
            }
        }

        val readerState: MutableState<ReaderFailedState> = MutableState.create(NotFailed)

        private val readerStateObserver: StateObserver<ReaderState> = StateObserver { state ->
            networkState.update { _networkState ->
                readerState.update {
                    // Only UpdateReaderStates.Failed counts as a failure; any other reader state
                    // resets this to NotFailed.
                    val _readerState = if (state is UpdateReaderStates.Failed) Failed else NotFailed

                    onStateChanged(_readerState, _networkState)
                    _readerState
                }
                _networkState
            }
        }

        sealed class ReaderFailedState {
            object NotFailed : ReaderFailedState()
            object Failed : ReaderFailedState()
        }

        sealed class NetworkState {
            object HasInternetConnection : NetworkState()
            object HasNoInternetConnection : NetworkState()
        }

        /**
         * The pending task is cancelled first, so at most one delayed restart exists per reader.
         * Example: the reader fails while disconnected, so a restart is scheduled in 15 s. If the
         * network connects 5 s later, networkObserver calls this again, which cancels that task
         * and restarts immediately.
         */
        internal fun onStateChanged(readerState: ReaderFailedState, networkState: NetworkState) {
            if (readerState is Failed) {
                eventsLoop.cancel(tag = restartTask)
                if (networkState is HasInternetConnection) {
                    reader.command(DatecsSoftwareUpdater.Command.Restart)
                } else {
                    eventsLoop.schedule(tag = restartTask, delay = 15, timeUnit = TimeUnit.SECONDS, action = {
                        reader.command(DatecsSoftwareUpdater.Command.Restart)
                    })
                }
            }
        }

        fun register() {
            // Both observers are delivered on eventsLoop, the same loop that runs the scheduled
            // restart task.
            network.state.addObserver(networkObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            reader.state.removeObserver(readerStateObserver)
        }

    }

}
