package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.payment.R

/**
 * Why a card payment could not be found for a refund.
 */
sealed class RetrieveCardPaymentFailureReason(val description: String) {

    /**
     * The description is translated once, at construction, in the device locale.
     */
    class NotFound(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refund_retrieve_not_found))

    /**
     * NotAuthorized and AlreadyRefunded reuse the refund failure strings.
     */
    class NotAuthorized(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_not_authorized))

    class AlreadyRefunded(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_already_refunded))

    class NetworkError(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refund_retrieve_network_error))

    override fun toString(): String = javaClass.simpleName
}
