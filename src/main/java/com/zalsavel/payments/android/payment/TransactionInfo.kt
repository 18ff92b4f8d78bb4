/*
 * Describes a card-reader transaction as an immutable value that extends PurchaseInfo with
 * currency, cardholder verification, card entry status, the chosen installment and a cancel flag.
 * Callers build it through the companion invoke, so TransactionInfo(...) reads like a constructor
 * while returning a TransactionInfoImpl. Every change goes through a mutate overload or
 * markCanceled, and each returns a new instance, so holders of an older reference keep seeing the
 * old values.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import java.util.Currency
import java.util.UUID

abstract class TransactionInfo : PurchaseInfo() {
    internal abstract val paymentConfiguration: PaymentConfiguration

    /**
     * Payment currency
     */
    abstract val currency: Currency

    /**
     * See [Cvm]
     */
    abstract val cvm: Cvm

    /**
     * Last card entry status (if any)
     */
    abstract val cardEntryStatus: CardEntryStatus

    /**
     * Chosen [InstallmentOption] (if any)
     */
    abstract val installmentOption: InstallmentOption?

    internal abstract val isCanceled: Boolean

    internal companion object {
        /**
         * Lets internal code call TransactionInfo(...) directly. The installment option, card
         * entry status and cancel flag are left to the TransactionInfoImpl defaults (null, None,
         * false). isAuthInFlowEnabled defaults to false here and is always passed on, so the
         * implementation's own default of true is not used on this path.
         */
        internal operator fun invoke(
            id: UUID,
            amount: Long,
            currency: Currency,
            reference: TransactionReference,
            configuration: PaymentConfiguration,
            gratuity: GratuityInfo,
            restartOnTimeout: Boolean = false,
            isInstalmentsEnabled: Boolean = true,
            isAuthInFlowEnabled: Boolean = false,
            cvm: Cvm = Cvm.Unknown,
            accessibilityMode: AccessibilityMode = AccessibilityMode.NotRequested
        ): TransactionInfo = TransactionInfoImpl(
            id = id,
            amount = amount,
            currency = currency,
            reference = reference,
            paymentConfiguration = configuration,
            gratuity = gratuity,
            restartOnTimeout = restartOnTimeout,
            isInstalmentsEnabled = isInstalmentsEnabled,
            isAuthInFlowEnabled = isAuthInFlowEnabled,
            cvm = cvm,
            accessibilityMode = accessibilityMode
        )
    }

    internal abstract fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo
    internal abstract fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo
    abstract fun mutate(cvm: Cvm): TransactionInfo
    internal abstract fun mutate(installmentOption: InstallmentOption): TransactionInfo
    abstract fun markCanceled(): TransactionInfo
    abstract fun mutate(
        accessibilityMode: AccessibilityModeType,
        config: AccessibilityModeConfig
    ): TransactionInfo
}
