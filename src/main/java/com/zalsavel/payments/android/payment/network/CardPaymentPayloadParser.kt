/*
 * Turns a card payment JSON response into a CardPaymentPayload, combined with the currency and
 * reference id the parser was built with. Amount and cardPaymentUUID are required, and an
 * IOException is raised when either is absent. Every other field is optional and may end up null.
 * JSON errors are rewrapped as IOException, so callers handle one exception type.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Currency
import java.util.Date

internal class CardPaymentPayloadParser(
    private val currency: Currency,
    private val referenceId: String
) : Response.Parser<CardPaymentPayload> {

    companion object {
        const val AMOUNT_FIELD = "amount"
        const val UUID_FIELD = "cardPaymentUUID"
        const val DATE_FIELD = "date"
        const val REF_NUM_FIELD = "referenceNumber"
        const val CARD_TYPE_FIELD = "cardType"
        const val CARD_PAYMENT_ENTRY_MODE = "cardPaymentEntryMode"
        const val PAN_LAST_DIGITS = "panLastDigits"
        const val APPLICATION_NAME = "applicationName"
    }

    override fun parse(json: JSONObject): CardPaymentPayload {
        // Example: {"amount": 1250, "cardPaymentUUID": "u1"} gives amount 1250 and null for date,
        // card type, reference number, entry mode, PAN digits and application name. A sent amount
        // of exactly -1 is treated the same as a missing one and raises IOException.
        try {
            // -1 marks a missing amount
            val amount = json.optLong(AMOUNT_FIELD, -1).takeIf { it != -1L }
                ?: throw IOException("amount field is missed or null")

            val uuid = json.getStringOrNull(UUID_FIELD)
                ?: throw IOException("cardPaymentUUID field is missed or null")

            // The date is parsed only when the string is present; otherwise date stays null.
            val date: Date? = json.getStringOrNull(DATE_FIELD)?.toDateRFC3339()
            val refNum = json.getStringOrNull(REF_NUM_FIELD)
            val cardType = json.getStringOrNull(CARD_TYPE_FIELD)
            val cardPaymentEntryMode = json.getStringOrNull(CARD_PAYMENT_ENTRY_MODE)
            val panLastDigits = json.getStringOrNull(PAN_LAST_DIGITS)
            val applicationName = json.getStringOrNull(APPLICATION_NAME)

            // isOfflineSale is fixed to false for every payload from this parser. currency and
            // referenceId come from the constructor, not from the JSON.
            return CardPaymentPayload(
                referenceId = referenceId,
                amountInLowestDenomination = amount,
                cardPaymentUUID = uuid,
                isOfflineSale = false,
                currency = currency,
                date = date,
                cardType = cardType,
                referenceNum = refNum,
                panLastDigits = panLastDigits,
                cardPaymentEntryMode = cardPaymentEntryMode,
                applicationName = applicationName
            )
        } catch (jsonException: JSONException) {
            // The JSONException is kept as the cause of the IOException.
            throw IOException(jsonException)
        }
    }

}
