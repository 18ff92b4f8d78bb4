/*
 * Builds the transaction request in two JSONObjects. Top-level fields go into request, while
 * gratuity, transaction reference and local id go into a separate references object that build
 * nests under REFERENCES. The constructor writes SDK, platform and location data first. Setters
 * can then run in any order, and the last value written for a key wins.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import java.util.Currency
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal class TransactionRequestImpl constructor(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : TransactionRequest {

    private val request = JSONObject()
    private val references = JSONObject()

    init {
        request.putSdkInfo(appInfo)
        request.putPlatformInfo(platformInfo)
        request.putLastLocation(lastLocation)
    }

    override fun descriptors(responses: List<ByteArray>): TransactionRequest = apply {
        // Concatenates the descriptor responses in list order, so [01 02] and [03] become 01 02
        // 03. An empty list gives an empty array.
        request.putBuffer("DESCRIPTORS_RESPONSE", responses.fold(byteArrayOf()) { result, next -> result + next })
    }

    override fun responses(responses: List<ByteArray?>): TransactionRequest = apply {
        request.putBuffer("RESPONSE_PAYLOADS", responses)
    }

    @Throws(JSONException::class)
    override fun swipeData(data: ByteArray?): TransactionRequest = apply {
        request.putBuffer("SWIPE_DATA", data)
    }

    override fun amount(amount: Long): TransactionRequest = apply {
        request.putOpt("AMOUNT", amount)
    }

    override fun installments(installments: Int, cardType: CardType): TransactionRequest = apply {
        // A count of 0 or 1 leaves NR_INSTALLMENTS unset, while 3 writes 3. Card types other than
        // Debit and Credit leave ACCOUNT_TYPE unset.
        if (installments > 1) {
            request.putOpt("NR_INSTALLMENTS", installments)
        }
        when (cardType) {
            CardType.Debit -> request.put("ACCOUNT_TYPE", "DEBIT")
            CardType.Credit -> request.put("ACCOUNT_TYPE", "CREDIT")
            else -> {
                // no op
            }
        }
    }

    override fun gratuityAmount(amount: Long): TransactionRequest = apply {
        references.putOpt("gratuityAmount", amount)
    }

    override fun currency(currency: Currency): TransactionRequest = apply { request.putOpt("currency", currency.currencyCode) }

    override fun reference(reference: TransactionReference): TransactionRequest = apply {
        reference.packToObject(references)
    }

    override fun localId(id: UUID): TransactionRequest {
        references.put("localUUID", id.toString())
        return this
    }

    override fun protocolState(state: String?): TransactionRequest = apply {
        request.putOpt("EMV_PROTOCOL_STATE", state)
    }

    override fun context(context: String?): TransactionRequest = apply {
        // A null context removes any existing CONVERSATION_CONTEXT, because put with null deletes
        // the key. By contrast, putOpt in protocolState leaves an earlier value in place.
        request.put("CONVERSATION_CONTEXT", context)
    }

    override fun identifier(identifier: String?): TransactionRequest {
        request.put("READER_IDENTIFIER", identifier)
        return this
    }

    override fun build(): String {
        // References are attached only here, so setters called after build still change the nested
        // object, and a later build includes those changes.
        request.put("REFERENCES", references)
        return request.toString()
    }
}
