/*
 * Listens to each registered card reader and, when the reader asks for transaction authorization,
 * either fails the transaction locally or sends the reader's responses to the backend and turns
 * the reply into a reader command. ReaderTransactionAuthorizer keeps one ReaderStateObserver per
 * tag. Each observer folds network and login changes into its own State and reacts to reader
 * states using that State. Required states lead to sendRequest, whose ResponseCallback answers
 * with Failed or Batch, and Batch states then step through the server's commands one at a time.
 * Events flow only after register, and forget unsubscribes the observer again.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.info
import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.payment.network.toTransactionCommandsPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID

internal class ReaderTransactionAuthorizer(
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val eventsLoop: EventsLoop

) : ReaderStateManager {

    /**
     * Keyed by tag and guarded by synchronized(this) in register and forget, so a tag maps to at
     * most one observer.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock but unregistered outside it; an unknown tag yields
        // null, and the safe call then does nothing.
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A duplicate tag is rejected rather than replacing the entry, since a replaced
            // observer would stay subscribed with nothing left to unregister it.
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // The observer is stored while the lock is held, but its listeners are attached by
            // register(eventsLoop) only after the lock is released.
            ReaderStateObserver(
                    tag,
                    reader,
                    network,
                    appInfo,
                    platform,
                    locationInfo,
                    authState,
                    translations).also { observers[tag] = it }
        }.register(eventsLoop)
    }

    /**
     * Combines three observed streams into one State per reader; all three observers are
     * subscribed with the EventsLoop passed to register.
     */
    class ReaderStateObserver(
            tag: String,
            private val reader: Reader,
            private val network: Network,
            private val appInfo: AppInfo,
            private val platform: Platform,
            private val locationInfo: LocationInfo,
            private val authState: com.zalsavel.android.commons.state.State<AuthState>,
            private val translations: Translations,
            private val responseParser: ResponseParser = ResponseParser.create()
    ) {
        private val logger = Log.readerTransactionAuthorizer.get(tag)

        /**
         * Only the network observer changes which subclass is held, and only the auth observer
         * changes isAuthorized.
         */
        sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Reader states other than Required and Batch leave State untouched; the reduce calls run
         * inside state.update for their effect on the reader and return the same State.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                state.update {
                    when (readerState) {
                        is TransactionAuthorizerState.Required -> it.reduce(readerState)
                        is TransactionAuthorizerState.Batch -> it.reduce(readerState)
                        else -> it
                    }
                }
            }
        }

        /**
         * When offline, the transaction fails with NetworkError before login is even checked; when
         * online but logged out, it fails with AuthRequired; otherwise the request goes to the
         * backend. State itself never changes here.
         */
        private fun State.reduce(readerState: TransactionAuthorizerState.Required): State {
            return when (this) {
                is State.HasNoInternetConnection -> {
                    val reason = TransactionFailureReason.NetworkError(translations)
                    reader.command(TransactionAuthorizerReaderCommand.Failed(readerState.transaction.id, reason))
                    this
                }
                else -> {
                    if (!isAuthorized) {
                        val reason = TransactionFailureReason.AuthRequired(translations)
                        reader.command(TransactionAuthorizerReaderCommand.Failed(readerState.transaction.id, reason))
                    } else {
                        sendRequest(readerState.info, readerState.response,
                                readerState.transaction,
                                readerState.transactionConfig)
                    }
                    this
                }
            }
        }

        // Runs the next pending command of the batch, or reports the batch as done
        private fun State.reduce(readerState: TransactionAuthorizerState.Batch): State {
            // Each result stands for a finished command, so results.size is the next command's
            // index. With 3 commands and 1 result, commands[1] runs, and at 3 results BatchDone is
            // sent.
            val index = readerState.results.size
            if (index < readerState.commands.size) {
                reader.command(
                        TransactionAuthorizerReaderCommand.RunCommand(
                                readerState.transaction.id,
                                readerState.commands[index].builder()
                        )
                )
            } else {
                reader.command(
                        TransactionAuthorizerReaderCommand.BatchDone(readerState.transaction.id)
                )
            }
            return this
        }

        /**
         * Unknown is handled like Disconnected, so Required states are failed as network errors
         * until a Connected state arrives; the login flag is carried over unchanged.
         */
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                state.update {
                    when (networkState) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(
                                it.isAuthorized
                        )
                        is Network.State.Connected -> State.HasInternetConnection(
                                it.isAuthorized
                        )
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(authState: AuthState) {
                // Only LOGGED_IN counts as authorized; any other AuthState clears the flag.
                val isAuthorized = authState == AuthState.LOGGED_IN
                state.update {
                    // The same instance is returned when nothing changed; otherwise the current
                    // connectivity subclass is kept with the new flag.
                    if (isAuthorized != it.isAuthorized) {
                        when (it) {
                            is State.HasNoInternetConnection -> State.HasNoInternetConnection(isAuthorized)
                            is State.HasInternetConnection -> State.HasInternetConnection(isAuthorized)
                        }
                    } else it
                }
            }

        }

        /**
         * Starts as online and logged out, so a Required state that arrives before any auth update
         * fails with AuthRequired rather than NetworkError.
         */
        val state = MutableState.create<State>(State.HasInternetConnection(false))

        /**
         * The observers are held as fields because unregister must pass the same instances for
         * removal.
         */
        fun register(eventsLoop: EventsLoop) {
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
         * Builds the request from app, platform, last known location, reader identifier and
         * transaction data, with protocol state RESPONSE_FROM_READER. It is posted through the
         * transaction config's own network client, and ResponseCallback handles the reply.
         */
        private fun sendRequest(
                readerInfo: CardReaderInfo,
                response: List<ByteArray>,
                transactionInfo: TransactionInfo,
                config: TransactionConfig
        ) {
            val request = TransactionRequest.create(
                    appInfo,
                    platform.info,
                    locationInfo.lastKnown
            ).amount(
                    transactionInfo.amount
            ).reference(
                    transactionInfo.reference
            ).currency(
                    transactionInfo.currency
            ).identifier(
                    readerInfo.model.identifier(readerInfo.capabilities)
            ).localId(
                    transactionInfo.id
            ).context(
                    config.context
            ).responses(
                    response
            ).descriptors(
                    config.descriptors
            ).protocolState(
                    "RESPONSE_FROM_READER"
            )

            // Installments and gratuity are optional; a gratuity is sent only when it is a
            // GratuityInfo.Value.
            transactionInfo.installmentOption?.let { request.installments(it.installments, it.cardType) }
            (transactionInfo.gratuity as? GratuityInfo.Value)?.let { request.gratuityAmount(it.amount) }

            val data = request.build()
            logger.d("App -> Backend $data")

            // isCanceled is read once here, so a cancel made while the request is in flight does
            // not change how this reply is reported.
            val callback = ResponseCallback(
                    logger,
                    reader,
                    transactionInfo.id,
                    config,
                    transactionInfo.isCanceled,
                    translations,
                    responseParser
            )
            // The URL depends on both the payment method and the reader model.
            config.networkClient.request(
                    config.method.paymentUrl(readerInfo.model), data, callback
            )
        }

        /**
         * Turns one backend reply into a reader command: Batch when the backend wants more reader
         * work, Failed otherwise, except for the two asserted cases, which throw instead.
         */
        class ResponseCallback(
                private val logger: Log,
                private val reader: Reader,
                private val id: UUID,
                private val config: TransactionConfig,
                private val isCanceled : Boolean,
                private val translations: Translations,
                private val responseParser: ResponseParser
        ) : NetworkClient.Callback {
            /**
             * For a canceled transaction, any local failure reason is replaced by
             * CanceledByReader.
             */
            private fun TransactionFailureReason.wrapIfCanceled()
                    : TransactionFailureReason
            {
                return if(isCanceled) TransactionFailureReason.CanceledByReader(translations) else this
            }

            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                val reason = TransactionFailureReason.NetworkError(translations).wrapIfCanceled()
                reader.command(TransactionAuthorizerReaderCommand.Failed(id,reason))
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // The HTTP code is checked before the body is read, so a failed call never
                    // reaches the parser.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        val reason = TransactionFailureReason.BackendError(translations, null).wrapIfCanceled()
                        reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                        return
                    }

                    val body = response.body()

                    logger.d("App <- Backend $body")

                    // Null and empty bodies are both reported as EmptyResponse.
                    if (body.isNullOrEmpty()) {
                        val reason = TransactionFailureReason.EmptyResponse(translations).wrapIfCanceled()
                        reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                        return
                    }

                    val message = responseParser.parse(body)

                    // This is the status inside the parsed message, separate from the HTTP code
                    // checked above. HTTP 200 carrying status 503 fails the transaction and also
                    // invalidates the URL, while status 400 only fails it.
                    if (message.status != 200) {
                        val reason = TransactionFailureReason.BackendError(translations, null).wrapIfCanceled()
                        reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))

                        if (message.status in 500..599) {
                            // Server-side failure: stop reusing this URL
                            response.invalidateUrl()
                        }

                        return
                    }

                    if (!message.hasPayload) {
                        val reason = TransactionFailureReason.EmptyPayload(translations).wrapIfCanceled()
                        reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                        return
                    }

                    val payload = message.toTransactionPayload()
                    logger.d("Processing new protocol state: ${payload.state}")

                    // Only ISSUE_READER_COMMAND continues the exchange; COMMUNICATION_FINISHED
                    // ends it, and any other state fails as UnsupportedConversation.
                    when (payload.state) {
                        "ISSUE_READER_COMMAND" -> {
                            val commandsPayload = message.toTransactionCommandsPayload()

                            // The context the backend returns is folded into a new config that
                            // travels with the Batch command.
                            val newConfig = config.mutate(commandsPayload.context)

                            // With the online PIN context a batch may hold at most one command.
                            // More than one throws before the reader gets anything, and because
                            // the catch below handles only IOException, the error leaves
                            // onResponse.
                            if (commandsPayload.context == ONLINE_PIN_CONTEXT
                                    && commandsPayload.commands.size > 1) {
                                throw AssertionError("Online pin context should have only one command")
                            }

                            reader.command(TransactionAuthorizerReaderCommand.Batch(id, commandsPayload.commands, newConfig))
                        }
                        "COMMUNICATION_FINISHED" -> {
                            // An approved result is not accepted here and throws; every other
                            // result is treated as a decline.
                            val result = payload.result
                            when (result) {
                                "TRANSACTION_APPROVED" -> throw AssertionError(
                                        "State TRANSACTION_APPROVED is not " +
                                                "supported by this state manager"
                                )
                                else -> {
                                    val error = message.toTransactionDeclinedPayload()

                                    val title = translations.translate(
                                            Translations.LocaleSource.Device,
                                            error.title
                                    )

                                    val description = translations.translate(
                                            Translations.LocaleSource.Device,
                                            error.description
                                    )

                                    // A canceled transaction reports CanceledByBackend but keeps
                                    // the backend's translated texts and result code.
                                    val reason = if(isCanceled) {
                                        TransactionFailureReason.CanceledByBackend(title, description, payload.result)
                                    } else{
                                        TransactionFailureReason.BackendError(title, description, payload.result)
                                    }

                                    reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                                }
                            }
                        }
                        else -> {
                            val reason = TransactionFailureReason.UnsupportedConversation(translations).wrapIfCanceled()
                            reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                        }
                    }
                } catch (e: IOException) {
                    // Only an IOException raised while reading or parsing lands here; it is
                    // reported like a transport failure.
                    logger.e("Response processing failed", e)
                    val reason = TransactionFailureReason.NetworkError(translations).wrapIfCanceled()
                    reader.command(TransactionAuthorizerReaderCommand.Failed(id, reason))
                }
            }
        }
    }
}
