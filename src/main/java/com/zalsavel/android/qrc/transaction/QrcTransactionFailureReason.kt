/*
 * Lists why a QR code transaction can fail, as a sealed hierarchy so callers can match on it
 * exhaustively. Most reasons are singleton objects. The two amount-limit reasons are classes that
 * carry an amount.
 */
package com.zalsavel.android.qrc.transaction

sealed class QrcTransactionFailureReason (private val type: String) {
    object CancelledByBuyer: QrcTransactionFailureReason("CancelledByBuyer")
    object CancelledByMerchant: QrcTransactionFailureReason("CancelledByMerchant")
    object Timeout: QrcTransactionFailureReason("Timeout")
    object TechnicalError: QrcTransactionFailureReason("TechnicalError")
    object NetworkError: QrcTransactionFailureReason("NetworkError")
    object NotAuthenticated: QrcTransactionFailureReason("NotAuthenticated")
    object ActivationNotCompleted: QrcTransactionFailureReason("ActivationNotCompleted")
    object LocationFetchFailed: QrcTransactionFailureReason("LocationFetchFailed")
    object ProductWithoutDescription: QrcTransactionFailureReason("ProductWithoutDescription")
    object BackendError: QrcTransactionFailureReason("BackendError")
    object SellerDataError: QrcTransactionFailureReason("SellerDataError")
    object FeatureNotEnabled: QrcTransactionFailureReason("FeatureNotEnabled")
    /**
     * A new instance is created for each failure because it holds its own amount.
     */
    class BelowMinimum(val amount: Long): QrcTransactionFailureReason("BelowMinimum")
    class AboveMaximum(val amount: Long): QrcTransactionFailureReason("AboveMaximum")

    /**
     * Returns only the fixed name, so BelowMinimum(100) prints as BelowMinimum without its amount.
     */
    override fun toString(): String {
        return type
    }
}
