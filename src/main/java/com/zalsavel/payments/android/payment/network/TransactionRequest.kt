/*
 * Declares a fluent builder for a JSON transaction request. Each setter returns a
 * TransactionRequest so calls can chain, and build renders everything added so far as a string.
 * Instances come from create, which seeds the request with app, platform and last-location data
 * before any setter runs.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.Currency
import java.util.UUID
import org.json.JSONException

interface TransactionRequest {

    fun descriptors(responses: List<ByteArray>): TransactionRequest

    fun responses(responses: List<ByteArray?>): TransactionRequest

    @Throws(JSONException::class)
    fun swipeData(data: ByteArray?): TransactionRequest

    fun amount(amount: Long): TransactionRequest

    fun installments(installments: Int, cardType: CardType): TransactionRequest

    fun gratuityAmount(amount: Long): TransactionRequest

    fun currency(currency: Currency): TransactionRequest

    fun reference(reference: TransactionReference): TransactionRequest

    fun localId(id: UUID): TransactionRequest

    fun protocolState(state: String?): TransactionRequest

    fun context(context: String?): TransactionRequest

    fun identifier(identifier: String?): TransactionRequest

    /**
     * Call this after the setters: the implementation nests the separately collected references
     * into the request here.
     */
    fun build(): String

    companion object {
        /**
         * The location may be null, and the implementation passes it straight on to
         * putLastLocation.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): TransactionRequest {
            return TransactionRequestImpl(appInfo, platformInfo, lastLocation)
        }
    }
}
