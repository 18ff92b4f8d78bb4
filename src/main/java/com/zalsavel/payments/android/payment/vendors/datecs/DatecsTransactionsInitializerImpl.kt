/*
 * Watches Datecs readers and answers their state changes with commands sent back to the same
 * reader. register creates one ReaderStateObserver per unique tag and subscribes it to the reader
 * state and the user profile on the events loop. forget removes the observer and unsubscribes it.
 * When descriptors arrive, the observer builds a parametrised init command. After confirmation or
 * cancellation it asks for authorization or validation. The profile subscription only sets a flag,
 * and that flag is read at the moment the init command is chosen.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.getHHMMSS
import com.zalsavel.payments.android.payment.getYYMMDD
import com.zalsavel.payments.android.payment.hasBetaFeature
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

import java.util.Calendar

internal class DatecsTransactionsInitializerImpl internal constructor(
    private val network: Network,
    private val calendarFactory: () -> Calendar,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val profile: State<UserConfig>,
) : DatecsTransactionsInitializer {
    /**
     * Maps tags to live observers. Every read and write of the map happens under the instance
     * lock, while subscribing and unsubscribing happen after the lock is released.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock, and unregister runs outside it on the returned
        // observer. An unknown tag yields null, so nothing is unsubscribed.
        synchronized(this) {
            observers.remove(tag)
        }
            ?.unregister()
    }

    override fun register(
        tag: String,
        model: ReaderModel,
        reader: Reader,
    ) {
        // Readers of any other model are ignored silently, so no observer is created and no tag
        // entry is stored.
        if (model != ReaderModel.DatecsV1 &&
            model != ReaderModel.DatecsV2 &&
            model != ReaderModel.DatecsTouchV1
        ) {
            return
        }

        synchronized(this) {
            // A duplicate tag throws instead of replacing the entry. Replacing it would leave the
            // earlier observer subscribed and out of reach of forget.
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            // The 60 becomes timeoutSec and is sent as the TIMEOUT parameter. The observer is
            // stored under the lock, then subscribed once the lock is released.
            ReaderStateObserver(
                network,
                calendarFactory,
                reader,
                translations,
                60,
                profile,
            ).also { observers[tag] = it }
        }
            .register(eventsLoop)
    }

    /**
     * Owns both subscriptions for one reader. It reacts to nothing until register is called, and
     * unregister detaches both observers.
     */
    internal class ReaderStateObserver(
        private val network: Network,
        private val calendarFactory: () -> Calendar,
        private val reader: Reader,
        private val translations: Translations,
        private val timeoutSec: Int,
        private val profile: State<UserConfig>,
    ) {
        private val readerStateObserver =
            object : StateObserver<ReaderState> {
                override fun onNext(state: ReaderState) {
                    // Reader states not matched here are ignored.
                    when (state) {
                        is TransactionReaderStates.HasDescriptors -> onHasDescriptors(
                            state,
                        )

                        is DatecsTransactionsInitializer.State.TransactionConfirmed -> onTransactionConfirmed(
                            state,
                        )

                        is DatecsTransactionsInitializer.State.TransactionCanceled -> onTransactionCanceled(
                            state,
                        )

                        is TransactionsInitializer.State.InitializationFailed -> onInitializationFailed()
                    }
                }
            }

        private val profileObserver =
            object : StateObserver<UserConfig?> {
                override fun onNext(state: UserConfig?) {
                    // A null profile, or one without the beta flag, yields Disabled, just as
                    // before the first profile value arrives.
                    featureCreditOrDebit =
                        if (state?.hasBetaFeature("Android-debit-credit") == true) {
                            FeatureCreditOrDebit.Enabled
                        } else {
                            FeatureCreditOrDebit.Disabled
                        }
                }
            }

        internal sealed class FeatureCreditOrDebit {
            object Enabled : FeatureCreditOrDebit()

            object Disabled : FeatureCreditOrDebit()
        }

        /**
         * Written by the profile observer and read by command on each HasDescriptors state. A
         * profile change therefore affects only commands built afterwards.
         */
        internal var featureCreditOrDebit: FeatureCreditOrDebit = FeatureCreditOrDebit.Disabled

        private fun onHasDescriptors(initialState: TransactionReaderStates.HasDescriptors) {
            val command =
                command(
                    initialState.transaction.installmentOption?.cardType,
                    initialState.configuration.namedCommands,
                )
            val context = command?.context

            // The checks run in this order: missing command, missing context, then oversized
            // amount. Each one sends a Failed command and stops, so RunCommand is sent only when
            // all three pass.
            if (command == null || command.commands.isEmpty()) {
                reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.NoInitTransactionCommand(
                            translations,
                        ),
                    ),
                )
                return
            }

            if (context == null) {
                reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.EmptyContext(
                            translations,
                        ),
                    ),
                )
                return
            }

            // An amount such as 2147483648 is one above Int.MAX_VALUE, so it is rejected here
            // before any parameters are built.
            if (initialState.transaction.amount > Int.MAX_VALUE) {
                reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.InvalidArguments(
                            translations,
                        ),
                    ),
                )
                return
            }

            // A single Calendar supplies both YYMMDD and HHMMSS, so the date and time come from
            // the same instant.
            val now = calendarFactory()
            // Only the first entry of the named command is used, and it is cast to
            // ParametrisedCommand. The context found above is sent along with the built command.
            reader.command(
                DatecsTransactionsInitializer.Command.RunCommand(
                    (command.commands[0] as ParametrisedCommand)
                        .builder()
                        .param(
                            "YYMMDD",
                            now.getYYMMDD(),
                        )
                        .param(
                            "HHMMSS",
                            now.getHHMMSS(),
                        )
                        .param(
                            "TIMEOUT",
                            timeoutSec,
                        )
                        .param(
                            "AMOUNT",
                            NumericSequence.of(initialState.transaction.amount),
                        )
                        .param(
                            "TYPE",
                            when (initialState.transaction.cardEntryStatus) {
                                // ScaChallenge sends TYPE 1, and every other entry status sends
                                // TYPE 0.
                                CardEntryStatus.ScaChallenge -> 1
                                else -> 0
                            },
                        ),
                    context,
                ),
            )
        }

        private fun onInitializationFailed() {
            reader.command(
                DatecsTransactionsInitializer.Command.Failed(
                    TransactionFailureReason.InitializationFailed(
                        translations,
                    ),
                ),
            )
        }

        /**
         * A cancelled transaction is answered with a validation request carrying the reader's
         * response and a config that includes network.planet().
         */
        private fun onTransactionCanceled(state: DatecsTransactionsInitializer.State.TransactionCanceled) {
            val transactionConfig =
                TransactionConfig(
                    state.context,
                    state.descriptors,
                    state.method,
                    network.planet(),
                )
            reader.command(
                DatecsTransactionsInitializer.Command.RequestValidation(
                    state.transaction.id,
                    transactionConfig,
                    state.response,
                ),
            )
        }

        /**
         * Builds the same TransactionConfig as the cancellation path, but sends RequestAuth
         * instead of RequestValidation.
         */
        private fun onTransactionConfirmed(
            state: DatecsTransactionsInitializer.State.TransactionConfirmed,
        ) {
            val transactionConfig =
                TransactionConfig(
                    state.context,
                    state.descriptors,
                    state.method,
                    network.planet(),
                )
            reader.command(
                DatecsTransactionsInitializer.Command.RequestAuth(
                    state.transaction.id,
                    transactionConfig,
                    state.response,
                ),
            )
        }

        /**
         * While the feature is Disabled, only INIT_TRANSACTION is looked up and the card type is
         * ignored.
         */
        internal fun command(
            installmentOptionCardType: CardType?,
            namedCommands: Map<String, NamedCommand>,
        ) = when (featureCreditOrDebit) {
            is FeatureCreditOrDebit.Enabled ->
                transactionCommand(
                    installmentOptionCardType,
                    namedCommands,
                )

            is FeatureCreditOrDebit.Disabled -> namedCommands["INIT_TRANSACTION"]
        }

        /**
         * Both observers are registered on the same loop, so their callbacks run on it.
         */
        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
            profile.addObserver(profileObserver, eventsLoop)
        }

        // Falls back to the plain init command when no card-type specific one is available
        internal fun transactionCommand(
            installmentOptionCardType: CardType?,
            namedCommands: Map<String, NamedCommand>,
        ) = when (installmentOptionCardType) {
            // For example, Debit with no INIT_TRANSACTION_DEBIT_SELECTED entry returns
            // INIT_TRANSACTION. If that entry is also absent, the result is null and
            // onHasDescriptors reports NoInitTransactionCommand.
            CardType.Debit -> namedCommands["INIT_TRANSACTION_DEBIT_SELECTED"]
            CardType.Credit -> namedCommands["INIT_TRANSACTION_CREDIT_SELECTED"]
            else -> null
        } ?: namedCommands["INIT_TRANSACTION"]

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
            profile.removeObserver(profileObserver)
        }
    }
}
