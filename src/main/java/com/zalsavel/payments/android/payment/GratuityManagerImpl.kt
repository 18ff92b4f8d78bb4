/*
 * Runs the gratuity step of a card transaction for each registered reader, keyed by a
 * caller-chosen tag. Every registered reader gets its own observer that watches the reader's state
 * on the events loop and answers with reader commands. At transaction start it either keeps the
 * gratuity as is, asks for it in the app, or asks the card reader to capture it. A provided
 * gratuity is validated, and an error shown on screen leads to a new request three seconds later.
 * Completion cancels that pending request. The only shared state is the tag-to-observer map, which
 * is guarded by this object's lock.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.concurrent.TimeUnit

internal class GratuityManagerImpl(
    private val gratuityValidator: CardGratuityValidator,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : GratuityManager {

    /**
     * At most one observer per tag; read and written only inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock, but unregister runs after the lock is released; an
        // unknown tag gives null, so nothing happens.
        synchronized(this) { observers.remove(tag) }
            ?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (observers.contains(tag)) {
                // A duplicate tag fails fast with an AssertionError, and the existing observer
                // stays untouched.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, gratuityValidator, eventsLoop, translations).also { observers[tag] = it }
        }

        // The observer is stored under the lock but attached to the reader state outside it, so
        // the map entry exists before any state callback arrives.
        observer.register()
    }

    private class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val gratuityValidator: CardGratuityValidator,
        private val eventsLoop: EventsLoop,
        private val translations: Translations
    ) {

        /**
         * Names this reader's delayed re-request task on the events loop, so cancelling it never
         * touches another reader's task.
         */
        private val messageTaskTag: String = "GRATUITY_MANAGER_$tag"

        /**
         * Callbacks arrive on the events loop passed in register; states not matched below are
         * ignored.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {

            override fun onNext(state: ReaderState) = when (state) {
                is TransactionReaderStates.TransactionStarted -> onTransactionStarted(state)
                is GratuityManager.State.GratuityProvided -> onGratuityProvided(state)
                is GratuityManager.State.ShowingError -> onShowingError(state)
                is GratuityManager.State.CancelGratuityRequested -> onCancelGratuityRequested(state)
                is TransactionReaderStates.Completed -> onTransactionCompleted()
                else -> Unit
            }
        }

        private fun onCancelGratuityRequested(readerState: GratuityManager.State.CancelGratuityRequested) {
            reader.command(
                GratuityManager.Command.CancelGratuity(
                    readerState.transaction.id, when (val gratuity = readerState.transaction.gratuity) {
                        is GratuityInfo.Requested -> when {
                            // Only a requested in-app gratuity counts as cancelled by the reader;
                            // every other case, including a gratuity that is not Requested, is
                            // treated as cancelled by the user.
                            gratuity.inApp -> TransactionFailureReason.GratuityCanceledByReader(translations)
                            else -> TransactionFailureReason.CanceledByUser(translations)
                        }
                        else -> TransactionFailureReason.CanceledByUser(translations)
                    }
                )
            )
        }

        private fun onGratuityProvided(readerState: GratuityManager.State.GratuityProvided) {
            when {
                // Status is checked in order: Timeout and GeneralError fail the transaction,
                // Canceled depends on the request type, and any other status goes to the
                // validator.
                readerState.status == GratuityManager.GratuityStatus.Timeout -> reader.command(
                    GratuityManager.Command.Failed(readerState.transaction.id, TransactionFailureReason.GratuityTimeout(translations))
                )

                readerState.status == GratuityManager.GratuityStatus.GeneralError -> reader.command(
                    GratuityManager.Command.Failed(readerState.transaction.id, TransactionFailureReason.GratuityError(translations))
                )

                readerState.status == GratuityManager.GratuityStatus.Canceled ->
                    when (readerState.requestType) {
                        GratuityRequestType.Total -> reader.command(
                            GratuityManager.Command.Failed(
                                readerState.transaction.id,
                                TransactionFailureReason.GratuityCanceledByReader(translations)
                            )
                        )

                        // An Extra request that is cancelled continues with a gratuity of 0 and
                        // the same amount, e.g. amount 1000 stays 1000 with no tip.
                        GratuityRequestType.Extra -> reader.command(
                            GratuityManager.Command.SetGratuityValue(
                                readerState.transaction.mutate(readerState.transaction.amount, GratuityInfo.Value(0))
                            )
                        )
                    }

                else ->
                    reader.command(
                        toReaderCommand(
                            gratuityValidator.validateGratuity(readerState.transaction, readerState.gratuity),
                            readerState.transaction.paymentConfiguration.gratuityConfiguration?.style,
                            translations
                        )
                    )
            }
        }

        private fun onShowingError(readerState: GratuityManager.State.ShowingError) {
            // Cancelling first means repeated errors leave only one pending re-request.
            eventsLoop.cancel(messageTaskTag)

            val task = {
                requestGratuity(readerState.info, readerState.configuration, readerState.transaction)
            }

            // After three seconds the gratuity is requested again with the reader info,
            // configuration and transaction carried by the error state.
            eventsLoop.schedule(messageTaskTag, 3, TimeUnit.SECONDS, task)
        }

        private fun onTransactionCompleted() {
            // Stops a pending re-request from firing after the transaction has completed.
            eventsLoop.cancel(messageTaskTag)
        }

        private fun onTransactionStarted(readerState: TransactionReaderStates.TransactionStarted) {
            when (val it = readerState.transaction.gratuity) {
                // A gratuity that is not Requested is passed on unchanged. A Requested one goes
                // in-app when a gratuity configuration exists. Otherwise it goes to the card
                // reader if the reader supports gratuity, and if not it is passed on unchanged.
                !is GratuityInfo.Requested -> reader.command(GratuityManager.Command.SetGratuityValue(readerState.transaction))
                else -> {
                    val cfg = readerState.transaction.paymentConfiguration.gratuityConfiguration

                    when {
                        it.inApp && cfg != null -> reader.command(
                            GratuityManager.Command.RequestInAppGratuity(
                                readerState.transaction,
                                cfg.style,
                                cfg.maxPercentage,
                                cfg.allowCents
                            )
                        )
                        readerState.info.capabilities.hasGratuitySupport -> {
                            requestGratuity(readerState.info, readerState.configuration, readerState.transaction)
                        }

                        else -> reader.command(GratuityManager.Command.SetGratuityValue(readerState.transaction))
                    }
                }
            }
        }

        private fun requestGratuity(
            readerInfo: CardReaderInfo,
            configuration: ReaderConfiguration,
            transaction: TransactionInfo
        ) {
            // Without a configuration the gratuity is set to NotRequested; the trailing let turns
            // the command result into Unit so it can be returned.
            val cfg = transaction.paymentConfiguration.gratuityConfiguration
                ?: return reader.command(
                    GratuityManager.Command.SetGratuityValue(
                        // Without a gratuity configuration the gratuity is marked as not requested
                        transaction.mutate(transaction.amount, GratuityInfo.NotRequested)
                    )
                ).let { }

            when {
                // Compares the reader's integer software version with the configured dotted
                // minimum, e.g. minimum "1.2.3" becomes 10203.
                readerInfo.software.softwareVersionCode < toVersion(cfg.minimumVersion) ->
                    reader.command(
                        GratuityManager.Command.Failed(transaction.id, TransactionFailureReason.OutdatedSoftware(translations))
                    )

                else -> configuration
                    .namedCommands["CAPTURE_GRATUITY"]
                    ?.commands
                    ?.firstOrNull()
                    ?.let { command ->
                        command.builder().apply {
                            // The builder from the first command of the CAPTURE_GRATUITY group is
                            // filled in place. If that group or its first command is missing, the
                            // transaction fails with NoCaptureGratuityCommand.
                            param("TIMEOUT", 180)
                            param("AMOUNT", NumericSequence.of(transaction.amount))
                        }
                    }
                    ?.let { builder ->
                        reader.command(
                            GratuityManager.Command.RequestGratuity(
                                transaction,
                                cfg.style,
                                cfg.maxPercentage,
                                cfg.allowCents,
                                builder
                            )
                        )
                    } ?: reader.command(
                    GratuityManager.Command.Failed(transaction.id, TransactionFailureReason.NoCaptureGratuityCommand(translations))
                )
            }
        }

        /**
         * Valid and Skipped both set the transaction the validator returned. TooLow and TooHigh
         * show an error for the old transaction's id, with a title in the account locale. Error
         * fails the transaction.
         */
        private fun toReaderCommand(
            result: CardGratuityValidator.Result,
            gratuityRequestType: GratuityRequestType?,
            translations: Translations
        ): GratuityManager.Command = when (result) {
            is CardGratuityValidator.Result.Valid ->
                GratuityManager.Command.SetGratuityValue(result.new)

            is CardGratuityValidator.Result.Skipped ->
                GratuityManager.Command.SetGratuityValue(result.new)

            is CardGratuityValidator.Result.TooLow -> GratuityManager.Command.ShowErrorMessage(
                result.old.id,
                translations.translate(Translations.LocaleSource.Account, R.string.gratuity_under_limit_title),
                GratuityValueError.TooLow(translations, result.gratuity)
            )

            is CardGratuityValidator.Result.TooHigh -> GratuityManager.Command.ShowErrorMessage(
                result.old.id,
                translations.translate(Translations.LocaleSource.Account, R.string.gratuity_over_limit_title),
                GratuityValueError.TooHigh(
                    translations,
                    when (gratuityRequestType) {
                        GratuityRequestType.Total -> R.string.gratuity_total_over_limit_body
                        GratuityRequestType.Extra -> R.string.gratuity_extra_over_limit_body
                        // The request type comes from the configuration's style, so a missing
                        // gratuity configuration or style reaches this throw when the value is too
                        // high.
                        null -> throw AssertionError("Gratuity request type expected")
                    },
                    result.gratuity + result.old.amount
                )
            )

            is CardGratuityValidator.Result.Error ->
                GratuityManager.Command.Failed(result.old.id, TransactionFailureReason.GratuityError(translations))
        }

        /**
         * Each dot-separated part takes two decimal places: "1.2.3" gives ((0*100+1)*100+2)*100+3
         * = 10203. A part of 100 or more spills into the next place, and a non-numeric part throws
         * NumberFormatException.
         */
        private fun toVersion(version: String): Int =
            version.split('.').map(String::toInt).fold(0) { acc, i -> acc * 100 + i }

        fun register() {
            // Uses the same events loop as the scheduled tasks, so state callbacks and re-requests
            // run on one loop.
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
