/*
 * Builds the PayPal QR code payment screen's view model on top of the shared QrcPaymentViewModel,
 * which it supplies with a QR code generator, payment identity, checkout and collaborators. Every
 * collaborator is looked up lazily in ZettleGlobalContext by its class plus the tag string. So
 * nothing is resolved until first use, and by then the context must already hold instances
 * registered under that tag. The nested Factory fixes the tag to the PayPal payment type.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.paypal.PayPalQrc
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.payment.PayPalQrcPaymentInfoProvider
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.ui.payment.QrcPaymentViewModel
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import java.util.UUID

internal class PayPalQrcPaymentViewModel(
    tag: String,
    override val qrCodeGenerator: CachedQrCodeGenerator,
    override val uuid: UUID,
    override val checkout: QrcCheckout,
    override val reference: String?,
    override val eventsLoop: EventsLoop = EventsLoop.PayPalQrc,
    override val baseLog: Log = Log.PayPalQrc
) : QrcPaymentViewModel() {
    class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String?
    ) : ViewModelProvider.Factory {
        /**
         * Builds the view model with QrcPaymentType.PayPal's string as the tag, so every lazy
         * lookup below resolves instances registered for PayPal, together with a PayPal QR code
         * generator built from the context.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            PayPalQrcPaymentViewModel(
                QrcPaymentType.PayPal.toString(),
                PayPalCachedQrCodeGenerator(context),
                uuid,
                checkout,
                reference
            ) as T
    }

    /**
     * Both learn-more texts are fetched from the payment info provider on every read and are not
     * stored here.
     */
    val learnMoreBody: String
        get() = paymentInfoProvider.getLearnMoreBody()
    val learnMoreFooter: String
        get() = paymentInfoProvider.getLearnMoreFooter()

    /**
     * Unlike the lookups further down, which pass null, both reporter lookups pass a lambda
     * yielding a one-element list holding this payment's uuid.
     */
    override val transactionReporter: TransactionAnalyticsReporter by lazy {
        ZettleGlobalContext.get(KeyTag(TransactionAnalyticsReporter::class.java, tag)) { listOf(uuid) }
    }

    override val paymentInfoReporter: PaymentInfoAnalyticsReporter by lazy {
        ZettleGlobalContext.get(KeyTag(PaymentInfoAnalyticsReporter::class.java, tag)) { listOf(uuid) }
    }

    override val manager: QrcTransactionManager by lazy {
        ZettleGlobalContext.get(KeyTag(QrcTransactionManager::class.java, tag), null)
    }

    override val infoProvider: PayPalQrcInfoProvider by lazy {
        ZettleGlobalContext.get(KeyTag(PayPalQrcInfoProvider::class.java, tag), null)
    }

    override val storage: PaymentStorage by lazy {
        ZettleGlobalContext.get(KeyTag(PaymentStorage::class.java, tag), null)
    }
    private val paymentInfoProvider: PayPalQrcPaymentInfoProvider by lazy {
        ZettleGlobalContext.get(KeyTag(PayPalQrcPaymentInfoProvider::class.java, tag), null)
    }
}
