/*
 * Turns configuration response text into a PaymentConfigurationResponse, reporting failures as
 * IOException; create supplies the JSON parser.
 */
package com.zalsavel.payments.android.payment.configuration

import java.io.IOException

internal interface PaymentConfigurationResponseParser {
    @Throws(IOException::class)
    fun parse(json: String): PaymentConfigurationResponse

    companion object {
        fun create(): PaymentConfigurationResponseParser {
            return PaymentConfigurationResponseParserImpl()
        }
    }
}
