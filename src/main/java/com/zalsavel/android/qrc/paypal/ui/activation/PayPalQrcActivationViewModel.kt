/*
 * Holds the PayPal-specific parts of QR code activation and hands the rest of
 * QrcActivationViewModel to a base object through delegation. Its factory builds that base from
 * services looked up in the global context under the PayPal tag. It also shares one fresh UUID
 * between the base and the analytics reporter lookup.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.ActivationPagerItem
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModel
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModelBase
import com.zalsavel.android.qrc.util.UUIDFactory
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext

class PayPalQrcActivationViewModel(
    private val delegate: QrcActivationViewModelBase,
    private val infoProvider: PayPalQrcInfoProvider
) : ViewModel(), QrcActivationViewModel by delegate {

    /**
     * Rebuilt on every read as four pages: pages one and four take their text from the info
     * provider, and pages two and three use fixed strings.
     */
    val activationPagerContent
        get() = ActivationPagerContent(
            listOf(
                ActivationPagerItem(infoProvider.getActivationCarouselText1(), R.drawable.paypal_qrc_activation_1),
                ActivationPagerItem(R.string.paypal_qrc_activation_carousel_text2, R.drawable.paypal_qrc_activation_2),
                ActivationPagerItem(R.string.paypal_qrc_activation_carousel_text3, R.drawable.paypal_qrc_activation_3),
                ActivationPagerItem(infoProvider.getActivationCarouselText4(), R.drawable.paypal_qrc_activation_4)
            )
        )

    val detailsBody
        get() = infoProvider.getDetailsBody()

    override fun onCleared() {
        super.onCleared()
        // Lets the delegate release what it holds when this view model is discarded.
        delegate.onDispose()
    }

    class Factory : ViewModelProvider.Factory {

        //suppress warning since we do the proper cast
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A new UUID for each created view model; it goes both to the base and to the reporter
            // lookup's parameter list.
            val uuid = UUIDFactory.createUUID1()

            // The lazy lookups run when the constructor call below reads them, so all three are
            // resolved inside create, and infoProvider is fetched only once even though it is used
            // twice.
            val activationManager by lazy { ZettleGlobalContext.get<QrcActivationManager>(KeyTag(QrcActivationManager::class.java, tag)) }
            val infoProvider by lazy { ZettleGlobalContext.get<PayPalQrcInfoProvider>(KeyTag(PayPalQrcInfoProvider::class.java, tag)) }

            val activationReporter by lazy { ZettleGlobalContext.get<ActivationAnalyticsReporter>(KeyTag(ActivationAnalyticsReporter::class.java, tag)) { listOf(uuid) } }
            return PayPalQrcActivationViewModel(
                QrcActivationViewModelBase(uuid, activationReporter, activationManager, infoProvider),
                infoProvider
            ) as T
        }
    }
}
