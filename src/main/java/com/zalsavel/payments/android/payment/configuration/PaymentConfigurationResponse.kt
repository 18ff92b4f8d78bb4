/*
 * Holds the parsed server reply: a response code, the account type selection flag, and optional
 * gratuity and installment sections.
 */
package com.zalsavel.payments.android.payment.configuration

internal class PaymentConfigurationResponse(
    val code: Int,
    val accountTypeSelectionEnabled: Boolean,
    val gratuity: GratuityConfiguration?,
    val installments: InstallmentsConfiguration?
) {
    /**
     * The values are kept as the raw strings the server sent, and are converted elsewhere.
     */
    internal class GratuityConfiguration(
        val style: String,
        val minimumVersion: String,
        val currencyExponent: String
    )

    internal class InstallmentsConfiguration(
        val options: IntArray,
        val minAmount: Int
    )
}
