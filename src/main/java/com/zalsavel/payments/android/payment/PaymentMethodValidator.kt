package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

/**
 * Checks a card transaction against the account's card configuration for its currency.
 */
interface PaymentMethodValidator {

    sealed class Result {
        object Ok : Result()
        class Failed(val reason: TransactionFailureReason) : Result()
    }

    fun validate(info: TransactionInfo, configs: List<PaymentMethodConfiguration>): Result
}

internal class PaymentMethodValidatorImpl(private val translations: Translations) : PaymentMethodValidator {

    override fun validate(info: TransactionInfo, configs: List<PaymentMethodConfiguration>): PaymentMethodValidator.Result {
        val config = configs.firstOrNull { it.method == METHOD_CARD && it.currency == info.currency.currencyCode }
            ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.CurrencyNotSupported(translations))
        val min = config.minAmount
            ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.EmptyMinimumAmount(translations))
        return when {
            info.amount < min -> PaymentMethodValidator.Result.Failed(TransactionFailureReason.BelowMinimum(translations))
            config.maxAmount != null && info.amount > config.maxAmount -> PaymentMethodValidator.Result.Failed(TransactionFailureReason.AboveMaximum(translations))
            else -> PaymentMethodValidator.Result.Ok
        }
    }

    private companion object {
        const val METHOD_CARD = "CARD"
    }
}
