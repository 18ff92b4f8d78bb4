/*
 * Supplies the Venmo QR-code payment view model. A factory fills in the payment UUID, checkout,
 * reference and a QR-code generator. The transaction manager, info provider, storage and analytics
 * reporters are fetched from the global context under the Venmo tag. Each lookup runs once, on the
 * first read of its overriding property, and the result is kept for the view model's life.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.ui.payment.QrcPaymentViewModel
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider
import com.zalsavel.android.qrc.venmo.venmoQrc
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import java.util.UUID

/**
 * tag is a plain constructor parameter, used only by the lookup initializers below to select Venmo
 * bindings; eventsLoop and baseLog default to the Venmo instances.
 */
internal class VenmoQrcPaymentViewModel(
    tag: String,
    override val qrCodeGenerator: CachedQrCodeGenerator,
    override val uuid: UUID,
    override val checkout: QrcCheckout,
    override val reference: String?,
    override val eventsLoop: EventsLoop = EventsLoop.venmoQrc,
    override val baseLog: Log = Log.venmoQrc
) : QrcPaymentViewModel() {

    class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String?
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is not consulted: each call builds a fresh view model with
         * QrcPaymentType.Venmo as a string for its tag and a new cached generator bound to the
         * stored context, then casts it to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = VenmoQrcPaymentViewModel(
            tag = QrcPaymentType.Venmo.toString(),
            qrCodeGenerator = VenmoCachedQrCodeGenerator(context),
            uuid = uuid,
            checkout = checkout,
            reference = reference
        ) as T
    }

    // Analytics reporters are resolved with the payment UUID as parameter
    private val transactionReporterLazy = lazy {
        ZettleGlobalContext.get(KeyTag(TransactionAnalyticsReporter::class.java, tag), { listOf(uuid) })
    }
    private val paymentInfoReporterLazy = lazy {
        ZettleGlobalContext.get(KeyTag(PaymentInfoAnalyticsReporter::class.java, tag), { listOf(uuid) })
    }
    /**
     * These lookups pass null instead of a parameter supplier, so they are keyed by class and tag
     * alone.
     */
    private val managerLazy = lazy { ZettleGlobalContext.get(KeyTag(QrcTransactionManager::class.java, tag), null) }
    private val infoProviderLazy = lazy { ZettleGlobalContext.get(KeyTag(VenmoQrcInfoProvider::class.java, tag), null) }
    private val storageLazy = lazy { ZettleGlobalContext.get(KeyTag(PaymentStorage::class.java, tag), null) }

    override val transactionReporter
        get() = transactionReporterLazy.value

    override val paymentInfoReporter
        get() = paymentInfoReporterLazy.value

    override val manager
        get() = managerLazy.value

    override val infoProvider
        get() = infoProviderLazy.value

    override val storage
        get() = storageLazy.value
}
