/*
 * Maps a payment method to a reader-specific path string and converts a PurchaseInfo into a
 * TransactionInfo.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.ReaderModel

private const val DATECS_PAYMENT_CHIP: String = "datecs/chip"
private const val DATECS_PAYMENT_CONTACTLESS: String = "datecs/contactless"
private const val DATECS_PAYMENT_SWIPE: String = "datecs/swipe"

/**
 * Only the three Datecs models are served, and each of them uses the same three paths. For
 * example, DatecsV2 with Contactless gives the contactless constant, while any other model throws
 * IllegalArgumentException.
 */
internal fun PaymentMethod.paymentUrl(model: ReaderModel): String = when (model) {
    ReaderModel.DatecsV1, ReaderModel.DatecsTouchV1, ReaderModel.DatecsV2 -> {
        when (this) {
            PaymentMethod.Chip -> DATECS_PAYMENT_CHIP
            PaymentMethod.Swipe -> DATECS_PAYMENT_SWIPE
            PaymentMethod.Contactless -> DATECS_PAYMENT_CONTACTLESS
        }
    }
    else -> throw IllegalArgumentException("Unsupported reader model $model")
}

/**
 * Currency comes from the configuration, not the purchase, and cvm starts as Unknown. The
 * installment, card entry status and cancel flag take the implementation defaults.
 */
internal fun PurchaseInfo.toTransactionInfo(
    configuration: PaymentConfiguration
): TransactionInfo = TransactionInfoImpl(
    id = id,
    amount = amount,
    currency = configuration.currency,
    reference = reference,
    paymentConfiguration = configuration,
    gratuity = gratuity,
    restartOnTimeout = restartOnTimeout,
    isInstalmentsEnabled = isInstalmentsEnabled,
    isAuthInFlowEnabled = isAuthInFlowEnabled,
    cvm = Cvm.Unknown,
    accessibilityMode = accessibilityMode
)
