/*
 * Parses the configuration response with org.json. The top level must be a JSON object with
 * RESPONSE_CODE, while PAYLOAD is optional. Each section inside PAYLOAD becomes null when its
 * fields are missing, instead of failing. Any JSONException, including one thrown by the helper
 * methods, is wrapped in an IOException.
 */
package com.zalsavel.payments.android.payment.configuration

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.IOException

internal class PaymentConfigurationResponseParserImpl : PaymentConfigurationResponseParser {
    @Throws(IOException::class)
    override fun parse(json: String): PaymentConfigurationResponse {
        try {
            // The text may parse to an array or a primitive; the safe cast turns these into an
            // IOException, so for example "[1]" is rejected as an invalid response.
            val response = JSONTokener(json).nextValue() as? JSONObject
                ?: throw IOException("Invalid response [$json]")

            if (!response.has("RESPONSE_CODE")) {
                throw IOException("RESPONSE_CODE field is missed")
            }
            val code = response.getInt("RESPONSE_CODE")
            val payload = response.optJSONObject("PAYLOAD")
            // The flag is false when there is no payload or no such key.
            val atsConfig = payload != null && payload.has("ACCOUNT_TYPE_SELECTION") && payload.getBoolean("ACCOUNT_TYPE_SELECTION")
            return PaymentConfigurationResponse(
                code,
                atsConfig,
                parseGratuityConfiguration(payload),
                parseInstallmentsConfiguration(payload)
            )
        } catch (ex: JSONException) {
            throw IOException("Syntax error", ex)
        }
    }

    private fun parseInstallmentsConfiguration(payload: JSONObject?): PaymentConfigurationResponse.InstallmentsConfiguration? {
        // isNull is true both for a missing key and for an explicit JSON null.
        if (payload == null || payload.isNull("INSTALLMENT_CONFIG")) {
            return null
        }

        val data = payload.getJSONObject("INSTALLMENT_CONFIG")
        // Both fields are required; if either one is absent, the whole installment section is
        // dropped.
        if (data.isNull("MIN_AMOUNT") || data.isNull("OPTIONS")) {
            return null
        }

        val jsonOptions = data.getJSONArray("OPTIONS")
        // A non-numeric element makes getInt throw a JSONException, which parse converts into an
        // IOException.
        val options = IntArray(jsonOptions.length()) {
            jsonOptions.getInt(it)
        }
        return PaymentConfigurationResponse.InstallmentsConfiguration(
            options,
            data.getInt("MIN_AMOUNT")
        )
    }

    private fun parseGratuityConfiguration(payload: JSONObject?): PaymentConfigurationResponse.GratuityConfiguration? {
        // All three gratuity fields must be present, otherwise no gratuity section is returned.
        return if (payload == null
            || payload.isNull("GRATUITY_TYPE")
            || payload.isNull("GRATUITY_MIN_PA_VERSION")
            || payload.isNull("GRATUITY_CURRENCY_EXPONENT")
        ) {
            null
        } else {
            PaymentConfigurationResponse.GratuityConfiguration(
                payload.getString("GRATUITY_TYPE"),
                payload.getString("GRATUITY_MIN_PA_VERSION"),
                payload.getString("GRATUITY_CURRENCY_EXPONENT")
            )
        }
    }
}
