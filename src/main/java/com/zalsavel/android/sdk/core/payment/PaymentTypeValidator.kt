package com.zalsavel.android.sdk.core.payment

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.PaymentType
import com.zalsavel.android.core.data.result.getOrNull

/**
 * Checks an amount against the signed-in account's limits for one payment type, in the account's
 * currency.
 */
interface PaymentTypeValidator {

    sealed class Result {
        object Ok : Result()
        object NotAuthenticated : Result()
        object EmptyConfigurationForCurrency : Result()
        object EmptyConfigurationForPaymentType : Result()
        object EmptyMinimumAmount : Result()
        object EmptyMaximumAmount : Result()

        /**
         * The amount is below the minimum, which [amount] holds.
         */
        class BelowMinimum(val amount: Long) : Result()

        /**
         * The amount is above the maximum, which [amount] holds.
         */
        class AboveMaximum(val amount: Long) : Result()
    }

    fun validate(amount: Long): Result

    companion object
}

/**
 * The validator reads the config on each validate, so it follows the signed-in account.
 */
fun PaymentTypeValidator.Companion.create(paymentType: PaymentType, auth: ZettleAuth): PaymentTypeValidator =
    PaymentTypeValidatorImpl(paymentType, auth)

private class PaymentTypeValidatorImpl(private val paymentType: PaymentType, private val auth: ZettleAuth) : PaymentTypeValidator {

    override fun validate(amount: Long): PaymentTypeValidator.Result {
        // The checks run in this order; the first missing piece decides the result.
        val config = auth.userConfig.getOrNull() ?: return PaymentTypeValidator.Result.NotAuthenticated
        // Limits are found by the account's currency, then by the payment type's enum name.
        val byType = config.transactionConfig.configByCurrency[config.userInfo.currency]
            ?: return PaymentTypeValidator.Result.EmptyConfigurationForCurrency
        val entry = byType[paymentType.name] ?: return PaymentTypeValidator.Result.EmptyConfigurationForPaymentType
        val min = entry.minTransactionAmount ?: return PaymentTypeValidator.Result.EmptyMinimumAmount
        val max = entry.maxTransactionAmount ?: return PaymentTypeValidator.Result.EmptyMaximumAmount
        // Both bounds are inclusive: with min 100 and max 5000, 100 and 5000 are Ok, 99 gives
        // BelowMinimum(100).
        return when {
            amount < min -> PaymentTypeValidator.Result.BelowMinimum(min)
            amount > max -> PaymentTypeValidator.Result.AboveMaximum(max)
            else -> PaymentTypeValidator.Result.Ok
        }
    }
}
