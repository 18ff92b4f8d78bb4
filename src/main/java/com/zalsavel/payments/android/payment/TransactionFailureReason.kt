package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

/**
 * Why a card transaction did not go through: a title and a description to show (in the device
 * locale), and for back-end failures the back end's own error code.
 */
sealed class TransactionFailureReason(val title: String, val description: String, val error: String? = null) {

    /**
     * A failure the SDK itself names, with its texts from the translations.
     */
    sealed class Known(translations: Translations, description: Int) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, description)
    )

    /**
     * The back end refused the payment; title and description are its own, or the SDK's when it
     * gave none.
     */
    class BackendError(title: String, description: String, error: String?) : TransactionFailureReason(title, description, error) {
        /**
         * Uses the SDK's generic failure title and back-end error description but keeps the back
         * end's error code.
         */
        constructor(translations: Translations, error: String?) : this(
            translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
            translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_backend_error),
            error
        )

        /**
         * The error code is shown, but the title and description are not.
         */
        override fun toString(): String = "BackendError($error)"
    }

    /**
     * The back end canceled the payment, with its own texts.
     */
    class CanceledByBackend(title: String, description: String, error: String?) : TransactionFailureReason(title, description, error) {
        /**
         * Shows only the back end's error code, not its texts.
         */
        override fun toString(): String = "CanceledByBackend($error)"
    }

    /**
     * Every Known reason shares the payment_failure_title and differs only in its description
     * resource. Both texts are translated when the object is built, so they keep the device locale
     * of that moment.
     */
    class AboveMaximum(translations: Translations) : Known(translations, R.string.payment_failure_above_maximum) {
        override fun toString(): String = "AboveMaximum"
    }

    class BelowMinimum(translations: Translations) : Known(translations, R.string.payment_failure_below_minimum) {
        override fun toString(): String = "BelowMinimum"
    }

    class CanceledByReader(translations: Translations) : Known(translations, R.string.payment_failure_canceled_by_reader) {
        override fun toString(): String = "CanceledByReader"
    }

    class CanceledByUser(translations: Translations) : Known(translations, R.string.payment_failure_canceled_by_user) {
        override fun toString(): String = "CanceledByUser"
    }

    class CantFetchDescriptors(translations: Translations) : Known(translations, R.string.payment_failure_cant_fetch_descriptors) {
        override fun toString(): String = "CantFetchDescriptors"
    }

    class AuthRequired(translations: Translations) : Known(translations, R.string.payment_failure_auth_required) {
        override fun toString(): String = "AuthRequired"
    }

    class CurrencyNotSupported(translations: Translations) : Known(translations, R.string.payment_failure_currency_not_supported) {
        override fun toString(): String = "CurrencyNotSupported"
    }

    class EmptyCardEvent(translations: Translations) : Known(translations, R.string.payment_failure_empty_card_event) {
        override fun toString(): String = "EmptyCardEvent"
    }

    class EmptyConfiguration(translations: Translations) : Known(translations, R.string.payment_failure_empty_configuration) {
        override fun toString(): String = "EmptyConfiguration"
    }

    class EmptyContext(translations: Translations) : Known(translations, R.string.payment_failure_empty_context) {
        override fun toString(): String = "EmptyContext"
    }

    class EmptyPayload(translations: Translations) : Known(translations, R.string.payment_failure_empty_payload) {
        override fun toString(): String = "EmptyPayload"
    }

    class EmptyResponse(translations: Translations) : Known(translations, R.string.payment_failure_empty_response) {
        override fun toString(): String = "EmptyResponse"
    }

    /**
     * The three gratuity reasons keep the reader cancel, the error and the timeout apart, so each
     * shows its own text.
     */
    class GratuityCanceledByReader(translations: Translations) : Known(translations, R.string.payment_failure_gratuity_canceled_by_reader) {
        override fun toString(): String = "GratuityCanceledByReader"
    }

    class GratuityError(translations: Translations) : Known(translations, R.string.payment_failure_gratuity_error) {
        override fun toString(): String = "GratuityError"
    }

    class GratuityTimeout(translations: Translations) : Known(translations, R.string.payment_failure_gratuity_timeout) {
        override fun toString(): String = "GratuityTimeout"
    }

    class InitializationFailed(translations: Translations) : Known(translations, R.string.payment_failure_initialization_failed) {
        override fun toString(): String = "InitializationFailed"
    }

    class InvalidArguments(translations: Translations) : Known(translations, R.string.payment_failure_invalid_arguments) {
        override fun toString(): String = "InvalidArguments"
    }

    /**
     * Only the timeout has its own reason for the installments step; other installment failures do
     * not.
     */
    class InstallmentsTimeout(translations: Translations) : Known(translations, R.string.payment_failure_installments_timeout) {
        override fun toString(): String = "InstallmentsTimeout"
    }

    class InvalidSwipeData(translations: Translations) : Known(translations, R.string.payment_failure_invalid_swipe_data) {
        override fun toString(): String = "InvalidSwipeData"
    }

    class NetworkError(translations: Translations) : Known(translations, R.string.payment_failure_network_error) {
        override fun toString(): String = "NetworkError"
    }

    /**
     * Unlike CantFetchDescriptors, these two carry no back-end texts; they are the SDK's own.
     */
    class NoCaptureGratuityCommand(translations: Translations) : Known(translations, R.string.payment_failure_no_capture_gratuity_command) {
        override fun toString(): String = "NoCaptureGratuityCommand"
    }

    class NoInitTransactionCommand(translations: Translations) : Known(translations, R.string.payment_failure_no_init_transaction_command) {
        override fun toString(): String = "NoInitTransactionCommand"
    }

    class PaymentMethodNotSupported(translations: Translations) : Known(translations, R.string.payment_failure_payment_method_not_supported) {
        override fun toString(): String = "PaymentMethodNotSupported"
    }

    class PinEntranceCanceled(translations: Translations) : Known(translations, R.string.payment_failure_pin_entrance_canceled) {
        override fun toString(): String = "PinEntranceCanceled"
    }

    class ReaderDisconnected(translations: Translations) : Known(translations, R.string.payment_failure_reader_disconnected) {
        override fun toString(): String = "ReaderDisconnected"
    }

    /**
     * This is separate from BelowMinimum, with its own description resource.
     */
    class EmptyMinimumAmount(translations: Translations) : Known(translations, R.string.payment_failure_empty_minimum_amount) {
        override fun toString(): String = "EmptyMinimumAmount"
    }

    /**
     * Restart in TransactionValidatorStateReaderCommand carries a failure reason such as this one
     * when the transaction starts again.
     */
    class RequireBankVerification(translations: Translations) : Known(translations, R.string.payment_failure_require_bank_verification) {
        override fun toString(): String = "RequireBankVerification"
    }

    class SignatureCanceled(translations: Translations) : Known(translations, R.string.payment_failure_signature_canceled) {
        override fun toString(): String = "SignatureCanceled"
    }

    class SignatureTimeout(translations: Translations) : Known(translations, R.string.payment_failure_signature_timeout) {
        override fun toString(): String = "SignatureTimeout"
    }

    class UnsupportedConversation(translations: Translations) : Known(translations, R.string.payment_failure_unsupported_conversation) {
        override fun toString(): String = "UnsupportedConversation"
    }

    /**
     * Like every Known reason, its title and description come from the translations and its error
     * is null.
     */
    class OutdatedSoftware(translations: Translations) : Known(translations, R.string.payment_failure_outdated_software) {
        override fun toString(): String = "OutdatedSoftware"
    }
}
