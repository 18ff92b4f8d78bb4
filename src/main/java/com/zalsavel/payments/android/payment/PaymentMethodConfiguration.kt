package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.TransactionConfig
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * The amounts the account may take with one payment method in one currency; a null bound is no
 * bound.
 */
class PaymentMethodConfiguration(
    val currency: String,
    val method: String,
    val minAmount: Long?,
    val maxAmount: Long?
) {
    fun serialize(out: DataOutputStream) {
        out.writeUTF(currency)
        out.writeUTF(method)
        out.writeLong(minAmount ?: NO_BOUND)
        out.writeLong(maxAmount ?: NO_BOUND)
    }

    companion object {
        private const val NO_BOUND = -1L

        fun deserialize(inp: DataInputStream): PaymentMethodConfiguration = PaymentMethodConfiguration(
            inp.readUTF(),
            inp.readUTF(),
            inp.readLong().takeIf { it != NO_BOUND },
            inp.readLong().takeIf { it != NO_BOUND }
        )
    }
}

/**
 * One configuration per currency and payment method of the account.
 */
fun TransactionConfig.toPaymentMethodConfiguration(): List<PaymentMethodConfiguration> =
    configByCurrency.flatMap { (currency, methods) ->
        methods.map { (method, entry) ->
            PaymentMethodConfiguration(currency.name, method, entry.minTransactionAmount, entry.maxTransactionAmount)
        }
    }
