/*
 * Runs the installment step for each registered reader, using the same tag-keyed, lock-guarded
 * observer map as the gratuity step. Once the gratuity value is known, it works out which
 * installment or account-type options to offer. It then either asks the reader to wait for a
 * choice or sets the final amount directly. A chosen option is applied to the transaction, and an
 * unanswered wait fails after five minutes. An approved or declined transaction cancels that
 * timeout.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

internal class InstallmentManagerImpl(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) :
    InstallmentManager {
    /**
     * Accessed only inside synchronized(this); at most one observer per tag.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // A second registration under the same tag throws, and the first observer stays in
            // place.
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(tag, reader, eventsLoop, translations).also { observers[tag] = it }
        }

        observer.register()
    }

    private class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val eventsLoop: EventsLoop,
        private val translations: Translations
    ) {
        /**
         * Names this reader's installment timeout task so it can be cancelled without affecting
         * other readers.
         */
        private val taskTag: String = "installment_timeout_task_tag_$tag"

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) = when (state) {
                is GratuityManager.State.HasGratuityValue -> onHasGratuityValue(state)
                is InstallmentManager.State.InstallmentSelected -> onInstallmentSelected(state)
                is InstallmentManager.State.WaitingForInstallment -> onWaitingForInstallment(state)
                is TransactionReaderStates.Approved, is TransactionReaderStates.Declined -> onTransactionFinished()
                else -> Unit
            }
        }

        fun register() = reader.state.addObserver(readerStateObserver, eventsLoop)

        fun unregister() = reader.state.removeObserver(readerStateObserver)

        private fun onHasGratuityValue(state: GratuityManager.State.HasGratuityValue) {
            val requestedInstallments = when {
                // Options are offered only when more than one installment option is configured or
                // account-type selection is enabled.
                state.transaction.paymentConfiguration.installmentConfig?.options?.size?.takeIf { size -> size > 1 } != null
                        || state.transaction.paymentConfiguration.accountTypeSelectionEnabled == true ->

                    when (val installmentConfig = state.transaction.paymentConfiguration.installmentConfig) {
                        // Reachable only through account-type selection, so the customer picks
                        // between credit and debit paid at once.
                        null -> listOf(
                            InstallmentOption(CardType.Credit, term = 1),
                            InstallmentOption(CardType.Debit, term = 1)
                        )

                        else -> when {
                            // Below the minimum amount, or with installments disabled on the
                            // transaction, only the credit/debit choice can remain; without
                            // account-type selection the result is null.
                            state.transaction.amount < installmentConfig.minimum || !state.transaction.isInstalmentsEnabled -> when {
                                state.transaction.paymentConfiguration.accountTypeSelectionEnabled -> listOf(
                                    InstallmentOption(CardType.Credit, term = 1),
                                    InstallmentOption(CardType.Debit, term = 1)
                                )

                                else -> null
                            }
                            else -> when {
                                // Example: options [1, 3, 6] with account-type selection give
                                // Credit 1, Credit 3, Credit 6 and Debit 1; without it they give
                                // Any 1, Any 3 and Any 6.
                                state.transaction.paymentConfiguration.accountTypeSelectionEnabled == true -> installmentConfig.options.map { installment ->
                                    InstallmentOption(CardType.Credit, term = installment)
                                } + InstallmentOption(CardType.Debit, term = 1)

                                else -> installmentConfig.options.map { installment ->
                                    InstallmentOption(CardType.Any, term = installment)
                                }
                            }
                        }
                    }

                else -> null
            }

            // Null means nothing to choose, so the unchanged transaction goes straight to its
            // final amount.
            val command = when (requestedInstallments) {
                null -> InstallmentManager.Command.SetFinalAmount(state.transaction)

                else -> InstallmentManager.Command.WaitForInstallment(
                    state.transaction.id,
                    requestedInstallments,
                    translations.translate(
                        Translations.LocaleSource.Account, R.string.reader_display_reading_card
                    )
                )
            }

            reader.command(command)
        }

        private fun onInstallmentSelected(state: InstallmentManager.State.InstallmentSelected) {
            // The timeout is cancelled before the choice is applied, so a late timeout cannot fail
            // a transaction that already has its option.
            eventsLoop.cancel(taskTag)

            val info = state.transaction.mutate(state.option)
            reader.command(InstallmentManager.Command.SetFinalAmount(info))
        }

        private fun onTransactionFinished() {
            eventsLoop.cancel(taskTag)
        }

        private fun onWaitingForInstallment(state: InstallmentManager.State.WaitingForInstallment) {
            // The lambda ends in Unit explicitly so that it returns Unit rather than the command
            // result.
            val task = {
                reader.command(
                    InstallmentManager.Command.Failed(
                        state.transaction.id,
                        TransactionFailureReason.InstallmentsTimeout(translations)
                    )
                )
                Unit
            }

            eventsLoop.schedule(taskTag, 5L, TimeUnit.MINUTES, task)
        }
    }
}
