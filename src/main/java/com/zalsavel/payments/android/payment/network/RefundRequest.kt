/*
 * Declares a chainable builder for a refund request. create wires in app, platform and optional
 * location data. Setters record the refund amount, card payment UUID and transaction reference,
 * and build serialises everything as a JSON string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference

internal interface RefundRequest {

    companion object {
        fun create(
            appInfo: AppInfo,
            platformInfo: PlatformInfo,
            lastLocation: LocationData?
        ): RefundRequest =
            RefundRequestImpl(
                appInfo,
                platformInfo,
                lastLocation
            )
    }

    fun amount(amount: Long): RefundRequest
    fun cardPaymentUuid(id: String): RefundRequest
    fun reference(reference: TransactionReference): RefundRequest
    fun build(): String
}
