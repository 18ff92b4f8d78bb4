/*
 * Lists the fixed reasons an activation can fail, each a singleton whose toString returns the name
 * passed to the base class.
 */
package com.zalsavel.android.qrc.activation

sealed class QrcActivationFailureReason(
    private val name: String
) {
    /**
     * Gives a stable, readable name for logs, so NetworkError prints "NetworkError".
     */
    override fun toString(): String = name

    object FeatureNotEnabled : QrcActivationFailureReason("FeatureNotEnabled")
    object LocationFetchFailed : QrcActivationFailureReason("LocationFetchFailed")
    object TechnicalError : QrcActivationFailureReason("TechnicalError")
    object NetworkError : QrcActivationFailureReason("NetworkError")
    object NotAuthenticated : QrcActivationFailureReason("NotAuthenticated")
    object BackendError : QrcActivationFailureReason("BackendError")
}
