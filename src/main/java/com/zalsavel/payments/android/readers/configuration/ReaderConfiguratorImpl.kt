/*
 * Runs the card-reader configuration exchange with a backend, one observer per registered reader
 * tag. ReaderConfiguratorImpl keeps those observers in a map guarded by its own lock. Each
 * ReaderStateObserver listens on the events loop to network state, user config and reader state,
 * and folds them into one State holding connectivity, user info and a session stamp. Reader states
 * go to reduce overloads that finish from stored configuration, replay stored batch commands, or
 * post requests whose callbacks feed processResponse, which turns the backend's protocol state
 * into further reader commands. Callbacks act only while their session still matches the current
 * one, so answers to an earlier start are dropped.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.util.info
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.storage.ConfigurationStorage
import java.io.IOException

/**
 * Creates and removes observers by tag; the map is read and written only inside
 * synchronized(this), while observer registration and unregistration run after the lock is
 * released.
 */
internal class ReaderConfiguratorImpl(
    private val storage: ConfigurationStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderConfigurator {

    /**
     * Maps each reader tag to its live observer; a tag maps to at most one observer at a time.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * Removes the entry under the lock and unregisters outside it; an unknown tag gives null, so
     * nothing is unregistered and Unit is returned.
     */
    override fun forget(tag: String): Unit = synchronized(this) { observers.remove(tag) }?.unregister() ?: Unit

    /**
     * A duplicate tag throws AssertionError before anything is created. The validator factory is
     * handed over as a function reference, so a fresh validator is built for each backend answer
     * from that reader's info.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader): Unit =
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(
                tag,
                reader,
                storage,
                network,
                appInfo,
                platform,
                locationInfo,
                userConfig,
                translations,
                ConfigurationValidator.Companion::create
            ).also { observers[tag] = it }
        }.register(eventsLoop)

    /**
     * Per-reader state machine: the observers below rewrite state, and the reduce overloads issue
     * reader commands as side effects of those updates.
     */
    internal class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: ConfigurationStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
        private val translations: Translations,
        private val configurationValidatorFactory: (CardReaderInfo) -> ConfigurationValidator,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        // id and infoHash, together with the tag, key the stored configuration; currency is sent
        // with batch results.
        class UserInfo(val id: String, val infoHash: String, val currency: CurrencyId)

        // session is the boot-clock time taken when the reader reported NotConfigured, and 0L
        // means no active session; the subclass alone records connectivity.
        sealed class State(val userInfo: UserInfo?, val session: Long) {
            class HasInternetConnection(userInfo: UserInfo?, session: Long) : State(userInfo, session)
            class HasNoInternetConnection(userInfo: UserInfo?, session: Long) : State(userInfo, session)
        }

        // Unknown counts as offline; user info and session carry over unchanged.
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                state.update { old ->
                    when (networkState) {
                        is Network.State.Unknown, is Network.State.Disconnected -> State.HasNoInternetConnection(
                            old.userInfo,
                            old.session
                        )
                        is Network.State.Connected -> State.HasInternetConnection(old.userInfo, old.session)
                    }
                }
            }
        }

        private val userConfigObserver = object : StateObserver<UserConfig?> {
            override fun onNext(config: UserConfig?) {
                // userInfo stays null when the config, its userInfo or its userUUID is null, which
                // later reduces report as AuthRequired.
                val userInfo = config?.userInfo?.let {
                    it.userUUID?.let { id ->
                        UserInfo(
                            id,
                            config.userInfoHash,
                            it.currency
                        )
                    }
                }
                // Only the user info is replaced; the connectivity subclass and the session are
                // kept.
                state.update { old ->
                    when (old) {
                        is State.HasInternetConnection -> State.HasInternetConnection(userInfo, old.session)
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(userInfo, old.session)
                    }
                }
            }
        }

        // Each listed reader state is smart-cast to pick its reduce overload; any other reader
        // state clears the session so pending network callbacks are ignored.
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) { state.update { old ->
                when (readerState) {
                    is ReaderState.NotConfigured -> reduce(old, readerState)
                    is ReaderConfigurator.State.Started -> reduce(old, readerState)
                    is ReaderConfigurator.State.BatchResult -> reduce(old, readerState)
                    is ReaderConfigurator.State.Batch -> reduce(old, readerState)
                    is ReaderConfigurator.State.CommunicationFinished -> reduce(old, readerState)
                    else -> cleanupSession(old)
                }
            } }
        }

        // Starts as connected with no user and no session until the observers report otherwise.
        val state: MutableState<State> = MutableState.create(State.HasInternetConnection(null, 0L))

        // Saves the configuration the reader has just applied and reports it done; state itself is
        // returned unchanged.
        private fun reduce(old: State, readerState: ReaderConfigurator.State.CommunicationFinished): State {
            // Without a signed-in user nothing is stored; the reader is told AuthRequired.
            val userInfo = old.userInfo ?: run {
                reader.command(
                    ReaderConfigurator.Command.SetFailed(
                        ReaderConfigurator.Error.AuthRequired,
                        translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                    )
                )
                return old
            }

            // The current wall time is recorded so a later Started can judge with isUpToDate
            // whether the entry is still current.
            val configuration = ReaderConfiguration.create(
                platform.clock.currentWallTime,
                readerState.info.software,
                readerState.pinByPassSupport,
                readerState.softwareUpdate,
                readerState.namedCommands
            )

            // 22 is the stored configuration version
            storage.store(tag, userInfo.id, userInfo.infoHash, 22, configuration)
            // SetDone is sent only after the store call.
            reader.command(ReaderConfigurator.Command.SetDone(configuration))
            return old
        }

        // The number of results is the index of the next command to send. Example: 3 commands and
        // 1 result sends commands[1]; with 3 results, all results go back with the context as
        // BatchResult.
        private fun reduce(old: State, readerState: ReaderConfigurator.State.Batch): State {
            val resultsNumber = readerState.results.size
            if (resultsNumber < readerState.commands.size) {
                val command = readerState.commands[resultsNumber] as ParametrisedCommand
                reader.command(ReaderConfigurator.Command.BatchCommand(command.builder()))
            } else {
                reader.command(ReaderConfigurator.Command.BatchResult(readerState.results, readerState.context))
            }
            return old
        }

        // Sends the reader's batch results to the backend. Connectivity is checked before the
        // user, so offline with no user reports NetworkError.
        private fun reduce(
            old: State,
            readerState: ReaderConfigurator.State.BatchResult
        ): State {
            if (old is State.HasNoInternetConnection) {
                reader.command(
                    ReaderConfigurator.Command.SetFailed(
                        ReaderConfigurator.Error.NetworkError,
                        translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                    )
                )
            } else if (old.userInfo == null) {
                reader.command(
                    ReaderConfigurator.Command.SetFailed(
                        ReaderConfigurator.Error.AuthRequired,
                        translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                    )
                )
            } else {

                // In this branch old.userInfo is smart-cast to non-null, so its currency name can
                // be read directly.
                val configurationRequest = ConfigRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                    .serial(readerState.info.serial)
                    .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                    .protocolState("RESPONSE_FROM_READER")
                    .responses(readerState.results)
                    .currency(old.userInfo.currency.name)
                    .context(readerState.context)

                // The URL comes from the reader model, while the network client comes from the
                // context created when the session began.
                val url = readerState.info.model.configurationUrl()
                sendRequest(
                    url,
                    readerState.configurationContext,
                    old.session,
                    readerState.info,
                    configurationRequest.build()
                )
            }

            return old
        }

        // Decides how a started reader gets configured: reuse the stored result, replay stored
        // commands, or ask the backend.
        private fun reduce(
            old: State,
            readerState: ReaderConfigurator.State.Started
        ): State {
            // All three routes need the user id and hash, so a missing user fails at once with
            // AuthRequired.
            val userInfo = old.userInfo ?: run {
                reader.command(
                    ReaderConfigurator.Command.SetFailed(
                        ReaderConfigurator.Error.AuthRequired,
                        translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                    )
                )
                return old
            }

            // 22 is the stored configuration version
            val configuration = storage.get(tag, userInfo.id, userInfo.infoHash, 22)

            // Stored configuration is reused only when it exists, the model allows skipping, and
            // it is up to date for the current wall time and reader software; any failed condition
            // forces a fresh exchange.
            if (configuration == null
                || !readerState.info.model.canSkipConfiguration
                || !configuration.isUpToDate(
                    platform.clock.currentWallTime,
                    readerState.info.software
                )
            ) {

                // While offline this fails with NetworkError even when stored CONFIGURATION
                // commands could be replayed.
                if (old is State.HasNoInternetConnection) {
                    reader.command(
                        ReaderConfigurator.Command.SetFailed(
                            ReaderConfigurator.Error.NetworkError,
                            translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_network_error
                            )
                        )
                    )
                } else {
                    // configuration may still be null here, which is why the lookups are chained
                    // with safe calls.
                    val command = configuration?.namedCommands?.get("CONFIGURATION")
                    val context = command?.context

                    // A missing CONFIGURATION command or a missing context both start a backend
                    // exchange from READY_TO_ISSUE_COMMAND.
                    if (command == null || context == null) {
                        val configurationRequest =
                            ConfigRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                                .serial(readerState.info.serial)
                                .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                                .protocolState("READY_TO_ISSUE_COMMAND")

                        val url = readerState.info.model.configurationUrl()
                        sendRequest(
                            url,
                            readerState.configurationContext,
                            old.session,
                            readerState.info,
                            configurationRequest.build()
                        )
                    } else {
                        // Replays the stored command list with its context on the reader, with no
                        // backend request.
                        reader.command(ReaderConfigurator.Command.Batch(command.commands, context))
                    }
                }
            } else {
                // Reached only when all three reuse conditions passed, so configuration is
                // non-null.
                Log.readerConfigurator.d("Configuration is up to date. Skip backend request")
                reader.command(ReaderConfigurator.Command.SetDone(configuration))
            }

            return old
        }

        // Posts the request through the session's network client; the callback captures the
        // session and reader info as they were at send time.
        private fun sendRequest(
            url: String,
            configurationContext: ReaderConfigurator.ConfigurationContext,
            session: Long,
            readerInfo: CardReaderInfo,
            request: String
        ) {
            configurationContext.networkClient.request(
                url,
                request,
                ConfigurationCallback(session, readerInfo)
            )

            // Logged after the request call, so the log line follows the hand-off to the client.
            Log.readerConfigurator.d("App -> Backend $request")
        }

        // Opens a new session: its stamp is the boot-clock time, and a network client from
        // network.planet() travels to the reader inside the Start context.
        private fun reduce(
            old: State,
            reader: ReaderState.NotConfigured
        ): State {
            val now = platform.clock.timeSinceBoot
            val networkClient = network.planet()
            // The parameter named reader shadows the field, so this.reader is needed to reach the
            // reader object.
            this.reader.command(
                ReaderConfigurator.Command.Start(
                    translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_display_reading_card
                    ),
                    ReaderConfigurator.ConfigurationContext(now, networkClient)
                )
            )

            // Connectivity and user info carry over; only the session changes. Example: a start at
            // 4200 ms since boot sets session to 4200.
            return when (old) {
                is State.HasNoInternetConnection -> State.HasNoInternetConnection(old.userInfo, now)
                is State.HasInternetConnection -> State.HasInternetConnection(old.userInfo, now)
            }
        }

        // Ends the session so later callbacks fail the session check in ConfigurationCallback.
        private fun cleanupSession(old: State): State {
            // Already idle: the same instance is returned instead of a copy.
            if (old.session == 0L) {
                return old
            }

            return when (old) {
                is State.HasInternetConnection -> State.HasInternetConnection(old.userInfo, 0L)
                is State.HasNoInternetConnection -> State.HasNoInternetConnection(old.userInfo, 0L)
            }
        }

        // Checks the answer in order: HTTP success, non-empty body, parsed status 200, payload
        // present, then protocol state. Each failed check sends its own SetFailed error and
        // returns, so at most one command reaches the reader.
        private fun processResponse(readerInfo: CardReaderInfo, response: NetworkClient.Response) {
            try {
                if (!response.isSuccessful) {
                    // Only the HTTP code is logged; the reader receives a BackendError.
                    Log.readerConfigurator.d("App <- Backend http code: ${response.code}")

                    reader.command(
                        ReaderConfigurator.Command.SetFailed(
                            ReaderConfigurator.Error.BackendError,
                            translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                        )
                    )

                    return
                }

                // Reading the body may throw IOException, which the catch below turns into
                // NetworkError.
                val body = response.body()
                Log.readerConfigurator.d("App <- Backend $body")
                if (body == null || body.isEmpty()) {
                    reader.command(
                        ReaderConfigurator.Command.SetFailed(
                            ReaderConfigurator.Error.EmptyResponse,
                            translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                        )
                    )
                    return
                }

                val parsedResponse = responseParser.parse(body)
                // This status comes from the parsed body, apart from the HTTP code. Example: HTTP
                // 200 carrying status 503 fails and invalidates the URL; status 404 fails without
                // invalidating it.
                if (parsedResponse.status != 200) {

                    reader.command(
                        ReaderConfigurator.Command.SetFailed(
                            ReaderConfigurator.Error.BackendError,
                            translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                        )
                    )

                    // We sure that failure was on backend side and need to fetch new URL
                    if (parsedResponse.status in 500..599) {
                        response.invalidateUrl()
                    }

                    return
                }

                // A 200 status with no payload is reported as EmptyPayload rather than parsed.
                if (!parsedResponse.hasPayload) {
                    reader.command(
                        ReaderConfigurator.Command.SetFailed(
                            ReaderConfigurator.Error.EmptyPayload,
                            translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                        )
                    )
                    return
                }

                // The payload state names the next protocol step; only ISSUE_READER_COMMAND and
                // COMMUNICATION_FINISHED are handled.
                val configPayload = parsedResponse.payload(ConfigPayloadParser())
                Log.readerConfigurator.d("Processing new protocol state: ${configPayload.state}")
                when (configPayload.state) {
                    "ISSUE_READER_COMMAND" -> {
                        // Commands without a context cannot be batched, so a null context fails
                        // with EmptyContext.
                        val context = configPayload.context

                        if (context == null) {
                            reader.command(
                                ReaderConfigurator.Command.SetFailed(
                                    ReaderConfigurator.Error.EmptyContext,
                                    translations.translate(
                                        Translations.LocaleSource.Account,
                                        R.string.reader_configuration_failed
                                    )
                                )
                            )
                        } else {
                            // Sends the backend's commands for the reader to run; its results come
                            // back through the Batch and BatchResult reduces.
                            reader.command(ReaderConfigurator.Command.Batch(configPayload.commands, context))
                        }
                    }
                    "COMMUNICATION_FINISHED" -> {
                        // Validation uses the reader info captured when the request was sent, not
                        // whatever reader info is current.
                        val configurationValidator = configurationValidatorFactory(readerInfo)
                        if (configurationValidator.isValid(configPayload)) {
                            // When the reader then reports CommunicationFinished, its reduce
                            // builds and stores the configuration from its namedCommands,
                            // softwareUpdate and pinByPassSupport.
                            reader.command(
                                ReaderConfigurator.Command.FinishCommunication(
                                    configPayload.namedCommands,
                                    configPayload.softwareUpdate,
                                    configPayload.pinByPassSupport
                                )
                            )
                        } else {
                            Log.readerConfigurator.e("Configuration response payload is not valid")
                            reader.command(
                                ReaderConfigurator.Command.SetFailed(
                                    ReaderConfigurator.Error.InvalidConfiguration,
                                    translations.translate(
                                        Translations.LocaleSource.Account,
                                        R.string.reader_configuration_failed
                                    )
                                )
                            )
                        }
                    }
                    else -> {
                        // Any other protocol state, including a null one, ends the exchange with
                        // UnsupportedConversation.
                        Log.readerConfigurator.e("Unsupported conversation ${configPayload.state}")
                        reader.command(
                            ReaderConfigurator.Command.SetFailed(
                                ReaderConfigurator.Error.UnsupportedConversation,
                                translations.translate(
                                    Translations.LocaleSource.Account,
                                    R.string.reader_configuration_failed
                                )
                            )
                        )
                    }
                }
            } catch (e: IOException) {
                // Only IOException is caught; other exceptions from parsing leave this method.
                Log.readerConfigurator.e("Response processing failed", e)
                reader.command(
                    ReaderConfigurator.Command.SetFailed(
                        ReaderConfigurator.Error.NetworkError,
                        translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_network_error
                        )
                    )
                )
            }
        }

        // Subscribes the three observers with delivery on the given events loop; unregister must
        // remove the same three.
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            userConfig.addObserver(userConfigObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        // Removes the same three observer instances that register added.
        fun unregister() {
            network.state.removeObserver(networkObserver)
            userConfig.removeObserver(userConfigObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        // Ties a response to the session it was sent in. Example: a request sent in session 4200
        // is ignored if the reader has since left the exchange (session 0) or restarted (session
        // 9100).
        inner class ConfigurationCallback(
            private val session: Long,
            private val readerInfo: CardReaderInfo
        ) :
            NetworkClient.Callback {
            /**
             * The session check runs inside state.update so it sees the current state; the state
             * is returned unchanged.
             */
            override fun onFailure(e: IOException) {
                Log.readerConfigurator.e("Request failed", e)

                state.update { current ->
                    if (session == current.session) {
                        reader.command(
                            ReaderConfigurator.Command.SetFailed(
                                ReaderConfigurator.Error.NetworkError,
                                translations.translate(
                                    Translations.LocaleSource.Account,
                                    R.string.reader_configuration_network_error
                                )
                            )
                        )
                    }

                    current
                }
            }

            /**
             * processResponse runs inside the update only for a matching session, and the state is
             * returned unchanged either way.
             */
            override fun onResponse(response: NetworkClient.Response) {
                state.update { current ->
                    if (session == current.session) {
                        processResponse(readerInfo, response)
                    }

                    return@update current
                }
            }
        }
    }
}
