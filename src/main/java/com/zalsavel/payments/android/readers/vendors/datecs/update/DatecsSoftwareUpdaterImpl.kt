/*
 * Runs firmware updates for the DatecsV1, DatecsV2 and DatecsTouchV1 reader models by giving each
 * registered reader tag its own observer. That observer watches the reader state, network state
 * and auth state on the shared events loop, and it moves the update forward by sending commands
 * back to the reader. Network and auth changes are merged into one networkState value. Reader
 * states are handled inside a networkState update, so each handler sees the current connectivity
 * and login snapshot. In the Preparing stage the observer reuses a stored update or fetches one,
 * then sends the reader's commands one batch at a time, reports the results while the reader
 * reboots, and asks the reader to reconnect.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsTouchV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV2
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.Update
import com.zalsavel.payments.android.readers.storage.UpdateStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateApplying
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateBatch
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateRebooting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateStarted
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.Command
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.Status
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.UpdateContext
import java.util.concurrent.TimeUnit

/**
 * Keeps one ReaderStateObserver per reader tag and connects or disconnects its subscriptions as
 * readers are registered and forgotten.
 */
class DatecsSoftwareUpdaterImpl(
    private val storage: UpdateStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Guarded by synchronized(this), because register and forget may be called from different
     * threads.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * An unknown tag is a no-op. The observer is removed under the lock, but unregistered outside
     * it, so observer removal never runs while the lock is held.
     */
    override fun forget(tag: String) {
        val observer: ReaderStateObserver?
        synchronized(this) { observer = observers.remove(tag) }
        observer?.unregister()
    }

    override fun register(
        tag: String,
        model: ReaderModel,
        reader: Reader
    ) {
        // Other models get no observer, so a later forget for their tag does nothing.
        if (model != DatecsV1 && model != DatecsV2 && model != DatecsTouchV1) return

        val observer: ReaderStateObserver
        synchronized(this) {
            // A duplicate tag throws AssertionError before any observer is created, so the
            // existing observer stays in place.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observer = ReaderStateObserver(
                tag,
                reader,
                storage,
                network,
                appInfo,
                platformInfo,
                locationInfo,
                authState,
                eventsLoop
            )
            observers[tag] = observer
        }
        // The map entry exists before the subscriptions start, so a concurrent forget can already
        // find and unregister it.
        observer.register()
    }

    /**
     * Holds the per-reader update state machine. All three observers are delivered on eventsLoop,
     * so the handlers do not run concurrently with each other.
     */
    internal class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: UpdateStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platformInfo: PlatformInfo,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * Combines connectivity with the login flag. Each observer replaces one half and copies
         * the other.
         */
        internal sealed class State(
            val isAuthorized: Boolean
        ) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        private val logger = Log.readerUpdater[tag]
        /**
         * Task names carry the tag, so timers for different readers on the shared eventsLoop do
         * not cancel each other.
         */
        private val rebootTask = "$REBOOT_TIMEOUT_TASK$tag"
        private val batchDelayTask = "$DELAY_TIMEOUT_TASK$tag"

        /**
         * Starts as connected but not authorized until the network and auth observers deliver
         * values.
         */
        val networkState: MutableState<State> =
            MutableState.create(State.HasInternetConnection(false))

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(item: ReaderState) {
                // The reboot timer only covers the reboot and reconnection
                if (item !is UpdateReaderStates.Rebooting) eventsLoop.cancel(rebootTask)
                // The lambda always returns the unchanged state. The update is used only to run
                // the handler against the current snapshot, and reader states not listed in the
                // when are ignored.
                networkState.update { state ->
                    when (item) {
                        is UpdateStarted -> onStarted(state, item)
                        is UpdateBatch -> onBatch(item)
                        is UpdateRebooting -> onRebooting(state, item)
                        is UpdateApplying -> onApplying(item)
                    }
                    state
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(item: Network.State) {
                // Unknown is treated the same as Disconnected. In both cases the authorization
                // flag is kept.
                networkState.update { state ->
                    when (item) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(
                            state.isAuthorized
                        )
                        is Network.State.Connected -> State.HasInternetConnection(state.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            @Suppress("RedundantIf")
            override fun onNext(item: AuthState) {
                // Only LOGGED_IN counts as authorized. Every other AuthState clears the flag, and
                // the connectivity variant is kept.
                networkState.update { state ->
                    val authorized =
                        if (item == AuthState.LOGGED_IN) {
                            true
                        } else {
                            false
                        }

                    when (state) {
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(
                            authorized
                        )
                        is State.HasInternetConnection -> State.HasInternetConnection(authorized)
                    }
                }
            }
        }

        /**
         * Every subscription delivers on eventsLoop. unregister removes the same three observers.
         */
        fun register() {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Any status other than Preparing or InProgress in the UpdateStarted state throws
         * AssertionError.
         */
        private fun onStarted(state: State, stats: UpdateStarted) {
            val updateStatus = stats.stats.updateStatus
            when (updateStatus) {
                is Status.Preparing -> onPreparing(state, stats, updateStatus)
                is Status.InProgress -> onInProgress()
                else -> {
                    throw AssertionError("Not expected status [$updateStatus] for current state $stats")
                }
            }
        }

        /**
         * An update already in progress resumes by asking the reader to switch to the batch stage.
         */
        private fun onInProgress() {
            reader.command(Command.SetBatch)
        }

        private fun onPreparing(
            state: State,
            stats: UpdateStarted,
            updateStatus: Status.Preparing
        ) {
            // The session's string form is the key that a stored update's hash must equal for it
            // to be reused.
            val key = updateStatus.context.session.toString()
            // A stored update whose hash matches this session is reused without a new request
            val update = storage.get(tag)
            // A missing stored update or a hash mismatch falls through to the network path.
            if (update?.hash == key) {
                // The stored update supplies only its context and commands. The session, finalize
                // command and network client come from the reader's current status.
                val context = UpdateContext(
                    updateStatus.context.session,
                    update.context,
                    updateStatus.context.finalizeCommand,
                    updateStatus.context.networkClient
                )
                reader.command(
                    Command.SetInProgress(
                        update.commands,
                        context
                    )
                )
                return
            }

            // Connectivity is checked before login, so a reader that is both offline and logged
            // out fails with NetworkError.
            if (state is State.HasNoInternetConnection) {
                reader.command(Command.SetFailed(UpdateReaderError.NetworkError))
                return
            }

            if (!state.isAuthorized) {
                reader.command(Command.SetFailed(UpdateReaderError.AuthRequired))
                return
            }

            // The request carries the Preparing status's responses and the reader's serial, tagged
            // with the RESPONSE_FROM_READER protocol state.
            val request =
                UpdateRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
                    .context(updateStatus.context.context).responses(updateStatus.responses)
                    .protocolState("RESPONSE_FROM_READER").serial(stats.info.serial)
            // The session key is passed to FetchCallback along with the success and failure
            // handlers.
            val callback = FetchCallback(logger, { onRequestSucceed(it) }, { onRequestFailed(it) }
            , key)
            sendRequest(updateStatus.context.networkClient, request, callback)
        }

        private fun onRequestSucceed(update: Update) {
            // The update is stored before Restart is sent. Any later Preparing state whose session
            // matches the stored hash then takes the reuse branch instead of fetching again.
            storage.store(tag, update)
            reader.command(Command.Restart)
        }

        private fun onRequestFailed(error: UpdateReaderError) {
            reader.command(Command.SetFailed(error))
        }

        /**
         * The number of results so far is the index of the next command. For example, with 3
         * commands and 1 result, commands[1] runs next. Once there are 3 results, the finalize
         * command is sent with SetRebooting.
         */
        private fun onBatch(stats: UpdateBatch) {
            val updateStatus = stats.stats.updateStatus
            if (updateStatus !is Status.InProgress) {
                throw AssertionError("Not expected status [$updateStatus] for current state $stats")
            }

            val count = updateStatus.results.size
            if (count < updateStatus.commands.size) {
                // The cast throws ClassCastException if the next command is not a
                // ParametrisedCommand.
                val command =
                    (updateStatus.commands[count] as ParametrisedCommand).builder()
                // DatecsV2 readers get the next command after a short delay
                if (stats.info.model == DatecsV2) {
                    // Any pending delayed command is cancelled first, so at most one delayed
                    // command per reader is queued.
                    eventsLoop.cancel(batchDelayTask)
                    eventsLoop.schedule(
                        batchDelayTask,
                        DELAY_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS
                    ) {
                        reader.command(Command.RunCommand(command))
                    }
                } else {
                    reader.command(Command.RunCommand(command))
                }
            } else {
                // The finalize command is taken from the update context, not from the command
                // list, and is handed over together with the switch to rebooting.
                val command = updateStatus.context.finalizeCommand.builder()
                reader.command(Command.SetRebooting(command))
            }
        }

        /**
         * Once the reader is applying the update, it is told to reconnect. The stats are not used.
         */
        private fun onApplying(stats: UpdateApplying) {
            reader.command(Command.Reconnect)
        }

        /**
         * Anything other than an InProgress status during rebooting throws AssertionError.
         */
        private fun onRebooting(state: State, stats: UpdateRebooting) {
            val updateStatus = stats.stats.updateStatus
            if (updateStatus !is Status.InProgress) {
                throw AssertionError("Not expected status [$updateStatus] for current state $stats")
            }

            // The timer is armed before the connectivity and login checks, so the timeout still
            // fires when reporting is skipped. A non-Rebooting reader state cancels it.
            eventsLoop.schedule(
                rebootTask,
                REBOOT_TIMEOUT_SEC,
                TimeUnit.SECONDS
            ) { reader.command(Command.RebootTimeout) }

            // When the reader is offline or logged out, reporting is skipped silently and no
            // failure command is sent.
            if (state is State.HasNoInternetConnection || !state.isAuthorized) {
                return
            }
            // The report carries the batch results, while the fetch request in onPreparing carries
            // the Preparing responses.
            val request =
                UpdateRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
                    .context(updateStatus.context.context).responses(updateStatus.results)
                    .protocolState("RESPONSE_FROM_READER").serial(stats.info.serial)

            sendRequest(updateStatus.context.networkClient, request, ReportCallback(logger))
        }

        /**
         * Every request goes to URL_DATECS_PAYMENT_UPDATE through the network client taken from
         * the reader's update context, not through the injected Network.
         */
        private fun sendRequest(
            client: NetworkClient,
            requestBody: UpdateRequest,
            callback: NetworkClient.Callback
        ) {
            client.request(
                URL_DATECS_PAYMENT_UPDATE,
                requestBody.build(),
                callback
            )
        }
    }
}
