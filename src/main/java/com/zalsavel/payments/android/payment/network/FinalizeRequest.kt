/*
 * Declares a chainable builder for a finalize request. create wires in app, platform and optional
 * location data. The setters add the reader identifier, local UUID and transaction reference, and
 * build returns the JSON string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

internal interface FinalizeRequest {

    companion object {
        fun create(
            appInfo: AppInfo,
            platformInfo: PlatformInfo,
            lastLocation: LocationData?
        ): FinalizeRequest =
            FinalizeRequestImpl(
                appInfo,
                platformInfo,
                lastLocation
            )
    }

    fun identifier(identifier: String): FinalizeRequest
    fun localId(id: UUID): FinalizeRequest
    fun reference(reference: TransactionReference): FinalizeRequest
    /**
     * Returns the serialised request, including whatever the setters have added so far.
     */
    fun build(): String
}
