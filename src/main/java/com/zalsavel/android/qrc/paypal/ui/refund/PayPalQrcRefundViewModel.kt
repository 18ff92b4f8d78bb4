/*
 * Provides the PayPal variant of the QRC refund view model. It pulls its refund manager and
 * elevation storage from the global context under the PayPal tag, and it pulls its analytics
 * reporter under the tag of whatever payment type it is given. Each of these lookups receives the
 * screen's uuid as its parameter list. The nested Factory builds the view model from a saved-state
 * handle and from a request made from the refund type and the two references.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.ui.refund.ElevationInMemoryStorage
import com.zalsavel.android.qrc.ui.refund.QrcRefundRequest
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.android.sdk.core.context.inject

import java.util.UUID

internal class PayPalQrcRefundViewModel(
    handle: SavedStateHandle,
    uuid: UUID,
    request: QrcRefundRequest
) : QrcRefundViewModel(handle, uuid, request) {

    /**
     * Lookup key that selects the PayPal-registered instances from the global context.
     */
    private val tag = QrcPaymentType.PayPal.toString()

    /**
     * The lambda passes the uuid as the argument list for this keyed lookup.
     */
    override val refundManager: QrcRefundManager by ZettleGlobalContext.inject<QrcRefundManager>(tag) { listOf(uuid) }

    override val elevationStorage: ElevationInMemoryStorage by ZettleGlobalContext.inject<ElevationInMemoryStorage>(tag)

    /**
     * Unlike the two injected fields, the key here comes from the type argument rather than the
     * fixed PayPal tag.
     */
    override fun onCreateReporter(type: QrcPaymentType): RefundAnalyticsReporter =
        ZettleGlobalContext.get(KeyTag(RefundAnalyticsReporter::class.java, type.toString())) { listOf(uuid) }

    class Factory(
        owner: SavedStateRegistryOwner,
        private val uuid: UUID,
        private val refundType: RefundType,
        private val paymentReference: String,
        private val refundReference: String
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        /**
         * The key and modelClass arguments are ignored, and the same view model type is built
         * every time.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            return PayPalQrcRefundViewModel(
                handle, uuid,
                QrcRefundRequest(refundType, paymentReference, refundReference)
            ) as T
        }
    }
}
