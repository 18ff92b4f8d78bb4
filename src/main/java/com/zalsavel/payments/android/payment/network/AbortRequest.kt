/*
 * Declares a chainable builder for an abort request. The create factory takes app, platform and
 * optional location data. Each setter returns the builder so calls can be chained, and build
 * renders what has been gathered as a JSON string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

internal interface AbortRequest {

    companion object {
        fun create(
            appInfo: AppInfo,
            platformInfo: PlatformInfo,
            lastLocation: LocationData?
        ): AbortRequest =
            AbortRequestImpl(
                appInfo,
                platformInfo,
                lastLocation
            )
    }

    fun localId(id: UUID): AbortRequest
    fun identifier(identifier: String): AbortRequest
    fun reason(reason: String): AbortRequest
    fun reference(reference: TransactionReference): AbortRequest
    /**
     * Returns the serialised request; call it after the setters whose data should be included.
     */
    fun build(): String
}
