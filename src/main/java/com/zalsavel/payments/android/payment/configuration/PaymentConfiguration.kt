/*
 * Holds the payment setup for one currency (per-method configurations, an account type selection
 * flag, and optional installment and gratuity settings) and converts it to and from a binary
 * stream. serialize writes the fields in a fixed order and deserialize reads them back in that
 * same order, so a change to one must be mirrored in the other. Each optional section is written
 * as a boolean presence flag followed by its body only when the flag is true. The nested
 * Installments and Gratuity classes follow the same write/read pairing and are called from the
 * outer methods.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.PaymentMethodConfiguration
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Currency

class PaymentConfiguration(
    val currency: Currency,
    val configs: List<PaymentMethodConfiguration>,
    val accountTypeSelectionEnabled: Boolean,
    val installmentConfig: Installments?,
    val gratuityConfiguration: Gratuity?
) {
    companion object {
        /**
         * Reads must follow serialize exactly, because a single skipped or extra read shifts every
         * later field and corrupts the whole result.
         */
        fun deserialize(inp: DataInputStream): PaymentConfiguration {
            val currencyCode = inp.readUTF()

            // An unknown currency code is logged with a health monitor report and rethrown as
            // IOException, so callers only need to handle IOException for a bad stream.
            val currency = try {
                Currency.getInstance(currencyCode)
            } catch (e: IllegalArgumentException) {
                val message = "Failed to parse currency $currencyCode"

                Log.paymentConfiguration.e(message, HealthMonitorException("payment-config-deserialize", message, e))

                throw IOException(e)
            }

            val size = inp.readInt()
            // The count comes first and each method configuration is then read in turn; a count of
            // zero, or a negative one, gives an empty list because the range is empty.
            val products = (0 until size).map { PaymentMethodConfiguration.deserialize(inp) }

            val accountTypeSelectionEnabled = inp.readBoolean()

            // A false presence flag means no body follows, so the section becomes null without
            // reading anything more.
            val configs = if (inp.readBoolean()) Installments.deserialize(inp) else null
            val gratuityConfiguration = if (inp.readBoolean()) Gratuity.deserialize(inp) else null

            return PaymentConfiguration(currency, products, accountTypeSelectionEnabled, configs, gratuityConfiguration)
        }
    }

    fun serialize(out: DataOutputStream) {
        out.writeUTF(currency.currencyCode)
        out.writeInt(configs.size)

        configs.forEach { it.serialize(out) }

        out.writeBoolean(accountTypeSelectionEnabled)

        // The flag is written before the body so that deserialize knows whether to read the
        // section or skip straight to the next one.
        if (installmentConfig != null) {
            out.writeBoolean(true)
            installmentConfig.serialize(out)
        } else {
            out.writeBoolean(false)
        }

        if (gratuityConfiguration != null) {
            out.writeBoolean(true)
            gratuityConfiguration.serialize(out)
        } else {
            out.writeBoolean(false)
        }
    }

    class Installments(
        val minimum: Long,
        val options: IntArray
    ) {
        companion object {
            fun deserialize(inp: DataInputStream): Installments {
                val minimum = inp.readLong()
                val optionsSize = inp.readInt()
                // Options are length-prefixed: for example, a count of 3 followed by 3, 6 and 12
                // gives an array of three entries.
                val options = IntArray(optionsSize) { inp.readInt() }

                return Installments(minimum, options)
            }
        }

        fun serialize(out: DataOutputStream) {
            out.writeLong(minimum)
            out.writeInt(options.size)
            options.forEach {
                out.writeInt(it)
            }
        }
    }

    class Gratuity(
        val style: GratuityRequestType,
        val minimumVersion: String,
        val maxPercentage: Int,
        val allowCents: Boolean
    ) {
        companion object {
            /**
             * The gratuity style is stored as these fixed integers, so the stream format does not
             * depend on how GratuityRequestType declares its members.
             */
            private const val TYPE_EXTRA = 1
            private const val TYPE_TOTAL = 2

            fun deserialize(inp: DataInputStream): Gratuity {
                // Any code other than 1 or 2 ends deserialization with an IOException.
                val type = when (val typeCode = inp.readInt()) {
                    TYPE_EXTRA -> GratuityRequestType.Extra
                    TYPE_TOTAL -> GratuityRequestType.Total
                    else -> throw IOException("Unknown gratuity type $typeCode")
                }
                val minimumVersion = inp.readUTF()
                val maxPercentage = inp.readInt()
                val allowCents = inp.readBoolean()
                return Gratuity(type, minimumVersion, maxPercentage, allowCents)
            }
        }

        fun serialize(out: DataOutputStream) {
            // This when has no else branch, so adding a GratuityRequestType member stops
            // compilation here until it is given a wire code.
            val typeCode = when (style) {
                GratuityRequestType.Extra -> TYPE_EXTRA
                GratuityRequestType.Total -> TYPE_TOTAL
            }
            out.writeInt(typeCode)
            out.writeUTF(minimumVersion)
            out.writeInt(maxPercentage)
            out.writeBoolean(allowCents)
        }
    }
}
