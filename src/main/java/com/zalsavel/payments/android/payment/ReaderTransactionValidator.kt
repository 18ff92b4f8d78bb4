package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.info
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
import com.zalsavel.payments.android.payment.network.SignatureRequest
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.payment.network.toSignaturePayload
import com.zalsavel.payments.android.payment.network.toTransactionApprovedPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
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

class ReaderTransactionValidator(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val profile: com.zalsavel.android.commons.state.State<UserConfig>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")

            ReaderStateObserver(
                tag,
                reader,
                network,
                appInfo,
                platform,
                locationInfo,
                profile,
                translations
            ).also {
                observers[tag] = it
            }
        }

        observer.register(eventsLoop)
    }

    internal class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val profile: com.zalsavel.android.commons.state.State<UserConfig>,
        private val translations: Translations,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {
        private val logger = Log.readerTransactionValidator.get(tag)

        private val networkObserver = StateObserver<Network.State> { networkState ->
            state.update {
                when (networkState) {
                    is Network.State.Unknown, is Network.State.Disconnected ->
                        State.HasNoInternetConnection(it.profile)
                    is Network.State.Connected ->
                        State.HasInternetConnection(it.profile)
                }
            }
        }

        private val profileObserver = StateObserver<UserConfig> { config ->
            state.update {
                when (it) {
                    is State.HasInternetConnection -> State.HasInternetConnection(config)
                    is State.HasNoInternetConnection -> State.HasNoInternetConnection(config)
                }
            }
        }

        private val readerStateObserver = StateObserver<ReaderState> {
            state.update { rs ->
                when (it) {
                    is TransactionValidatorState.Validating -> reduce(rs, it)
                    is TransactionValidatorState.Validated -> reduce(rs, it)
                    else -> rs
                }
            }
        }

        internal val state = MutableState.create<State>(State.HasInternetConnection(null))

        private fun sendRequest(
            readerInfo: CardReaderInfo,
            response: List<ByteArray>,
            transactionInfo: TransactionInfo,
            config: TransactionConfig
        ) {
            val request = TransactionRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .amount(transactionInfo.amount)
                .reference(transactionInfo.reference)
                .localId(transactionInfo.id)
                .currency(transactionInfo.currency)
                .context(config.context)
                .responses(response)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .descriptors(config.descriptors)
                .protocolState("RESPONSE_FROM_READER")

            transactionInfo.installmentOption?.let {
                request.installments(it.installments, it.cardType)
            }

            (transactionInfo.gratuity as? GratuityInfo.Value)?.let {
                request.gratuityAmount(it.amount)
            }

            config.networkClient.request(
                config.method.paymentUrl(readerInfo.model),
                request.build().also {
                    logger.d("App -> Backend $it")
                },
                ResponseCallback(logger, reader, transactionInfo, translations, responseParser)
            )
        }

        private fun sendPermissiveSignatureRequest(
            readerInfo: CardReaderInfo,
            transactionInfo: TransactionInfo,
            transactionConfig: TransactionConfig,
            payload: TransactionApprovedPayload
        ) {
            val payloadRequest = SignatureRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .reference(transactionInfo.reference)
                .localId(transactionInfo.id)
                .skipSignature()
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .protocolState("READY_TO_ISSUE_COMMAND")
                .build()

            logger.d("App -> Backend $payloadRequest")

            transactionConfig.networkClient.request(
                readerInfo.model.signatureUrl,
                payloadRequest,
                PermissiveSignatureResponseCallback(transactionInfo.id, logger, reader, responseParser, translations, payload)
            )
        }

        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            profile.addObserver(profileObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            profile.removeObserver(profileObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        private fun reduce(current: State, readerState: TransactionValidatorState.Validating): State {
            if (readerState.isDetachedFromReader) {
                return current
            }

            if (current is State.HasNoInternetConnection) {
                val reason = if (readerState.transaction.isCanceled) {
                    TransactionFailureReason.CanceledByReader(translations)
                } else {
                    TransactionFailureReason.NetworkError(translations)
                }

                reader.command(TransactionValidatorStateReaderCommand.Failed(readerState.transaction.id, reason))

                return current
            }

            if (current.profile == null) {
                val reason = if (readerState.transaction.isCanceled) {
                    TransactionFailureReason.CanceledByReader(translations)
                } else {
                    TransactionFailureReason.AuthRequired(translations)
                }
                reader.command(TransactionValidatorStateReaderCommand.Failed(readerState.transaction.id, reason))

                return current
            }

            sendRequest(
                readerState.info,
                readerState.response,
                readerState.transaction,
                readerState.transactionConfig
            )

            return current
        }

        private fun reduce(current: State, readerState: TransactionValidatorState.Validated): State {
            if (readerState.payload.signatureRequired) {
                if (current.profile == null) {
                    reader.command(TransactionValidatorStateReaderCommand.Failed(
                        readerState.transaction.id,
                        TransactionFailureReason.AuthRequired(translations)
                    ))
                } else {
                    if (readerState.isDetachedFromReader) {
                        reader.command(TransactionValidatorStateReaderCommand.Failed(
                            readerState.transaction.id,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        ))
                    } else if (readerState.payload.signaturePermissive) {
                        sendPermissiveSignatureRequest(
                            readerState.info,
                            readerState.transaction,
                            readerState.transactionConfig,
                            readerState.payload
                        )
                    } else {
                        reader.command(
                            TransactionReaderCommands.RequireSignature(
                                readerState.transaction.id,
                                translations.translate(Translations.LocaleSource.Account, R.string.reader_display_signature),
                                MerchantInfo(current.profile.userInfo.publicName ?: ""),
                                readerState.payload
                            )
                        )
                    }
                }
            } else {
                reader.command(
                    TransactionReaderCommands.Approved(
                        readerState.transaction.id,
                        readerState.payload
                    )
                )
            }

            return current
        }

        class ResponseCallback(
            private val logger: Log,
            private val reader: Reader,
            private val transaction: TransactionInfo,
            private val translations: Translations,
            private val responseParser: ResponseParser
        ) : NetworkClient.Callback {

            private fun failureReason(original: TransactionFailureReason) = if (transaction.isCanceled) {
                TransactionFailureReason.CanceledByReader(translations)
            } else {
                original
            }

            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)

                reader.command(
                    TransactionValidatorStateReaderCommand.Failed(
                        transaction.id,
                        failureReason(TransactionFailureReason.NetworkError(translations))
                    )
                )
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")

                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                transaction.id,
                                failureReason(TransactionFailureReason.BackendError(translations, null))
                            )
                        )

                        return
                    }

                    val payload = response.body()

                    logger.d("App <- Backend $payload")

                    if (payload.isNullOrEmpty()) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                transaction.id,
                                failureReason(TransactionFailureReason.EmptyResponse(translations))
                            )
                        )

                        return
                    }

                    val parsedResponse = responseParser.parse(payload)

                    if (parsedResponse.status != 200) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                transaction.id,
                                failureReason(TransactionFailureReason.BackendError(translations, null))
                            )
                        )

                        if (parsedResponse.status in 500..599) {
                            response.invalidateUrl()
                        }

                        return
                    }

                    if (!parsedResponse.hasPayload) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                transaction.id,
                                failureReason(TransactionFailureReason.EmptyPayload(translations))
                            )
                        )

                        return
                    }

                    val transactionPayload = parsedResponse.toTransactionPayload()

                    logger.d("Processing new protocol state: ${transactionPayload.state}")

                    when (transactionPayload.state) {
                        "ISSUE_READER_COMMAND" -> {
                            throw AssertionError("State ${transactionPayload.state} is not supported by this state manager")
                        }

                        "COMMUNICATION_FINISHED" -> {
                            if (transactionPayload.result == "TRANSACTION_APPROVED") {
                                val approvedPayload = parsedResponse.toTransactionApprovedPayload()
                                reader.command(
                                    TransactionValidatorStateReaderCommand.SetValidated(
                                        transaction.id,
                                        approvedPayload
                                    )
                                )
                            } else {
                                val declinedPayload = parsedResponse.toTransactionDeclinedPayload()
                                val title = translations.translate(
                                    Translations.LocaleSource.Device,
                                    declinedPayload.title
                                )
                                val description = translations.translate(
                                    Translations.LocaleSource.Device,
                                    declinedPayload.description
                                )
                                val reason = if (transaction.isCanceled) {
                                    TransactionFailureReason.CanceledByBackend(
                                        title,
                                        description,
                                        transactionPayload.result
                                    )
                                } else {
                                    TransactionFailureReason.BackendError(
                                        title,
                                        description,
                                        transactionPayload.result
                                    )
                                }

                                if (declinedPayload.result == "TRANSACTION_TIMEOUT" && transaction.restartOnTimeout) {
                                    reader.command(
                                        TransactionValidatorStateReaderCommand.Restart(transaction, reason)
                                    )
                                } else if (declinedPayload.result == "DECLINED_SCA" || declinedPayload.result == "CONTACTLESS_TOO_MANY_CONSECUTIVE_TX") {
                                    reader.command(
                                        TransactionValidatorStateReaderCommand.Restart(
                                            transaction.mutate(CardEntryStatus.ScaChallenge),
                                            reason
                                        )
                                    )
                                } else {
                                    reader.command(
                                        TransactionValidatorStateReaderCommand.Failed(
                                            transaction.id,
                                            reason
                                        )
                                    )
                                }
                            }
                        }

                        else -> reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                transaction.id,
                                failureReason(TransactionFailureReason.UnsupportedConversation(translations))
                            )
                        )
                    }
                } catch (e: IOException) {
                    logger.e("Response processing failed", e)
                    reader.command(
                        TransactionValidatorStateReaderCommand.Failed(
                            transaction.id,
                            failureReason(TransactionFailureReason.NetworkError(translations))
                        )
                    )
                }
            }
        }

        class PermissiveSignatureResponseCallback(
            private val id: UUID,
            private val logger: Log,
            private val reader: Reader,
            private val responseParser: ResponseParser,
            private val translations: Translations,
            private val basePayload: TransactionApprovedPayload
        ) : NetworkClient.Callback {
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)

                reader.command(
                    TransactionValidatorStateReaderCommand.Failed(
                        id,
                        TransactionFailureReason.NetworkError(translations)
                    )
                )
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")

                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                id,
                                TransactionFailureReason.BackendError(translations, null)
                            )
                        )

                        return
                    }

                    val payload = response.body()

                    logger.d("App <- Backend $payload")

                    if (payload.isNullOrEmpty()) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                id,
                                TransactionFailureReason.EmptyResponse(translations)
                            )
                        )

                        return
                    }

                    val parsedResponse = responseParser.parse(payload)

                    if (parsedResponse.status != 200) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                id,
                                TransactionFailureReason.BackendError(translations, null)
                            )
                        )

                        if (parsedResponse.status in 500..599) {
                            response.invalidateUrl()
                        }

                        return
                    }

                    if (!parsedResponse.hasPayload) {
                        reader.command(
                            TransactionValidatorStateReaderCommand.Failed(
                                id,
                                TransactionFailureReason.EmptyPayload(translations)
                            )
                        )

                        return
                    }

                    val signaturePayload = parsedResponse.toSignaturePayload()
                    val updatedPayload = basePayload.updateCardPaymentUUID(signaturePayload.cardPaymentUUID)

                    reader.command(
                        TransactionReaderCommands.Approved(
                            id,
                            updatedPayload
                        )
                    )
                } catch (e: IOException) {
                    logger.e("Response processing failed", e)
                    reader.command(
                        TransactionValidatorStateReaderCommand.Failed(
                            id,
                            TransactionFailureReason.NetworkError(translations)
                        )
                    )
                }
            }
        }

        sealed class State(val profile: UserConfig?) {
            class HasInternetConnection(profile: UserConfig?) : State(profile)
            class HasNoInternetConnection(profile: UserConfig?) : State(profile)
        }
    }
}
