/*
 * Implements TransactionInfo as an object that is only ever set through its constructor. Each
 * mutate overload and markCanceled builds a fresh TransactionInfoImpl, copying every field from
 * this instance and replacing only the fields named by that method. The id is carried through
 * unchanged, so successive versions describe the same transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType
import java.util.Currency
import java.util.UUID

/**
 * Every copy method lists all fourteen constructor arguments by name, so a new field must be added
 * to each of them. Otherwise it silently falls back to its default value whenever the transaction
 * is mutated.
 */
internal class TransactionInfoImpl(
    override val id: UUID,
    override val amount: Long,
    override val currency: Currency,
    override val reference: TransactionReference,
    override val paymentConfiguration: PaymentConfiguration,
    override val gratuity: GratuityInfo,
    override val installmentOption: InstallmentOption? = null,
    override val restartOnTimeout: Boolean = false,
    override val cardEntryStatus: CardEntryStatus = CardEntryStatus.None,
    override val isCanceled: Boolean = false,
    override val isInstalmentsEnabled: Boolean = true,
    override val isAuthInFlowEnabled: Boolean = true,
    override val cvm: Cvm = Cvm.Unknown,
    override val accessibilityMode: AccessibilityMode = AccessibilityMode.NotRequested
) : TransactionInfo() {

    /**
     * Sets isCanceled to true and keeps everything else. Calling it on an already canceled
     * instance just yields another canceled copy.
     */
    override fun markCanceled(): TransactionInfo = TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = currency,
        reference = reference,
        paymentConfiguration = paymentConfiguration,
        gratuity = gratuity,
        installmentOption = installmentOption,
        restartOnTimeout = restartOnTimeout,
        cardEntryStatus = cardEntryStatus,
        isCanceled = true,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        cvm = cvm,
        accessibilityMode = accessibilityMode
    )

    override fun mutate(cvm: Cvm): TransactionInfo = TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = currency,
        reference = reference,
        paymentConfiguration = paymentConfiguration,
        gratuity = gratuity,
        installmentOption = installmentOption,
        restartOnTimeout = restartOnTimeout,
        cardEntryStatus = cardEntryStatus,
        isCanceled = isCanceled,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        cvm = cvm,
        accessibilityMode = accessibilityMode
    )

    /**
     * The parameter is non-null, so this can replace the chosen installment but can never clear it
     * back to null.
     */
    override fun mutate(installmentOption: InstallmentOption): TransactionInfo = TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = currency,
        reference = reference,
        paymentConfiguration = paymentConfiguration,
        gratuity = gratuity,
        installmentOption = installmentOption,
        restartOnTimeout = restartOnTimeout,
        cardEntryStatus = cardEntryStatus,
        isCanceled = isCanceled,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        cvm = cvm,
        accessibilityMode = accessibilityMode
    )

    /**
     * Builds the new AccessibilityMode from the requested type and its config, then copies this
     * transaction with only accessibilityMode replaced.
     */
    override fun mutate(accessibilityMode: AccessibilityModeType, config: AccessibilityModeConfig): TransactionInfo {
        return when (config) {
            // Only HighContrastModeType configs are accepted, for either mode type. Any other
            // config throws AssertionError before a copy is made, so nothing is produced and the
            // current instance is left as it was.
            !is HighContrastModeType -> throw AssertionError("Not supported config $config for mode $accessibilityMode")
            else -> when (accessibilityMode) {
                AccessibilityModeType.HighContrast -> AccessibilityMode.HighContrast(type = config)
                // For example, type Speech with a HighContrastModeType config yields
                // SpeechMode(type = config). The same config object is wrapped by whichever mode
                // the type selects.
                AccessibilityModeType.Speech -> AccessibilityMode.SpeechMode(type = config)
            }
        }.let { selectedMode ->
            TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,
                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = selectedMode
            )
        }
    }

    /**
     * Amount and gratuity are replaced together, so a caller changing only one must pass the
     * current value of the other.
     */
    override fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo = TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = currency,
        reference = reference,
        paymentConfiguration = paymentConfiguration,
        gratuity = gratuity,
        installmentOption = installmentOption,
        restartOnTimeout = restartOnTimeout,
        cardEntryStatus = cardEntryStatus,
        isCanceled = isCanceled,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        cvm = cvm,
        accessibilityMode = accessibilityMode
    )

    /**
     * Records the latest card entry status while keeping the chosen cvm, installment and cancel
     * flag untouched.
     */
    override fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo = TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = currency,
        reference = reference,
        paymentConfiguration = paymentConfiguration,
        gratuity = gratuity,
        installmentOption = installmentOption,
        restartOnTimeout = restartOnTimeout,
        cardEntryStatus = cardEntryStatus,
        isCanceled = isCanceled,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        cvm = cvm,
        accessibilityMode = accessibilityMode
    )
}
