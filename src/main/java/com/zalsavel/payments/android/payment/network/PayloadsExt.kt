package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getLongOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun Response.toTransactionPayload(): TransactionPayload = payload(TransactionPayloadParser())

internal fun Response.toTransactionCommandsPayload(): TransactionCommandsPayload = payload(TransactionCommandsPayloadParser())

internal fun Response.toSignaturePayload(): SignaturePayload = payload(SignaturePayloadParser())

internal fun Response.toTransactionDeclinedPayload(): TransactionDeclinedPayload = payload(TransactionDeclinedPayloadParser())

internal fun Response.toTransactionApprovedPayload(): TransactionApprovedPayload = payload(TransactionApprovedPayloadParser())

/**
 * The same approval with the card payment id that the back end gave after the signature.
 */
internal fun TransactionApprovedPayload.updateCardPaymentUUID(cardPaymentUUID: String): TransactionApprovedPayload =
    mutate(cardPaymentUUID)

/**
 * Reads an RFC 3339 date such as 2024-05-01T12:30:00Z or 2024-05-01T12:30:00.123+02:00; null when
 * it is none.
 */
internal fun String.toDateRFC3339(): Date? {
    // SimpleDateFormat's Z accepts only +hhmm offsets, so Z becomes +00:00 and the colon is then
    // dropped. For example, 12:30:00Z becomes 12:30:00+0000, and 12:30:00.123+02:00 becomes
    // 12:30:00.123+0200.
    val text = replace(Regex("Z$"), "+00:00").replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
    // The pattern with milliseconds is tried first; the second covers text without them. If
    // neither parses, the result is null.
    return listOf("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ").firstNotNullOfOrNull { pattern ->
        try {
            // A new formatter is built per attempt, since SimpleDateFormat keeps state while it
            // parses.
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)
        } catch (e: ParseException) {
            null
        }
    }
}

internal class TransactionDeclinedPayloadParser : Response.Parser<TransactionDeclinedPayload> {
    /**
     * The protocol state and the conversation result are required; a missing title or description
     * becomes empty.
     */
    override fun parse(json: JSONObject): TransactionDeclinedPayload = try {
        TransactionDeclinedPayload(
            state = json.getStringOrNull("EMV_PROTOCOL_STATE") ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null"),
            result = json.getStringOrNull("EMV_CONVERSATION_RESULT") ?: throw IOException("EMV_CONVERSATION_RESULT field is missed or null"),
            title = json.getStringOrNull("ERROR_MESSAGE_TITLE_TEXT_KEY") ?: "",
            description = json.getStringOrNull("ERROR_MESSAGE_BODY_TEXT_KEY") ?: ""
        )
    } catch (error: JSONException) {
        // JSON errors become IOException, so callers handle a single failure type.
        throw IOException("Syntax error", error)
    }
}

/**
 * The amount, the card payment id and the REFERENCES (with apiReference) are required; the receipt
 * fields may be absent and read as empty.
 */
internal class TransactionApprovedPayloadParser : Response.Parser<TransactionApprovedPayload> {
    override fun parse(json: JSONObject): TransactionApprovedPayload = try {
        // gratuityAmount is read from REFERENCES, not from the top level.
        val references = json.optJSONObject("REFERENCES") ?: throw IOException("REFERENCES field is missed or null")
        val reference = TransactionReference.Builder(
            references.getStringOrNull("apiReference") ?: throw IOException("apiReference field is missed or null")
        ).build()
        // A missing or null key reads as an empty string.
        fun text(key: String) = json.getStringOrNull(key) ?: ""
        // Defaults are 1 installment, an installment amount of 0, and no signature. A
        // MX_PAYMENT_METHOD that is present but not an integer throws.
        TransactionApprovedPayload(
            reference = reference,
            amount = json.getLongOrNull("AMOUNT") ?: throw IOException("AMOUNT field is missed or null"),
            gratuityAmount = references.getLongOrNull("gratuityAmount"),
            tvr = text("TVR"),
            tsi = text("TSI"),
            cardIssuingBank = text("CARD_ISSUING_BANK"),
            maskedPan = text("MASKED_PAN"),
            panHash = text("CARD_HASH"),
            cardType = text("CARD_TYPE"),
            nrOfInstallments = json.optInt("NR_OF_INSTALLMENTS", 1),
            installmentAmount = json.getLongOrNull("INSTALLMENT_AMOUNT") ?: 0L,
            applicationIdentifier = text("APPLICATION_IDENTIFIER"),
            applicationName = text("APPLICATION_NAME"),
            cardPaymentEntryMode = text("CARD_PAYMENT_ENTRY_MODE"),
            cardholderVerificationMethod = text("CARDHOLDER_VERIFICATION_METHOD"),
            authorizationCode = text("AUTHORIZATION_CODE"),
            mxPaymentMethodCode = if (json.has("MX_PAYMENT_METHOD")) json.getInt("MX_PAYMENT_METHOD") else null,
            mxCardType = text("MX_CARD_TYPE"),
            mxFiid = text("MX_FIID"),
            cardHolderName = json.getStringOrNull("CARDHOLDER_NAME"),
            cardLastDigits = json.getStringOrNull("CARD_LAST_DIGITS"),
            cardPaymentUUID = json.getStringOrNull("CARD_PAYMENT_UUID") ?: throw IOException("CARD_PAYMENT_UUID field is missed or null"),
            signatureRequired = json.optBoolean("SIGNATURE_REQUIRED", false),
            signaturePermissive = json.optBoolean("SIGNATURE_PERMISSIVE", false)
        )
    } catch (error: JSONException) {
        // This has the same wrapping as the declined parser.
        throw IOException("Syntax error", error)
    }
}
