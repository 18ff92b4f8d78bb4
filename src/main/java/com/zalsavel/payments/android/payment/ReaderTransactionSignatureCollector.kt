/*
 * Collects card-reader transaction signatures and sends them to the backend, one observer per
 * registered reader tag. Each ReaderStateObserver merges network connectivity and login state into
 * a small State value, and watches the reader's state for signature collection events. When
 * collection starts, a three-minute timeout is scheduled. When a signature is collected, the
 * transaction is either failed locally or posted, and the reply becomes an Approved or Failed
 * reader command. All observer callbacks run on the shared EventsLoop; forget must be called
 * before the same tag can be registered again.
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
import com.zalsavel.payments.android.payment.network.SignatureRequest
import com.zalsavel.payments.android.payment.network.toSignaturePayload
import com.zalsavel.payments.android.payment.network.updateCardPaymentUUID
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class ReaderTransactionSignatureCollector(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Observers keyed by reader tag; every read and write happens inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // Only the map removal is locked; unregister runs outside the lock. An unknown tag gives
        // null, so nothing is unregistered.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    /**
     * Registering a tag that is already present throws AssertionError. The new observer is stored
     * under the lock, but its register() call, which attaches it to the state sources, runs after
     * the lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) =
        synchronized(this) {
            val prev = observers[tag]
            if (prev != null) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(
                tag,
                reader,
                network,
                appInfo,
                platform,
                locationInfo,
                authState,
                translations,
                eventsLoop
            ).also {
                observers[tag] = it
            }
        }.register()

    internal class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {
        private val logger = Log.readerSignatureCollector.get(tag)
        // Starts as connected and not authorized until the network and auth observers report
        // otherwise.
        private val state = MutableState.create<State>(State.HasInternetConnection(false))

        private val readerStateObserver: StateObserver<ReaderState> =
            StateObserver {
                // Only the three collector states are reduced; any other reader state leaves the
                // value as is. Each reduce returns its receiver, so these calls act only through
                // side effects and never change the stored State.
                state.update { prevState ->
                    when (it) {
                        is TransactionSignatureCollectorState.Collecting -> prevState.reduce(it)
                        is TransactionSignatureCollectorState.Collected -> prevState.reduce(it)
                        is TransactionSignatureCollectorState.Canceled -> prevState.reduce(it)
                        else -> prevState
                    }
                }
            }

        private val networkObserver: StateObserver<Network.State> =
            StateObserver {
                // Unknown connectivity counts as no connection; the authorization flag is carried
                // over from the previous value.
                state.update { prevState ->
                    when (it) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(prevState.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(prevState.isAuthorized)
                    }
                }
            }

        private val authStateObserver: StateObserver<AuthState> =
            StateObserver {
                // Authorization is true only for LOGGED_IN; every other AuthState counts as logged
                // out.
                val authorized = it == AuthState.LOGGED_IN
                state.update { prevState ->
                    when {
                        // A new value is built only when authorization changes, and it keeps the
                        // previous connectivity variant.
                        prevState.isAuthorized != authorized -> when (prevState) {
                            is State.HasNoInternetConnection -> State.HasNoInternetConnection(authorized)
                            is State.HasInternetConnection -> State.HasInternetConnection(authorized)
                        }
                        else -> prevState
                    }
                }
            }

        // All three observers are delivered on eventsLoop, so the reducers and the timeout
        // callback run on the same loop.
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

        private fun State.reduce(state: TransactionSignatureCollectorState.Collecting): State {
            // The key joins prefix, reader tag and transaction id, for example
            // "signature_timeout_" + "r1" + id. Collected and Canceled rebuild the same key to
            // cancel it, and two readers never share a key.
            val timeoutTag = TAG_PREFIX + tag + state.transaction.id.toString()
            // If no Collected or Canceled arrives within INTERVAL_M minutes, the transaction is
            // failed with SignatureTimeout.
            eventsLoop.schedule(timeoutTag, INTERVAL_M, TimeUnit.MINUTES) {
                reader.command(
                    TransactionSignatureCollectorReaderCommand.Failed(
                        state.transaction.id,
                        TransactionFailureReason.SignatureTimeout(translations)
                    )
                )
            }
            return this
        }

        private fun State.reduce(state: TransactionSignatureCollectorState.Collected): State {
            // The timeout is cancelled before anything else, so it cannot fire after a result has
            // been handled.
            eventsLoop.cancel(TAG_PREFIX + tag + state.transaction.id.toString())
            // Checks run in order: detached first, then connectivity, then login. A reader that is
            // both offline and logged out therefore gets NetworkError, not AuthRequired.
            when {
                // Do not handle if detached from reader
                state.isDetachedFromReader -> {}
                // Do not send request if there is no network connection
                (this is State.HasNoInternetConnection) -> {
                    reader.command(
                        TransactionSignatureCollectorReaderCommand.Failed(
                            state.transaction.id,
                            TransactionFailureReason.NetworkError(translations)
                        )
                    )
                }
                // Do not send request if not logged in
                !isAuthorized -> {
                    reader.command(
                        TransactionSignatureCollectorReaderCommand.Failed(
                            state.transaction.id,
                            TransactionFailureReason.AuthRequired(translations)
                        )
                    )
                }
                else -> sendRequest(
                    state.info,
                    state.signature,
                    state.transaction,
                    state.transactionConfig,
                    state.payload
                )
            }

            return this
        }

        // Cancelling also clears the pending timeout, then reports SignatureCanceled to the
        // reader.
        private fun State.reduce(state: TransactionSignatureCollectorState.Canceled): State {
            eventsLoop.cancel(TAG_PREFIX + tag + state.transaction.id.toString())
            reader.command(
                TransactionSignatureCollectorReaderCommand.Failed(
                    state.transaction.id,
                    TransactionFailureReason.SignatureCanceled(translations)
                )
            )
            return this
        }

        private fun sendRequest(
            readerInfo: CardReaderInfo,
            signature: Signature,
            transactionInfo: TransactionInfo,
            transactionConfig: TransactionConfig,
            payload: TransactionApprovedPayload
        ) {
            // The request carries the transaction reference and local id, the signature, a reader
            // identifier built from model and capabilities, and the fixed protocol state.
            val request = SignatureRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .reference(transactionInfo.reference)
                .localId(transactionInfo.id)
                .signature(signature)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .protocolState(PROTOCOL_STATE)
                .build()
            logger.d("App -> Backend $request")

            // The client comes from the transaction's config. The URL comes from signatureUrl,
            // which throws for unsupported models inside this reader-state callback.
            transactionConfig.networkClient.request(
                readerInfo.model.signatureUrl,
                request,
                ResponseCallback(
                    transactionInfo.id,
                    logger,
                    reader,
                    responseParser,
                    translations,
                    payload
                )
            )
        }

        // Maps each outcome of the signature request to exactly one command on the reader. It
        // keeps the id and base payload, so the result can be matched to its transaction.
        internal class ResponseCallback(
            private val id: UUID,
            private val logger: Log,
            private val reader: Reader,
            private val responseParser: ResponseParser,
            private val translations: Translations,
            private val basePayload: TransactionApprovedPayload
        ) : NetworkClient.Callback {
            /**
             * Transport failures are reported as NetworkError.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                reader.command(
                    TransactionSignatureCollectorReaderCommand.Failed(
                        id,
                        TransactionFailureReason.NetworkError(translations)
                    )
                )
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // A non-success HTTP code is reported as BackendError with no further detail,
                    // before the body is read.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        reader.command(
                            TransactionSignatureCollectorReaderCommand.Failed(
                                id,
                                TransactionFailureReason.BackendError(translations, null)
                            )
                        )
                        return
                    }

                    val body = response.body()
                    logger.d("App <- Backend $body")
                    // Both a null and an empty body count as EmptyResponse.
                    if (body.isNullOrEmpty()) {
                        reader.command(
                            TransactionSignatureCollectorReaderCommand.Failed(
                                id,
                                TransactionFailureReason.EmptyResponse(translations)
                            )
                        )
                        return
                    }

                    val parsedResponse = responseParser.parse(body)
                    // The status here comes from the parsed body, not the HTTP code. For example,
                    // HTTP 200 with a body status of 503 fails with BackendError and then
                    // invalidates the URL. A body status of 404 fails but keeps the URL.
                    if (parsedResponse.status != 200) {
                        reader.command(
                            TransactionSignatureCollectorReaderCommand.Failed(
                                id,
                                TransactionFailureReason.BackendError(translations, null)
                            )
                        )

                        // Server side errors invalidate the URL used for the request
                        if (parsedResponse.status in 500..599) {
                            response.invalidateUrl()
                        }
                        return
                    }

                    // A 200 status without a payload fails with EmptyPayload.
                    if (!parsedResponse.hasPayload) {
                        reader.command(
                            TransactionSignatureCollectorReaderCommand.Failed(
                                id,
                                TransactionFailureReason.EmptyPayload(translations)
                            )
                        )
                        return
                    }

                    val signaturePayload = parsedResponse.toSignaturePayload()
                    // The approved payload is the one captured at collection time, updated with
                    // the card payment UUID returned by the backend.
                    val payload = basePayload.updateCardPaymentUUID(signaturePayload.cardPaymentUUID)
                    reader.command(TransactionReaderCommands.Approved(id, payload))
                } catch (e: IOException) {
                    logger.e("Response processing failed", e)
                    reader.command(
                        TransactionSignatureCollectorReaderCommand.Failed(
                            id,
                            TransactionFailureReason.NetworkError(translations)
                        )
                    )
                }
            }
        }

        // Two variants encode connectivity, and each carries the login flag, so either fact can
        // change without losing the other.
        internal sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }
    }
}

/**
 * The three Datecs models share one signature path; any other model throws AssertionError.
 */
internal val ReaderModel.signatureUrl: String
    get() {
        return when (this) {
            ReaderModel.DatecsV1,
            ReaderModel.DatecsV2,
            ReaderModel.DatecsTouchV1 -> DATECS_SIGNATURE_URL
            else -> throw AssertionError("Not supported model $this")
        }
    }

private const val PROTOCOL_STATE = "READY_TO_ISSUE_COMMAND"
private const val TAG_PREFIX = "signature_timeout_"
/**
 * Signature timeout, in minutes, used with TimeUnit.MINUTES.
 */
private const val INTERVAL_M = 3L
private const val DATECS_SIGNATURE_URL = "datecs/signature"

/**
 * Created on first use and then shared by every caller of Log.readerSignatureCollector.
 */
private val readerSignatureCollectorDelegate by lazy { Log.transaction.get("ReaderSignatureCollector") }

internal val Log.Companion.readerSignatureCollector: Log
    get() = readerSignatureCollectorDelegate
