/*
 * Parses a refund response into a RefundPayload that pairs the server's refund amount with the
 * original amount given to the constructor. AMOUNT and CARD_PAYMENT_UUID are required, while card
 * type and masked PAN are optional. Every JSON failure surfaces as IOException.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.payment.refunds.RefundPayload
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.math.abs

internal class RefundPayloadParser(private val originalAmount: Long) :
    Response.Parser<RefundPayload> {

    companion object {
        const val AMOUNT_FIELD = "AMOUNT"
        const val CARD_PAYMENT_UUID_FIELD = "CARD_PAYMENT_UUID"
        const val CARD_TYPE_FIELD = "CARD_TYPE"
        const val MASKED_PAN_FIELD = "MASKED_PAN"
    }

    override fun parse(json: JSONObject): RefundPayload {
        try {
            val origAmount = originalAmount
            // getLong throws JSONException when AMOUNT is missing or not numeric, and the catch
            // below rethrows it as IOException. abs turns a signed amount such as -500 into 500.
            val refundAmount = abs(json.getLong(AMOUNT_FIELD))
            val cardPaymentUuid = json.getStringOrNull(CARD_PAYMENT_UUID_FIELD)?: throw IOException("CARD_PAYMENT_UUID field is missed or null")
            val cardType = json.getStringOrNull(CARD_TYPE_FIELD)
            val maskedPan = json.getStringOrNull(MASKED_PAN_FIELD)

            // origAmount comes from the caller, not the JSON; cardType and maskedPan may be null.
            return RefundPayload(origAmount, refundAmount, cardPaymentUuid, cardType, maskedPan)
        } catch (jsonException: JSONException) {
            throw IOException(jsonException)
        }
    }
}
